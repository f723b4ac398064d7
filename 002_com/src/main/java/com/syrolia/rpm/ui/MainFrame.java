package com.syrolia.rpm.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.xml.sax.SAXException;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Session;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.platform.directshow.VideoPlayer;
import com.syrolia.rpm.ui.dialogs.BasePanel;
import com.syrolia.rpm.ui.dialogs.DialogHost;
import com.syrolia.rpm.ui.dialogs.MessagePanel;
import com.syrolia.rpm.ui.dialogs.ResultListener;
import com.syrolia.rpm.ui.style.FramedImageView;
import com.syrolia.rpm.ui.style.Orientation;
import com.syrolia.rpm.ui.style.StyleManager;
import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.core.Version;

/**
 * This is the abstract implementation of the user interface, built on Java's Swing.
 * It provides cross-platform functions shared by desktop operating systems.
 * Specific features can be used by implementing the subclasses.
 */
public abstract class MainFrame extends JFrame {
    
    // Pairs per quality level: value at 2*i, flag at 2*i+1
    private static final int[] QUALITY_PRESETS = {1, 1, 3, 1, 1, 0, 3, 0, 5, 0, 6, 0};
    /**
     * Used in place of QUALITY_PRESETS only while the session keypad type is 5; entries 4 and 5
     * differ (4 and 5 instead of 5 and 6).
     */
    private static final int[] ALT_QUALITY_PRESETS = {1, 1, 3, 1, 1, 0, 3, 0, 4, 0, 5, 0};
    
    protected KeyEventsAction keyEventsAction;
    protected AbstractAction screenshotAction;
    protected AbstractAction installAction;
    private AbstractAction preferencesAction;
    protected AbstractAction keymapAction;
    protected VideoRecordAction recordAction;
    protected AbstractAction pauseAction;
    protected FullScreenAction fullScreenMenuAction;
    protected AbstractAction quitAction;
    private AbstractAction aboutAction;
    private AbstractAction workFolderAction;
    private AbstractAction helpAction;
    protected CompactViewAction compactAction;
    protected StyleManager styleManager;
    
    protected Session model;
    
    /**
     * Shared by the menu accelerator and both input maps, so one key combination toggles full
     * screen from the menu, the canvas and the overlay.
     */
    private KeyStroke exitKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
    
    JLayeredPane layers;
    BackgroundPane canvasLayer;
    OverlayPanel overlay;
    protected MainPanel mainPanel;
    DialogHost popupLayer;
    private InfiniteProgress spinner;
    private ProgressBar progressBar;
    protected boolean compactMode;
    
