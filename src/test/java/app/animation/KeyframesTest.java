package app.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Point;

import org.junit.jupiter.api.Test;

class KeyframesTest {

    @Test
    void fractionPicksTheIntervalBetweenEvenKeyTimes() {
        // Three values sit at key times 0, 0.5 and 1; 0.25 is halfway from 0 to 10, 0.75 halfway
        // from 10 to 30.
        Keyframes frames = new Keyframes(ValueList.of(0f, 10f, 30f));
        assertEquals(5f, frames.getValue(0.25f));
        assertEquals(10f, frames.getValue(0.5f));
        assertEquals(20f, frames.getValue(0.75f));
        assertEquals(30f, frames.getValue(1f));
    }

    @Test
    void fractionsOutsideZeroToOneAreClamped() {
        Keyframes frames = new Keyframes(ValueList.of(0f, 10f, 30f));
        assertEquals(0f, frames.getValue(-0.5f));
        assertEquals(30f, frames.getValue(1.5f));
    }

    @Test
    void oneValueRunsFromTheDefaultStart() {
        ValueList<Color> fade = ValueList.of(Color.BLACK);
        fade.setDefaultValue(Color.WHITE);
        Keyframes frames = new Keyframes(fade);
        // Halfway from white (255) to black gives 127.5 per channel, taken as 128.
        assertEquals(new Color(128, 128, 128), frames.getValue(0.5f));
        assertEquals(Color.BLACK, frames.getValue(1f));
    }

    @Test
    void evaluatorIsChosenForSubclassesOfItsType() {
        Keyframes frames = new Keyframes(ValueList.of(new Point(0, 0), new Point(10, 20)));
        // Halfway from (0, 0) to (10, 20) gives (5, 10).
        assertEquals(new Point(5, 10), frames.getValue(0.5f));
    }
}
