package app.animation;

import java.awt.geom.Point2D;

/**
 * This evaluator can be used to perform type interpolation between two Point2D
 * objects.
 */
class PointEvaluator extends TypeEvaluator<Point2D> {

    /**
     * Point reused as the result of every evaluation; created as a copy of the first
     * start value.
     */
    private Point2D cachedPoint = null;

    public PointEvaluator() {
    }

    /**
     * This function returns the result of linearly interpolating the start and end Point2D values,
     * with <code>fraction</code> representing the proportion between the start and end
     * values.
     *
     * @param startValue The start Point2D
     * @param endValue   The end Point2D
     * @param fraction   The fraction from the starting to the ending values
     * @return The shared result point, set to the linear interpolation between the start and
     *         end values, given the <code>fraction</code> parameter.
     */
    @Override
    public final Point2D evaluate(final Point2D startValue, final Point2D endValue, final float fraction) {
        // The first start point is cloned once and then reused. Every call returns the same
        // instance, so a held result changes with the next evaluation. Its class is fixed by the
        // first start value.
        if (cachedPoint == null) {
            cachedPoint = (Point2D) startValue.clone();
        }
        final double x = startValue.getX() + ((endValue.getX() - startValue.getX()) * fraction);
        final double y = startValue.getY()+ ((endValue.getY() - startValue.getY()) * fraction);
        cachedPoint.setLocation(x,y);

        return cachedPoint;
    }
}
