package app.animation;

/**
 * This evaluator can be used to perform type interpolation between float values.
 */

class FloatEvaluator extends TypeEvaluator<Float> {

    public FloatEvaluator() {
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
    public final Float evaluate(Float startValue, Float endValue, float fraction) {
        // Unboxing throws NullPointerException when either value is null. Example: 2 to 6 at 0.25
        // gives 3.
        float startFloat = startValue;
        float endFloat = endValue;
        return startFloat + fraction * (endFloat - startFloat);
    }
}
