package app.animation;

/**
 * This evaluator can be used to perform type interpolation between double values.
 */

class DoubleEvaluator extends TypeEvaluator<Double> {

    public DoubleEvaluator() {
    }

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. The
     * calculation is a simple parametric calculation: <code>result = x0 + t * (x1 - x0)</code>,
     * where <code>x0</code> is <code>startValue</code>, <code>x1</code> is <code>endValue</code>,
     * and <code>t</code> is <code>fraction</code>.
     *
     * @param startValue The start value.
     * @param endValue   The end value.
     * @param fraction   The fraction from the starting to the ending values
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    @Override
    public final Double evaluate(Double startValue, Double endValue, float fraction) {
        double startDouble = startValue;
        double endDouble = endValue;
        // The float fraction is widened to double before multiplying. A null start or end throws
        // NullPointerException on unboxing. Example: 1.0 to 3.0 at 0.5 gives 2.0.
        return startDouble + fraction * (endDouble - startDouble);
    }
}
