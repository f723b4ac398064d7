/*
 * Picks a theme, chooses one of its styles for a target size, and builds that style's pieces in a
 * KeyboardContainer. Themes are loaded by name on first use and cached, and Unknown.xml is loaded
 * at construction to serve as the fallback. Each build first resets the container, then adds image
 * panels for regions and a button for each key, with one shared InputHandler receiving mouse,
 * change and key events. The button and panel maps are rebuilt on every build and are used by
 * later key-state and panel-image updates.
 */
package com.syrolia.rpm.ui.style;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import com.syrolia.log.Log;

public final class StyleManager {

    private Map<String, StyleTheme> layouts;
    private StyleLoader loader;
    private String basePath;
    private Style style;
    private StyleTheme layout;
    private InputHandler listener;
    private Map<StyleElement, KeyButton> buttons;
    private Map<String, FramedImageView> panels;
    private boolean multitouch;

    public StyleManager(String path) throws IOException, SAXException {
        basePath = path;
        loader = new StyleLoader(path);

        layouts = new HashMap<String, StyleTheme>();
        // Loaded eagerly so that selectLayout always has a fallback; if this load fails, the
        // constructor throws.
        StyleTheme internal = loader.loadLayout(path, "Unknown.xml");
        layouts.put("Unknown", internal);

        buttons = new HashMap<StyleElement, KeyButton>();
        panels = new HashMap<String, FramedImageView>();

        listener = new InputHandler();
    }

    public final void selectLayout(String layoutName, boolean multitouch) {
        this.multitouch = multitouch;
        StyleTheme theme = layouts.get(layoutName);
        // Failed loads are not cached, so selecting the same name again tries to load it again.
        if (theme == null) {
            try {
                theme = this.loader.loadLayout(this.basePath, layoutName + ".xml");
                layouts.put(layoutName, theme);
            } catch (Exception e) {
                Log.severeWithCause("Unable to parse " + layoutName + ".xml, reverting to Unknown.xml", e);
                theme = layouts.get("Unknown");
            }
        }
        this.layout = theme;
    }

    public final boolean needsStyleChange(Dimension target) {
        // Compares by identity: a change is needed when styleFor returns a different Style object
        // from the current one.
        return styleFor(target) != this.style;
    }

    public final void updateStyle(Dimension target, KeyboardContainer container, boolean flat) {
        style = styleFor(target);
        // reset runs first so that the old handler, overlays and maps are cleared before the new
        // ones are added.
        reset(container);
        buildPanels(container, flat);
    }

    public final void applyStyle(Style style, KeyboardContainer container, boolean flat) {
        this.style = style;
        reset(container);
        buildPanels(container, false);
    }

    public final void reset(KeyboardContainer container) {
        container.removeKeyHandler(listener);
        container.clearOverlays();
        buttons.clear();
        panels.clear();
    }

    public final StyleTheme getLayout() {
        return this.layout;
    }

    public final Style getStyle() {
        return this.style;
    }

    public final Style styleFor(Dimension size) {
        // Requires a prior selectLayout, since layout is unset until then.
        return layout.findBestLayout(size);
    }

    public final List<Orientation> getOrientations() {
        return layout.getOrientations();
    }

    public final void setPanelImage(BufferedImage img, String panelName) {
        FramedImageView fim = this.panels.get(panelName);
        if (fim != null) {
            fim.setImage(img);
        }
    }

    public final BufferedImage getDefaultImage() {
        // Works only after a built style has produced a panel for region "0".
        return panels.get("0").getImage();
    }

    public final FramedImageView getDefaultPanel() {
        return panels.get("0");
    }

    public final void addListener(StyleListener listener) {
        this.listener.setListener(listener);
    }

    public final void setKeyState(int state, StyleElement key) {
        KeyButton btn = buttons.get(key);
        if (btn != null) {
            // 3 presses the key, 4 releases it
            switch (state) {
                case 3:
                case 4:
                    // Pressing sets both pressed and armed, and releasing clears both; other
                    // states, and keys that have no built button, are ignored.
                    boolean presstate = state == 3;
                    btn.getModel().setPressed(presstate);
                    btn.getModel().setArmed(presstate);
                    btn.repaint();
                    break;
            }
        }
    }

    private void buildPanels(KeyboardContainer container, boolean flat) {
        if (flat) {
            // Flat mode builds a single panel for region "0" and no key buttons.
            KeyRegion region = style.getRegion("0");
            FramedImageView panel = new FramedImageView(region, false, multitouch);
            container.addOverlay(panel, -1);
            panels.put(region.name, panel);
            if (region.touchable) {
                panel.addMouseListener(listener);
                panel.addMouseMotionListener(listener);
            }
        } else {
            for (KeyRegion region : style.getRegions()) {
                // Non-flat panels extend 16 pixels past each side of their region: a region at
                // (100, 50) sized 200x80 gets bounds at (84, 34) sized 232x112.
                Rectangle bounds = new Rectangle(region.bounds.x - 16, region.bounds.y - 16,
                        region.bounds.width + 32, region.bounds.height + 32);
                FramedImageView panel = new FramedImageView(region, true, multitouch);
                panel.setBounds(bounds);
                container.addOverlay(panel, -1);
                panels.put(region.name, panel);
                // Only region "0" receives mouse input, and only when it is touchable.
                if (region.touchable && (region.name.equals("0"))) {
                    panel.addMouseListener(listener);
                    panel.addMouseMotionListener(listener);
                }
            }
            for (KeyGraphic keyg : style.getImages()) {
                KeyButton btn = new KeyButton(keyg);
                btn.addChangeListener(listener);
                btn.setBounds(keyg.bounds);
                container.addOverlay(btn, 0);
                // Buttons are keyed by element so that setKeyState can find them.
                buttons.put(keyg.element, btn);
            }
        }
        // The handler receives the new style's keymap before it is registered with the container.
        listener.setKeymap(style);
        container.addKeyHandler(listener);
    }
}
