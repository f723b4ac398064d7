package app.animation;

/**
 * Maps the fraction of an interval to the fraction at which its values are evaluated.
 */
interface Interpolator {

    /**
     * Only called for non-null entries; Interpolators treats a null entry as linear.
     */
    float interpolate(float fraction);
}
