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
        RoundRectangle2D startRect = startValue;
        RoundRectangle2D endRect =endValue;


        // Each of the six fields moves linearly: x from 0 to 10 at fraction 0.3 gives 3. Fractions
        // outside 0..1 extrapolate.
        final double x = startRect.getX() + ((endRect.getX() - startRect.getX()) * fraction);
        final double y = startRect.getY()+ ((endRect.getY() - startRect.getY()) * fraction);

        final double w = startRect.getWidth()+ ((endRect.getWidth() - startRect.getWidth()) * fraction);
        final double h = startRect.getHeight()+ ((endRect.getHeight() - startRect.getHeight()) * fraction);

        final double aw = startRect.getArcWidth()+ ((endRect.getArcWidth() - startRect.getArcWidth()) * fraction);
        final double ah = startRect.getArcHeight()+ ((endRect.getArcHeight() - startRect.getArcHeight()) * fraction);

        // Cloning the start keeps its concrete RoundRectangle2D subclass for the result. Each call
        // returns a new object, so earlier results never change.
        RoundRectangle2D cachedRoundRect = (RoundRectangle2D) startRect.clone();
        cachedRoundRect.setRoundRect(x, y, w, h, aw, ah);

        return cachedRoundRect;
    }
}
