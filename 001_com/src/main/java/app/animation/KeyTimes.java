package app.animation;

/**
 * The times, from 0 to 1, at which an animation reaches each of its values.
 */
class KeyTimes {

    private final float[] times;

    KeyTimes(float[] times) {
        this.times = times;
    }

    int size() {
        return times.length;
    }

    float getTime(int index) {
        return times[index];
    }

    /**
     * Returns the index i of the interval with times i and i + 1 that holds the fraction: the first
     * interval for a fraction before it, the last for a fraction past it.
     *
     * @param fraction The fraction of the animation
     * @return The index of the interval's start time.
     */
    int getInterval(float fraction) {
        // This stops before the last interval, so any fraction past the end falls through to it;
        // e.g. times {0, 0.5, 1} with fraction 1.2 give 1.
        for (int i = 0; i < times.length - 2; i++) {
            // A fraction equal to a key time belongs to the interval it ends; e.g. 0.5 with times
            // {0, 0.5, 1} gives 0.
            if (fraction <= times[i + 1]) {
                return i;
            }
        }
        return times.length - 2;
    }
}
