/*
 * Moves the main window's content panel into an undecorated frame that becomes the device's
 * full-screen window, and back again. actionPerformed only schedules entry on the event thread
 * through EnterFullScreenTask, while windowLostFocus leaves full screen. At the end of each
 * transition, the fullScreen flag, the stored setting, the action label and the icon are all
 * updated together.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Images;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Settings;
import com.syrolia.rpm.platform.Platform;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

final class FullScreenAction extends AbstractAction implements WindowFocusListener {
    MainWindow window;
    JFrame fullScreenWindow;
    /**
     * Selects the icon in updateIcon and stops windowLostFocus from exiting when not in full
     * screen.
     */
    protected boolean fullScreen;

    public FullScreenAction(MainWindow t) {
		super(Messages.get("menu.view.fullscreen.enter"));

        window = t;
		updateIcon();
	}

	public final void actionPerformed(ActionEvent ev) {
        SwingUtilities.invokeLater(new EnterFullScreenTask(this));
	}

    final void enterFullScreen() {
        this.window.setVisible(false);
        this.fullScreenWindow = new JFrame(this.window.getTitle());
        this.fullScreenWindow.addWindowFocusListener(this);
        this.fullScreenWindow.setUndecorated(true);
        this.fullScreenWindow.setResizable(false);
        this.fullScreenWindow.setIconImage(this.window.getIconImage());
        // A Swing component has only one parent, so the panel is removed from the main window
        // before it is added to the full-screen frame.
        this.window.getContentPane().remove(this.window.contentPanel);
        this.fullScreenWindow.getContentPane().setLayout(new BorderLayout());
        this.fullScreenWindow.getContentPane().add(this.window.contentPanel,
           BorderLayout.CENTER);
        this.fullScreenWindow.setVisible(true);
        this.window.getGraphicsConfiguration().getDevice().setFullScreenWindow(this.fullScreenWindow);

        if (this.window.compact) {
            this.window.screenLayer.requestFocusInWindow();
            this.fullScreenWindow.setCursor(Platform.getHiddenCursor());
        } else
            this.window.statusBar.getTextField().requestFocusInWindow();

        // The three layers are sized explicitly to the content panel so that they fill the new
        // frame.
        this.window.backgroundLayer.setSize(this.window.contentPanel.getSize());
        this.window.screenLayer.setSize(this.window.contentPanel.getSize());
        this.window.overlayLayer.setSize(this.window.contentPanel.getSize());
        this.fullScreen = true;
        Settings.setFullScreen(true);

        putValue(Action.NAME, Messages.get("menu.view.fullscreen.exit"));
        updateIcon();
    }

    final void exitFullScreen() {
        // Removing the focus listener first stops the shutdown of this frame from calling
        // exitFullScreen again through windowLostFocus.
        this.fullScreenWindow.removeWindowFocusListener(this);
        // Passing null releases full-screen mode on the device before the panel moves back.
        this.fullScreenWindow.getGraphicsConfiguration().getDevice().setFullScreenWindow(null);
        this.fullScreenWindow.getContentPane().remove(this.window.contentPanel);
        this.window.getContentPane().add(this.window.contentPanel,
           BorderLayout.CENTER);

        this.window.setVisible(true);

        this.window.backgroundLayer.setSize(this.window.contentPanel.getSize());             
        this.window.screenLayer.setSize(this.window.contentPanel.getSize());             
        this.window.overlayLayer.setSize(this.window.contentPanel.getSize());             
        if (this.window.compact)
            this.window.screenLayer.requestFocusInWindow();
        else
            this.window.statusBar.getTextField().requestFocusInWindow();

        this.window.toFront();
        this.fullScreenWindow.dispose();
        this.fullScreen = false;         
        Settings.setFullScreen(this.fullScreen);
        
        putValue(Action.NAME, Messages.get("menu.view.fullscreen.enter"));
        updateIcon();
    }

    /**
     * Chooses the exit icon while in full screen and the enter icon otherwise. It is stored under
     * the custom "IMAGE" key rather than a standard Action icon key.
     */
    final void updateIcon() {
        String iconName;

        if (this.fullScreen) {
            iconName = "action_fullscreen_exit.png";
        } else
            iconName = "action_fullscreen_enter.png";

        putValue("IMAGE", Images.get(iconName));
    }

    public final void windowGainedFocus(WindowEvent ev) {
    }

    /**
     * Any loss of focus, such as switching to another application, leaves full screen.
     */
    public final void windowLostFocus(WindowEvent ev) {
        if (this.fullScreen)
            this.exitFullScreen();
    }    
    
    public final boolean isFullScreen() {
        return this.fullScreen;
    }    
}