    /**
     * Application window constructor, called by subclasses. It builds the menus, the
     * layered panes and the toolbar.
     * 
     * @throws IOException
     * @throws SAXException
     * @see StyleManager
     */
    public MainFrame() throws IOException, SAXException {
        model = new Session();
        Platform.setWindow(this);
        ImageCache.addSearchPath("/data/styles/images/");
        ImageCache.addSearchPath("/data/common/");
        ImageCache.addSearchPath(AppInfo.getDataPath() + "/");
        SplashScreen.updateStatus(Messages.getString("progress.init.menus"), 20);
        // The menu bar must be built first: it creates the actions that are passed to Platform and
        // used by the input maps and the toolbar below.
        setJMenuBar(createMenuBar());
        Platform.setActions(quitAction, preferencesAction, aboutAction);
        SplashScreen.updateStatus(Messages.getString("progress.init.graphics"), 40);
        layers = new JLayeredPane();
        getContentPane().setLayout(new BorderLayout());
        // Default content size of 1016x800; exitCompactMode restores the same value, so keep the
        // two in step.
        getContentPane().setPreferredSize(new Dimension(1016, 800));
        add(layers, BorderLayout.CENTER);
        canvasLayer = new BackgroundPane();
        layers.setLayer(canvasLayer, JLayeredPane.DEFAULT_LAYER);
        layers.add(canvasLayer);
        overlay = new OverlayPanel();
        // The overlay is shown only in compact mode; applyLayout makes it visible.
        overlay.setVisible(false);
        overlay.getInputMap().put(exitKeyStroke, "exitF");
        // Without this binding the shortcut would not reach the full screen action while the
        // overlay has focus.
        overlay.getActionMap().put("exitF", fullScreenMenuAction);
        if (Platform.isWindows) {
            overlay.getInputMap().put(VideoPlayer.playKey, "playV");
            overlay.getActionMap().put("playV", new PlayAction(this));
        }
        // Position 0 puts the overlay in front of the canvas layer within the default layer.
        layers.setLayer(overlay, JLayeredPane.DEFAULT_LAYER, 0);
        layers.add(overlay);
        popupLayer = new DialogHost();
        // Layer 50 keeps dialogs above the spinner (30) and the progress bar (29), so a notice is
        // never hidden by them.
        layers.setLayer(popupLayer, 50);
        layers.add(popupLayer);
        spinner = new InfiniteProgress(3, 8.0F);
        layers.add(spinner);
        layers.setLayer(spinner, 30);
        progressBar = new ProgressBar();
        layers.add(progressBar);
        layers.setLayer(progressBar, 29);
        SplashScreen.updateStatus(Messages.getString("progress.init.graphics"), 50);
        mainPanel = new MainPanel();
        mainPanel.getCanvas().getInputMap().put(exitKeyStroke, "exitF");
        mainPanel.getCanvas().getActionMap().put("exitF", fullScreenMenuAction);
        canvasLayer.add(mainPanel);
        SplashScreen.updateStatus(Messages.getString("progress.init.graphics"), 70);
        Toolbar toolbar = mainPanel.getToolbar();
        toolbar.addAction(installAction);
        toolbar.addSpacer(2);
        toolbar.addAction(screenshotAction);
        toolbar.addSpacer(1);
        toolbar.addAction(recordAction);
        toolbar.addAction(pauseAction);
        toolbar.addSpacer(1);
        toolbar.addAction(workFolderAction);
        toolbar.addSpacer(2);
        toolbar.addAction(fullScreenMenuAction);
        toolbar.addSpacer(2);
        toolbar.addAction(preferencesAction);
        toolbar.addSpacer(2);
        toolbar.addAction(helpAction);
        styleManager = new StyleManager("/data/styles/");
        setIconImage(new ImageIcon(ImageCache.loadImage("appicon.png")).getImage());
        // Closing is handled by WindowCloseAdapter instead of disposing the frame directly.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
        toolbar.getSlider().addPropertyChangeListener("value", new SliderValueListener(this));
        // Setting the stored level after the listener is added makes the listener run for the
        // initial value too.
        toolbar.getSlider().setLevel(Config.getQuality());
        addComponentListener(new ResizeListener(this));
    }
    
    /**
     * It stops the spinner.
     */
    protected final void stopSpinner() {
        spinner.stop();
    }
    
    /**
     * It shows the global progress bar.
     */
    protected final void showProgressBar() {
        FramedImageView panel;
        Rectangle r;
        if ((panel = styleManager.getDefaultPanel()) != null) {
            // Convert the panel's screen bounds into the layered pane's coordinates so the bar
            // covers exactly the device screen.
            r = SwingUtilities.convertRectangle(panel.getParent(), panel.getScreenBounds(), layers);
            progressBar.setBounds(r);
        }
        // reset also makes the bar visible and sets its progress to 0.
        progressBar.reset();
    }
    
    /**
     * It updates the progress indicator on the global progress bar.
     * 
     * @param fraction percentage ratio, number between 0 and 1
     */
    protected final void setProgress(double fraction) {
        progressBar.setProgress(fraction);
    }
    
    /**
     * It hides the global progress bar.
     */
    protected final void hideProgressBar() {
        progressBar.setVisible(false);
    }
    
