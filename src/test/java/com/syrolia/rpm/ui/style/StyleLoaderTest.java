package com.syrolia.rpm.ui.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.syrolia.rpm.model.ImageCache;

/** Loads the shipped styles (needs a display for ImageCache: run under xvfb-run -a). */
class StyleLoaderTest {

    /**
     * The search path is static, so it is added once for all tests here.
     */
    @BeforeAll
    static void searchPaths() {
        ImageCache.addSearchPath("/data/styles/images/");
    }

    @Test
    void modelStyleIsMergedValidatedAndReadWithPanelOffsetsAndOrientations() throws Exception {
        StyleTheme theme = new StyleLoader("/data/styles/").loadLayout("/data/styles/", "StandInPhone.xml");
        String merged = new String(theme.getData(), StandardCharsets.UTF_8);
        // The merged data keeps no include element, yet it still holds the HOME key.
        assertFalse(merged.contains("<include"));
        assertTrue(merged.contains("<key device=\"HOME\""));
        assertEquals("device", theme.getSource());
        assertEquals(2, theme.getLayouts().size());

        Style portrait = theme.findBestLayout(new Dimension(240, 320));
        // 330x250 matches neither layout exactly. It gets the landscape one, whose own size is
        // 320x240.
        Style landscape = theme.findBestLayout(new Dimension(330, 250));
        assertEquals(new Dimension(320, 240), landscape.getSize());
        assertTrue(landscape.getRegion("0").touchable && landscape.getRegion("0").rotated);
        // The PC key and device code 5 must give the very same element, not an equal copy.
        StyleElement select = portrait.getKeyByPc(KeyEvent.VK_ENTER);
        assertSame(select, portrait.getKeyByDevice(5));
        assertEquals("SELECT", theme.getKeyName(5));
        // panel x=327 y=410 plus the key's own 130,50; a key is as large as button.png
        for (KeyGraphic key : portrait.getImages()) {
            if (key.element == select) {
                assertEquals(new Rectangle(457, 460, 110, 40), key.bounds);
            }
        }
        assertEquals("Landscape", theme.getOrientations().get(1).name);
        // This is the same value that the serializer writes as LANDSCAPE=0x21 into
        // device.properties.
        assertEquals(0x21, theme.getOrientations().get(1).keyCode);
    }

    @Test
    void invalidLayoutsAreRefusedAndTheManagerFallsBackToUnknown() throws Exception {
        StyleLoader loader = new StyleLoader("/data/styles/");
        IOException schema = assertThrows(IOException.class, () -> loader.loadLayout("/data/styles/", "BadSchema.xml"));
        // A schema error names the offending element in its message.
        assertTrue(schema.getMessage().contains("<display"), schema.getMessage());
        IOException ref = assertThrows(IOException.class, () -> loader.loadLayout("/data/styles/", "BadRef.xml"));
        assertEquals("Key \"Call\" is not in the keymap", ref.getMessage());

        StyleManager manager = new StyleManager("/data/styles/");
        // An invalid layout doesn't throw here. The manager ends up on Unknown.
        manager.selectLayout("BadRef", true);
        assertEquals("Unknown", manager.getLayout().getName());
    }
}
