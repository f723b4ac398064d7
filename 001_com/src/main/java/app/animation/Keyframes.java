package app.animation;

/**
 * Holds the values, key times and interpolators of an animation and computes
 * the animated value for a given fraction.
 */
final public class Keyframes {

    /**
     * The ValueList of values that the animation runs between.
     */
    private ValueList values;

    /**
     * The time-keys that correspond to the values. This collection is generated
     * at construction time.
     */
    private KeyTimes keyTimes;

    /**
     * The interpolators for the intervals between the values.
     */
    private Interpolators interpolators;

    /**
     * Constructs Keyframes from the given values. The keyTimes are set uniformly
     * over the set of values.
     *
     * @param values The set of values at each time.
     */
    public Keyframes(ValueList values) {
        // A single null interpolator passes the length check below and covers every interval.
        setup( values,null, new Interpolator[]{null});
    }

    /**
     * Spreads key times evenly: five values give 0, 0.25, 0.5, 0.75, 1. ValueList always holds at
     * least two values.
     */
    private void setup(final ValueList values, final KeyTimes keyTimes_, final Interpolator... interpolators) {
        final int numTimes = values.size();

        float b = 0;
        final float[] keyTimes = new float[numTimes];
        keyTimes[0] = b;
        for (int i = 1; i < numTimes - 1; i++) {
            b += (1f / (numTimes - 1));
            keyTimes[i] = b;
        }
        // Set exactly rather than summed, so float rounding cannot leave the last time short of 1.
        keyTimes[numTimes - 1] = 1.0f;
        this.keyTimes = new KeyTimes(keyTimes);

        this.values = values;
        if (numTimes != this.keyTimes.size()) {
            throw new IllegalArgumentException("keyValues and keyTimes must be of equal size");
        }
        // Either one shared interpolator or one per interval.
        if (interpolators.length != numTimes - 1 && interpolators.length != 1) {
            throw new IllegalArgumentException(
                    "interpolators must be either null (implying interpolation for all intervals), " +
                            "a single interpolator (which will be used for all intervals), or " +
                            "a number of interpolators equal to one less than the number of times.");
        }
        this.interpolators = new Interpolators(numTimes - 1, interpolators);
    }

    /**
     * Finds the interval that the given fraction lies in, interpolates within it
     * and returns the value between the interval's two values.
     *
     * @param fraction The normalized play fraction (between 0 and 1)
     * @return The animated value.
     */
    final Object getValue( float fraction) {

        int intervalIndex = keyTimes.getInterval(fraction);
        float intervalBegin = keyTimes.getTime(intervalIndex);

        // Fraction within the interval: times 0, 0.5, 1 and fraction 0.75 give interval 1, local
        // 0.5.
        float interpolation = (fraction - intervalBegin) / (keyTimes.getTime(intervalIndex + 1) - intervalBegin);

        interpolation = interpolators.getInterpolation(intervalIndex, interpolation);
        // Clamped after the interpolator, so evaluators receive 0..1 even when an interpolator
        // overshoots.
        if (interpolation < 0f) {
            interpolation = 0f;
        } else if (interpolation > 1f) {
            interpolation = 1f;
        }

        return values.interpolate(intervalIndex, intervalIndex + 1, interpolation);
    }

    final ValueList getValues() {
        return values;
    }

}