    /**
     * It waits for the progress bar to show an updated progress, then it hides away the progress
     * bar.
     */
    protected final void pauseThenHideProgress() {
        
        try {
            // Blocks the calling thread for two seconds; on the event thread the window would
            // freeze, so call this from a worker thread.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        hideProgressBar();
    }
    
    /**
     * It shows a modal dialog above the application. The user will not be able to interact with
     * the other graphical components. Returns true if the dialog was confirmed, otherwise false.
     * 
     * @param panel dialog object
     * @return true if the dialog was confirmed, otherwise false
     * @see BasePanel
     */
    protected final boolean showNotice(BasePanel panel) {
        // Dialogs are laid out for the full view, so compact mode is left first.
        exitCompactMode();
        // Blocks until the dialog is closed and returns whether it was confirmed.
        return popupLayer.showAndWait(panel);
    }
    
    /**
     * Similar to {@link #showNotice(BasePanel)}, except that it asynchronously invokes the
     * callback listener. There is no result value returned by this method.
     * 
     * @param panel modal dialog object
     * @param callback result listener
     * @see #showNotice(BasePanel)
     * @see com.syrolia.rpm.ui.dialogs
     */
    protected final void showNoticeWithCallback(BasePanel panel, ResultListener callback) {
        exitCompactMode();
        popupLayer.show(panel, callback);
    }
    
    /**
     * It shows an information dialog.
     * 
     * @param title dialog title
     * @param message message text
     * @param callback result listener or null
     * @see ResultListener
     */
    public final void showQuestion(String title, String message, ResultListener callback) {
        MessagePanel panel;
        panel = new MessagePanel(title, message, MessagePanel.TYPE_INFO);
        showNoticeWithCallback(panel, callback);
    }
    
    /**
     * It shows an error dialog and waits for it to be closed.
     * @param title dialog title
     * @param message message text
     */
    public final void showMessage(String title, String message) {
        MessagePanel panel;
        panel = new MessagePanel(title, message, MessagePanel.TYPE_ERROR);
        showNotice(panel);
    }

    /**
     * It shows a warning dialog.
     * 
     * @param title dialog title
     * @param message warning message
     * @param callback result listener or null
     * @see ResultListener
     */
    public final void showWarning(String title, String message, ResultListener callback) {
        MessagePanel panel;
        panel = new MessagePanel(title, message, MessagePanel.TYPE_WARN);
        showNoticeWithCallback(panel, callback);
    }
        
    /**
     * Similar to showWarning.
     * 
     * @param title dialog title
     * @param message error message
     * @param callback result listener or null
     * @see ResultListener
     */
    public final void showError(String title, String message, ResultListener callback) {
        MessagePanel panel;
        panel = new MessagePanel(title, message, MessagePanel.TYPE_ERROR);
        showNoticeWithCallback(panel, callback);
    }
    
    
    /**
     * Enables or disables a menu by label.
     * 
     * @param menuTag menu label, as searched by {@link #findMenu(String)}
     * @param enabled enabled flag 
     * @see #findMenu(String)
     */
    protected final void setMenuEnabled(String menuTag, boolean enabled) {
        // Throws NullPointerException when no menu carries this label.
        findMenu(menuTag).setEnabled(enabled);
    }
    
    /**
     * Finds a menu by label.
     * 
     * @param label menu label (unique)
     * @return menu object, or null if not found
     */
    protected final JMenu findMenu(String label) {
        JMenuBar bar = getJMenuBar();
        int n = bar.getMenuCount();
        JMenu menu = null;
        // The loop stops at the first match, searching depth first through the top-level menus in
        // order.
        for (int i = 0; i < n && menu == null; i++) {
            menu = findSubmenu(bar.getMenu(i), label);
        }
        return menu;
    }
    
    /**
     * Returns target itself when its text matches, else the first matching submenu at any depth,
     * else null. Plain items are skipped.
     */
    private JMenu findSubmenu(JMenu target, String label) {
        JMenu menu = null;
        if (target.getText().equals(label)) {
            menu = target;
        } else {
            JMenuItem item;
            int n = target.getItemCount();
            for (int i = 0; i < n && menu == null; i++) {
                item = target.getItem(i);
                if (item instanceof JMenu) {
                    menu = findSubmenu((JMenu) item, label);
                }
            }
        }
        return menu;
    }
    
    
    /**
     * It shows the application window with the saved bounds.
     */
    public final void showWindow() {
        Rectangle bounds = Config.getWindowBounds(false);
        // Empty bounds mean nothing was saved; the window is then packed to its preferred size and
        // centered.
        if (bounds.isEmpty()) {
            pack();
            setLocationRelativeTo(null);
        } else {
            setBounds(bounds);
        }
        setVisible(true);
        // Needs a graphics context, so it can only run after setVisible(true).
        CalloutToolTipUI.initialize((Graphics2D) getGraphics());
        Rectangle dboard = getGraphicsConfiguration().getBounds();
        // Full screen starts when it is forced, or on a display 800 pixels high or less on a
        // platform other than Mac; the 500 ms one-shot timer lets the window appear first.
        if (Config.isForceFullScreen() || dboard.height <= 800 && !Platform.isMac) {
            Timer timer = new Timer(500, fullScreenMenuAction);
            timer.setRepeats(false);
            timer.start();
        }
        if (Config.isShowOptionsOnStartup()) {
            preferencesAction.actionPerformed(null);
        }
    }
    
    /**
     * It saves the window bounds and exits the application.
     */
    public final void exit() {
        // Bounds are saved under the current mode, so compact and full views keep separate window
        // positions.
        Config.saveWindowBounds(compactMode, getBounds());
        System.exit(0);
    }
    
    /**
     * Applies the style layout for the given screen size to the current view.
     * 
     * @see StyleManager#setPanelImage(java.awt.Image, String)
     */
    protected final void applyLayout(Dimension screenSize) {
        if (compactMode) {
            recordAction.stopRecording();
            styleManager.updateStyle(screenSize, overlay, true);
            // Compact mode shows only screen 0.
            styleManager.setPanelImage(model.getScreenAccess().getScreen(0), "0");
            overlay.setVisible(true);
            overlay.repaint();
            getContentPane().setPreferredSize(screenSize);
            overlay.requestFocusInWindow();
        } else {
            styleManager.updateStyle(screenSize, mainPanel.getCanvas(), false);
            // Every screen gets an image keyed by its index as a string, from "0" to count-1.
            for (int i = 0; i < model.getScreenAccess().getScreenCount(); i++) {
                styleManager.setPanelImage(model.getScreenAccess().getScreen(i), String.valueOf(i));
            }
            canvasLayer.setVisible(true);
            canvasLayer.repaint();
            mainPanel.getCanvas().requestFocusInWindow();
        }
        // Lays out the layered pane again after visibility and preferred size have changed.
        layers.validate();
    }
    
    /**
     * It refreshes the view menu and updates the orientation list.
     */
    protected final void refreshViewMenu() {
        JMenu orient = findMenu(Messages.getString("menu.view.orientation"));
        orient.removeAll();
        List list = styleManager.getOrientations();
        // With no orientation a disabled placeholder is shown; with several there are exclusive
        // radio items; with exactly one there is a single rotate item.
        if (list.isEmpty()) {
            JMenuItem item = new JMenuItem(Messages.getString("menu.view.orientation.no"));
            item.setEnabled(false);
            orient.add(item);
        } else if (styleManager.getOrientations().size() > 1) {
            ButtonGroup group = new ButtonGroup();
            for (Iterator iter = styleManager.getOrientations().iterator(); iter.hasNext();) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(
                        new OrientationAction(this, (Orientation) iter.next()));
                group.add(item);
                orient.add(item);
            }
        } else {
            orient.add(new RotateAction(this));
        }
        orient.setEnabled(true);
    }
    
    
    private JMenuBar createMenuBar() {
        JMenu menu;
        JMenuItem item;
        JMenuBar bar = new JMenuBar();
        quitAction = new QuitAction(this);
        if (!Platform.usesSystemMenuBar()) {
            menu = new JMenu(Messages.getString("menu.file"));
            bar.add(menu);
            menu.add(quitAction);
        }
        menu = new JMenu(Messages.getString("menu.view"));
        JMenu menuQuality = new JMenu(Messages.getString("menu.view.quality"));
        ButtonGroup group = new ButtonGroup();
        // Six levels, 0 to 5, match the six pairs in QUALITY_PRESETS and the keys
        // "menu.view.quality.0" to "menu.view.quality.5".
        for (int i = 0; i < 6; i++) {
            item = new JCheckBoxMenuItem(
                    new QualityAction(this, Messages.getString("menu.view.quality." + i), i));
            item = menuQuality.add(item);
            group.add(item);
        }
        // Throws if the stored quality is outside 0 to 5.
        menuQuality.getItem(Config.getQuality()).setSelected(true);
        menu.add(menuQuality);
        menu.add(new JMenu(Messages.getString("menu.view.orientation")));
        compactAction = new CompactViewAction(this);
        menu.add(compactAction);
        menu.addSeparator();
        fullScreenMenuAction = new FullScreenAction(this);
        item = menu.add(fullScreenMenuAction);
        item.setAccelerator(exitKeyStroke);
        menu.add(new ViewAction(this));
        bar.add(menu);
        menu = new JMenu(Messages.getString("menu.tools"));
        keyEventsAction = new KeyEventsAction(this);
        menu.add(keyEventsAction);
        menu.add(new com.syrolia.rpm.ftp.actions.FileTransferAction(this, model, keyEventsAction));
        menu.addSeparator();
        screenshotAction = new ScreenshotAction(this);
        menu.add(screenshotAction);
        recordAction = new VideoRecordAction(this);
        menu.add(recordAction);
        pauseAction = new PauseAction(this);
        menu.add(pauseAction);
        bar.add(menu);
        menu.addSeparator();
        installAction = new InstallAction(this);
        menu.add(installAction);
        menu.addSeparator();
        workFolderAction = new OpenWorkFolderAction(this);
        menu.add(workFolderAction);
        menu.add(new DebugLogAction(this));
        preferencesAction = new PreferencesAction(this);
        // Where the system menu bar is used, these actions go through Platform.setActions instead
        // of the menu.
        if (!Platform.usesSystemMenuBar()) {
            menu.add(preferencesAction);
        }
        bar.add(menu);
        menu = new JMenu(Messages.getString("menu.help"));
        helpAction = new UserGuideMenuAction(this);
        menu.add(helpAction);
        keymapAction = new KeymapHelpAction(this);
        menu.add(keymapAction);
        aboutAction = new AboutAction(this);
        if (!Platform.usesSystemMenuBar()) {
            menu.addSeparator();
            menu.add(aboutAction);
        }
        bar.add(menu);
        return bar;
    }
    
