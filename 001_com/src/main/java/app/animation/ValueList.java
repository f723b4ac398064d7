package app.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores the values of an animation and interpolates between them using the
 * type evaluator for the values' type.
 *
 * @param <T> The type of the values stored.
 */
public final class ValueList<T> {


    /**
     * The values that the animation runs over. When only one value is given, a null
     * start value is stored in front of it.
     */

    private final List<T> values= new ArrayList<>();


    private final TypeEvaluator<T> evaluator;

    private final Class<?> valueType;

    private T defaultValue;

    public static <T> ValueList<T> of( final T... values) {
        return new ValueList<>(values);
    }

    /**
     * Constructs a ValueList with the given values, using the evaluator for the
     * component type of the array.
     *
     * @param values The values at each of the times along the animation interval.
     */

    private ValueList(final T... values) {
        // The evaluator is picked from the runtime component type of the varargs array, for
        // example Float for a Float[].
        this(TypeEvaluator.getEvaluator(values.getClass().getComponentType()), values);
    }

    /**
     * Constructs a ValueList with the given values and evaluator.
     *
     * @param evaluator the evaluator
     * @param keyValues The values at each of the times along the animation interval.
     */

    private ValueList(final TypeEvaluator evaluator, final T... keyValues) {
        super();

        if (keyValues == null) {
            throw new IllegalArgumentException("params array cannot be null");
        }
        if (keyValues.length == 0) {
            throw new IllegalArgumentException("params array must have at least one element");
        }

        // A lone value gets a null start in front of it. The list therefore always holds at least
        // two entries and forms one interval, and the null is replaced by defaultValue when
        // interpolating.
        if (keyValues.length == 1) {
            values.add(null);
        }


        Collections.addAll(values, keyValues);
        this.valueType = keyValues.getClass().getComponentType();
        this.evaluator = evaluator;
    }


    final int size() {return values.size();}


    /**
     * Sets the value used in place of a missing start value; ignored when the
     * first value is present.
     *
     * @param value the value to start from
     */
    final void setDefaultValue(T value) {
        if(startsWithNull()) {
            defaultValue = value;
        };
    }

    final boolean startsWithNull() {
        if(values.get(0) == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Evaluates the value between the values at x0 and x1 for the given fraction.
     *
     * @param x0 The index of the start value
     * @param x1 The index of the end value
     * @param fraction The fraction between the start and end values
     * @return The interpolated value.
     */
    final T interpolate(int x0, int x1, float fraction) {
        // Any null start value, not only the one at index 0, becomes defaultValue. That value
        // stays null unless setDefaultValue was called while the list started with null.
        T startValue = (values.get(x0) == null) ? defaultValue : values.get(x0);
        T endValue;
        // Equal indices return the start value without calling the evaluator.
        if (x0 == x1) {
            return startValue;
        } else {
            endValue = values.get(x1);
        }
        return evaluator.evaluate(startValue, endValue, fraction);
    }

}
