package com.syrolia.rpm.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.platform.Platform;

/** The activation panel as the opening state shows it in the dialog host (needs a display: xvfb-run -a). */
class ActivationPanelTest {

    @Test
    void activateWantsFiveCharactersAndAnswersTrueWithTheCodeTrialAnswersFalse() throws Exception {
        List<Boolean> results = new ArrayList<Boolean>();
        List<String> codes = new ArrayList<String>();
        // All Swing work runs on the event thread. A failed assertion inside comes back out of
        // invokeAndWait and fails the test.
        SwingUtilities.invokeAndWait(() -> {
            Platform.init();
            Platform.loadFonts();
            ImageCache.addSearchPath("/data/common/");
            JFrame frame = new JFrame();
            DialogHost host = new DialogHost();
            frame.getContentPane().add(host);

            ActivationPanel panel = new ActivationPanel("350000000001200");
            host.show(panel, results::add);
            assertEquals("350000000001200", panel.imeiField.getText());
            // Four characters leave the action disabled.
            panel.codeField.setText("ab12");
            assertFalse(panel.activateAction.isEnabled());
            // The surrounding spaces don't count towards the five, and getCode returns the text
            // without them, "ab123".
            panel.codeField.setText(" ab123 ");
            assertTrue(panel.activateAction.isEnabled());
            panel.activateButton.doClick();
            codes.add(panel.getCode());
            assertFalse(host.isVisible());
            // After activation the host hides, and the field is emptied for the next showing.
            assertEquals("", panel.codeField.getText());

            ActivationPanel again = new ActivationPanel("350000000001200");
            host.show(again, results::add);
            // The Trial button is found by its label, so renaming that label breaks this lookup
            // silently: no click, and no second result.
            for (Component c : again.getContentPanel().getComponents()) {
                if (c instanceof TextButton && "Trial".equals(((TextButton) c).getText())) {
                    ((TextButton) c).doClick();
                }
            }
            frame.dispose();
        });
        // Results are checked after invokeAndWait returns. The activated panel reports true, the
        // trial one false, in that order.
        assertEquals(List.of(true, false), results);
        assertEquals(List.of("ab123"), codes);
    }
}