    /**
     * Selects one of the available sets of compression settings.
     * 
     * @param qualityLevel quality level, from 0 to 5
     * @see QualityAction
     * @see Config#setQuality(int)
     */
    protected final void applyQualityPreset(int qualityLevel) {
        FramedImageView panel;
        Rectangle r;
        // The spinner is shown over the device screen only when a default panel exists.
        if ((panel = styleManager.getDefaultPanel()) != null) {
            r = SwingUtilities.convertRectangle(panel.getParent(), panel.getScreenBounds(), layers);
            spinner.setBounds(r);
            spinner.start();
        }
        // Each level reads a pair: for example level 2 reads indices 4 and 5, giving quality 1
        // with rotate false.
        int quality = QUALITY_PRESETS[2 * qualityLevel];
        boolean rotate = (QUALITY_PRESETS[2 * qualityLevel + 1] == 1);
        if (model.getKeypadType() == 5) {
            quality = ALT_QUALITY_PRESETS[2 * qualityLevel];
            rotate = (ALT_QUALITY_PRESETS[2 * qualityLevel + 1] == 1);
        }
        model.getScreenAccess().setQuality(quality, rotate);
        // The level is saved, not the derived value, so the menu index can be restored at
        // start-up.
        Config.setQuality(qualityLevel);
    }
    
