package app.animation;

import java.awt.geom.RoundRectangle2D;

/**
 * This evaluator can be used to perform type interpolation between two RoundRectangle2D
 * objects.
 */
class RoundRectEvaluator extends TypeEvaluator<RoundRectangle2D> {

    public RoundRectEvaluator() {
    }

    /**
     * This function returns the result of linearly interpolating the start and end RoundRectangle2D values,
     * with <code>fraction</code> representing the proportion between the start and end
     * values. The calculation is a simple parametric change along each edge value.
     *
     * @param startValue The start RoundRectangle2D
     * @param endValue   The end RoundRectangle2D
     * @param fraction   The fraction from the starting to the ending values
     * @return A new RoundRectangle2D interpolated linearly between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    @Override
    public final RoundRectangle2D evaluate(final RoundRectangle2D startValue, final RoundRectangle2D endValue, final float fraction) {
        // Each of the six fields moves linearly: x from 0 to 10 at fraction 0.3 gives 3. Fractions
        // outside 0..1 extrapolate.
        final double x = startValue.getX() + ((endValue.getX() - startValue.getX()) * fraction);
        final double y = startValue.getY()+ ((endValue.getY() - startValue.getY()) * fraction);

        final double w = startValue.getWidth()+ ((endValue.getWidth() - startValue.getWidth()) * fraction);
        final double h = startValue.getHeight()+ ((endValue.getHeight() - startValue.getHeight()) * fraction);

        final double aw = startValue.getArcWidth()+ ((endValue.getArcWidth() - startValue.getArcWidth()) * fraction);
        final double ah = startValue.getArcHeight()+ ((endValue.getArcHeight() - startValue.getArcHeight()) * fraction);

        // Cloning the start keeps its concrete RoundRectangle2D subclass for the result. Each call
        // returns a new object, so earlier results never change.
        RoundRectangle2D roundRect = (RoundRectangle2D) startValue.clone();
        roundRect.setRoundRect(x, y, w, h, aw, ah);

        return roundRect;
    }
}
