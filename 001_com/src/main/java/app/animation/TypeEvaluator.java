package app.animation;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Computes a value between a start and an end value of one type.
 *
 * @param <T> The type of the values.
 */
abstract class TypeEvaluator<T> {

    /**
     * Returns the value between the start and end values for the given fraction.
     *
     * @param startValue The value that corresponds to fraction 0
     * @param endValue   The value that corresponds to fraction 1
     * @param fraction   The fraction from the starting to the ending values
     * @return The value for <code>fraction</code>.
     */
    public abstract T evaluate(T startValue, T endValue, float fraction);

    /**
     * Returns a new evaluator for values of the given type (its subclasses included).
     *
     * @param type The type of the values
     * @return The evaluator for that type.
     */
    static TypeEvaluator getEvaluator(Class<?> type) {
        // Color, Point2D and RoundRectangle2D match their subclasses too, but Double and Float
        // match only exactly. Each call returns a new evaluator.
        if (Color.class.isAssignableFrom(type)) {
            return new ColorEvaluator();
        } else if (Double.class.equals(type)) {
            return new DoubleEvaluator();
        } else if (Float.class.equals(type)) {
            return new FloatEvaluator();
        } else if (Point2D.class.isAssignableFrom(type)) {
            return new PointEvaluator();
        } else if (RoundRectangle2D.class.isAssignableFrom(type)) {
            return new RoundRectEvaluator();
        }
        // Any other type, e.g. Integer, fails here rather than returning null.
        throw new IllegalArgumentException("no evaluator for " + type.getName());
    }
}