    /**
     * It enables the compact mode, where only the device screen is shown.
     */
    protected final void enterCompactMode() {
        Rectangle bounds;
        // Repeated calls keep the current bounds, but the menu label is still updated.
        if (!compactMode) {
            compactMode = true;
            Dimension screenSize = model.getScreenAccess().getScreenSize();
            // The canvas is hidden before styles are reset so the full view is not painted
            // half-torn-down.
            canvasLayer.setVisible(false);
            styleManager.reset(mainPanel.getCanvas());
            applyLayout(screenSize);
            getContentPane().setPreferredSize(screenSize);
            // Uses the compact-mode bounds, saved separately from the full-view bounds.
            if ((bounds = Config.getWindowBounds(true)).isEmpty()) {
                pack();
                setLocationRelativeTo(null);
            } else {
                setBounds(bounds);
            }
        }
        compactAction.putValue(AbstractAction.NAME, Messages.getString("menu.view.full"));
    }
    
    /**
     * It exits the compact mode.
     */
    protected final void exitCompactMode() {
        Rectangle bounds;
        if (compactMode) {
            compactMode = false;
            Dimension screenSize = model.getScreenAccess().getScreenSize();
            overlay.setVisible(false);
            styleManager.reset(overlay);
            applyLayout(screenSize);
            getContentPane().setPreferredSize(new Dimension(1016, 800));
            if ((bounds = Config.getWindowBounds(false)).isEmpty()) {
                pack();
                setLocationRelativeTo(null);
            } else {
                setBounds(bounds);
            }
        }
        compactAction.putValue(AbstractAction.NAME, Messages.getString("menu.view.compact"));
    }
    
    
    
    /**
     * Checks the specified service on the device.
     * 
     * @param serviceName service name to check
     * @param device device whose services will be searched
     * @return true if the device reports the service and it is not busy, otherwise false
     */    
    public static boolean isServiceFree(String serviceName, Device device) {
        // Returns true when the service is not busy on the device.
        if (!device.isServiceBusy(serviceName)) {
            return true;
        }
        return false;
    }
    
    /**
     * Verifies if the minimum version requirement is satisfied.
     * 
     * @param minVersion minimum required version
     * @param device device to check
     * @return true if the requirements are met, otherwise false 
     */
    public final boolean checkVersion(String minVersion, Device device) {
        Version needed = new Version(minVersion);
        if (device.getVersion().compareTo(needed) < 0) {
            // The message key is passed as the text and the title key as the title.
            showMessage(Messages.getString("conn.failed.title"), 
                    Messages.getString("conn.failed.version"));
            return false;
        }
        return true;
    }
    
}
