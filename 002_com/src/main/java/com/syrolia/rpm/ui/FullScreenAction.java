/*
 * Moves the main window's layers component between the main window and an undecorated frame that
 * is set as the screen device's full-screen window. The static enterFullScreen builds that frame
 * and registers this action as its focus listener. exitFullScreen reverses each step and disposes
 * the frame. Losing focus while in full screen calls exitFullScreen. The fullScreen flag, the
 * frame and the window's layer sizes form the state that both paths keep consistent, and each path
 * persists the mode and swaps the action's label and icon.
 */
package com.syrolia.rpm.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

/**
 * Action to toggle full-screen display.
 */
final class FullScreenAction extends AbstractAction implements WindowFocusListener {
	/**
	 * Shared with enterFullScreen, which reaches these fields through the action it is given.
	 */
	MainFrame window;
	/**
	 * Set only by enterFullScreen; exitFullScreen needs it to be non-null.
	 */
	JFrame fullScreenFrame;
	protected boolean fullScreen;
	
	public FullScreenAction(MainFrame window) {
		super(Messages.getString("menu.view.fullscreen.enter")); //$NON-NLS-1$
		this.window = window;
		updateIcon();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The toggle is posted to run later on the event dispatch thread rather than inside the
		// action callback.
		SwingUtilities.invokeLater(new StateRunnable(this));
	}

	/**
	 * Exits full-screen mode, returning to the window display.
	 */
	final void exitFullScreen() {
		// The listener is removed first, so focus lost while the frame is torn down cannot call
		// exitFullScreen a second time while fullScreen is still true.
		fullScreenFrame.removeWindowFocusListener(this);
		
		//Reinstate main window.
		fullScreenFrame.getGraphicsConfiguration().getDevice().setFullScreenWindow(null);
		// The layers component is moved back into the main window's content pane before the window
		// is shown again.
		fullScreenFrame.getContentPane().remove(window.layers);
		window.getContentPane().add(window.layers, BorderLayout.CENTER);
		window.setVisible(true);
		// The three child layers are sized to match layers by hand after the move, so they cover
		// its new area.
		window.canvasLayer.setSize(window.layers.getSize());
		window.overlay.setSize(window.layers.getSize());
		window.popupLayer.setSize(window.layers.getSize());
		// Focus returns to the same component that enterFullScreen focused for the current mode.
		if(window.compactMode) {
			window.overlay.requestFocusInWindow();
		} else {
			window.mainPanel.getLayeredPane().requestFocusInWindow();
		}
		window.toFront();
		fullScreenFrame.dispose();

		// The flag is cleared only after the frame is disposed, so windowLostFocus stays a no-op
		// while the frame is no longer full screen.
		fullScreen = false;
		Config.setFullScreen(fullScreen);
		putValue(Action.NAME, Messages.getString("menu.view.fullscreen.enter")); //$NON-NLS-1$
		updateIcon();
	}

	final void updateIcon() {
		// The icon is stored under the IMAGE key and chosen from the current fullScreen value, so
		// it must be called after that flag changes.
		putValue("IMAGE", ImageCache.getImage(fullScreen ? "action_fullscreen_exit.png" : "action_fullscreen_enter.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public final void windowGainedFocus(WindowEvent e) {
	}
	
	@Override
	public final void windowLostFocus(WindowEvent e) {
		// Guards against focus events that arrive when the frame is not in full-screen mode.
		if (fullScreen) {
			exitFullScreen();
		}
	}

	public final boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Enters full-screen mode, moving the main view into an undecorated frame.
	 */
	static void enterFullScreen(FullScreenAction action) {
		// The main window is hidden first because its layers component is about to move into the
		// new frame.
		action.window.setVisible(false);
		action.fullScreenFrame = new JFrame(action.window.getTitle());
		action.fullScreenFrame.addWindowFocusListener(action);
		action.fullScreenFrame.setUndecorated(true);
		action.fullScreenFrame.setResizable(false);
		action.fullScreenFrame.setIconImage(action.window.getIconImage());
		// A Swing component has a single parent, so layers is removed from the main window before
		// it is added to the full-screen frame.
		action.window.getContentPane().remove(action.window.layers);
		action.fullScreenFrame.getContentPane().setLayout(new BorderLayout());
		action.fullScreenFrame.getContentPane().add(action.window.layers, BorderLayout.CENTER);
		action.fullScreenFrame.setVisible(true);
		// The frame is made visible before it is handed to the main window's screen device as the
		// full-screen window.
		action.window.getGraphicsConfiguration().getDevice().setFullScreenWindow(action.fullScreenFrame);
		if (action.window.compactMode) {
			action.window.overlay.requestFocusInWindow();
			// In compact mode the mouse cursor is also hidden over the full-screen frame.
			action.fullScreenFrame.setCursor(Platform.getInvisibleCursor());
		} else {
			action.window.mainPanel.getLayeredPane().requestFocusInWindow();
		}
		// The layers are resized after the move and the full-screen switch, so their new size
		// follows the frame.
		action.window.canvasLayer.setSize(action.window.layers.getSize());
		action.window.overlay.setSize(action.window.layers.getSize());
		action.window.popupLayer.setSize(action.window.layers.getSize());
		action.fullScreen = true;
		Config.setFullScreen(true);
		action.putValue(Action.NAME, Messages.getString("menu.view.fullscreen.exit")); //$NON-NLS-1$
		action.updateIcon();
	}
}
