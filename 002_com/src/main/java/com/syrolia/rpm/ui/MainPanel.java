package com.syrolia.rpm.ui;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;

/**
 * Content of the canvas layer: the main layered pane (device view, status button, status bar and
 * idle panel) with the toolbar below it.
 */
final class MainPanel extends JPanel {

	/** Toolbar at the bottom of the panel. */
	Toolbar toolbar;
	/** Device view, status button, status bar and idle panel. */
	private MainLayeredPane layeredPane;
	/** Shows and hides the toolbar; also run by the View menu. */
	final ToolbarToggleAction toggleAction;
	/** Told when a toolbar slide ends; null when nobody waits. */
	private TimingTarget toolbarCallback;

	MainPanel() {
		super(null);
		setOpaque(false);
		setPreferredSize(new Dimension(1016, 800));
		layeredPane = new MainLayeredPane();
		add(layeredPane);
		layeredPane.setBounds(0, 0, 1016, 745);
		toggleAction = new ToolbarToggleAction(this);
		toolbar = new Toolbar(toggleAction);
		add(toolbar);
		Dimension size = toolbar.getPreferredSize();
		toolbar.setBounds(0, 800 - size.height, size.width, size.height);
	}

	MainLayeredPane getCanvas() {
		return layeredPane;
	}

	MainLayeredPane getStatusBar() {
		return layeredPane;
	}

	MainLayeredPane getLayeredPane() {
		return layeredPane;
	}

	Toolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Slides the toolbar down by the given offset and back, then tells the callback that the
	 * slide has ended.
	 */
	static void slideToolbar(final MainPanel panel, final Point offset, TimingTarget callback) {
		setToolbarCallback(panel, callback);
		final Point base = new Point(0, 800 - panel.toolbar.getHeight());
		Animator animator = new Animator(300);
		animator.addTarget(new TimingTargetAdapter() {
			@Override
			public void timingEvent(float fraction) {
				int dy = (int) (offset.y * Math.sin(Math.PI * fraction));
				panel.toolbar.setLocation(base.x + offset.x, base.y + dy);
			}

			@Override
			public void end() {
				panel.toolbar.setLocation(base);
				if (panel.toolbarCallback != null) {
					panel.toolbarCallback.end();
				}
			}
		});
		animator.start();
	}

	static void setToolbarCallback(MainPanel panel, TimingTarget callback) {
		panel.toolbarCallback = callback;
	}
}
