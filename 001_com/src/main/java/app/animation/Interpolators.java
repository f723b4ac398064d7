package app.animation;

/**
 * The interpolators of the intervals between key times. A null interpolator is linear.
 */
class Interpolators {

    private final Interpolator[] interpolators;

    /**
     * @param numIntervals  The number of intervals
     * @param interpolators One interpolator for all intervals, or one per interval
     */
    Interpolators(int numIntervals, Interpolator... interpolators) {
        // There is one slot per interval even when a single interpolator is given, so
        // getInterpolation can index by interval alone.
        this.interpolators = new Interpolator[numIntervals];
        for (int i = 0; i < numIntervals; i++) {
            // With more than one interpolator given, fewer than numIntervals throws
            // ArrayIndexOutOfBoundsException, and extras past numIntervals are ignored.
            this.interpolators[i] = interpolators[interpolators.length == 1 ? 0 : i];
        }
    }

    float getInterpolation(int interval, float fraction) {
        Interpolator interpolator = interpolators[interval];
        // A null slot returns the fraction unchanged.
        return interpolator == null ? fraction : interpolator.interpolate(fraction);
    }
}
