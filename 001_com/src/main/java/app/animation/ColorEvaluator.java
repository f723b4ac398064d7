package app.animation;

import java.awt.Color;

/**
 * This evaluator can be used to perform type interpolation between Color values.
 */
class ColorEvaluator extends TypeEvaluator<Color> {

    public ColorEvaluator() {
    }

    /**
     * This function returns the Color value calculated by linearly interpolating between
     * the start and end Color values, each of the red, green, blue and alpha components
     * separately and rounded.
     *
     * @param startValue The Color that corresponds to t=0
     * @param endValue   The Color that corresponds to t=1
     * @param fraction   The fraction from the starting to the ending values
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    @Override
    public final Color evaluate(Color startValue, Color endValue, float fraction) {
        // Each component change is rounded to nearest, rising or falling. Red 100 to 201 at 0.5
        // gives 100 + round(50.5), so 151; 255 to 0 at 1 gives 0.
        int r = startValue.getRed() + Math.round((endValue.getRed() - startValue.getRed()) * fraction);
        int g = startValue.getGreen() + Math.round((endValue.getGreen() - startValue.getGreen()) * fraction);
        int b = startValue.getBlue() + Math.round((endValue.getBlue() - startValue.getBlue()) * fraction);
        int a = startValue.getAlpha() + Math.round((endValue.getAlpha() - startValue.getAlpha()) * fraction);

        // The Color constructor throws IllegalArgumentException for any component outside 0..255,
        // which a fraction outside 0..1 can produce.
        return new Color(r,g,b,a);
    }
}
