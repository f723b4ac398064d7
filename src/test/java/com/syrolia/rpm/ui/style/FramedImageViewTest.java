package com.syrolia.rpm.ui.style;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.ui.MainLayeredPane;

/** Pointer input on the framed screen view of a built style (needs a display: xvfb-run -a). */
class FramedImageViewTest {

    @Test
    void pointerReachesTheListenerInScreenCoordinatesAndNotFromTheFrame() throws Exception {
        List<String> pointers = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                Platform.init();
                Platform.loadFonts();
                ImageCache.addSearchPath("/data/styles/images/");
                ImageCache.addSearchPath("/data/common/");
                StyleManager manager = new StyleManager("/data/styles/");
                manager.selectLayout("Unknown", false);
                manager.updateStyle(new Dimension(240, 320), new MainLayeredPane(), false);
                manager.addListener(new StyleListener() {
                    public void onPointer(int state, Point position) {
                        pointers.add(state + " " + position.x + "," + position.y);
                    }
                    public void onKey(int state, StyleElement key) {
                    }
                    public void onEvent(int eventType) {
                    }
                });
                FramedImageView view = manager.getDefaultPanel();
                // The frame adds 16 pixels on every side: 240 + 32 by 320 + 32.
                assertEquals(new Dimension(240 + 32, 320 + 32), view.getSize());
                // Pressing at 26,36 in the view is 10,20 on the screen once the 16-pixel frame is
                // taken off.
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 16 + 10, 16 + 20, 1, false, MouseEvent.BUTTON1));
                // This release lands on the frame, so the listener must not hear it.
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            } catch (Exception e) {
                // Wraps checked exceptions so the lambda stays a Runnable. invokeAndWait then
                // rethrows it to the test.
                throw new IllegalStateException(e);
            }
        });
        // Exactly one entry: the press, with state 10 at screen point 10,20.
        assertEquals(List.of("10 10,20"), pointers);
    }
}
