package com.syrolia.rpm.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.ImageCache;

/**
 * Context-linked actions.
 */
public final class Toolbar extends JComponent {

	private BufferedImage toolbarImage;
	private ToolbarButton toolbarButton;
	private JPanel actionPanel;
	private Slider slider;

	public Toolbar(AbstractAction toggleAction) {
		// The toolbar's preferred size is taken from the image, so the fixed child bounds below
		// assume an image wide enough, about 938 px for the toolbar button.
		toolbarImage = ImageCache.getImage("toolbar.png");
		setPreferredSize(new Dimension(toolbarImage.getWidth(), toolbarImage.getHeight()));

		// Children are placed with setBounds on a component that has no layout manager set, so the
		// coordinates below are absolute pixels within the toolbar image.
		actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		add(actionPanel);
		actionPanel.setBounds(15, 28, 800, 32);
		actionPanel.setOpaque(false);

		toolbarButton = new ToolbarButton(toggleAction);
		add(toolbarButton);
		// Placed after the action panel, which ends at x = 815, and the slider, which ends at x =
		// 842.
		toolbarButton.setBounds(860, 29, 78, 7);

		slider = new Slider();
		add(slider);
		slider.setBounds(720, 34, 122, 22);

		// This calls the overridden setVisible, which also writes the same value back to the
		// config.
		setVisible(Config.isToolbarVisible());
	}

	/**
	 * Add a toolbar button referencing the given action.
	 * @param action action bound to the toolbar button
	 */
	public final void addAction(AbstractAction action) {
		actionPanel.add(new ToolbarButton(action));
	}

	/**
	 * Add spacer component.
	 * @param w component width (px)
	 */
	public final void addSpacer(int w) {
		actionPanel.add(new SpacerComponent(this, w));
	}

	/**
	 * Show or hide the action panel and the slider. Also save visibility state to config.
	 * @param isVisible component visible?
	 */
	@Override
	public final void setVisible(boolean isVisible) {
		actionPanel.setVisible(isVisible);
		slider.setVisible(isVisible);
		Config.setToolbarVisible(isVisible);
	}

	/**
	 * Return a reference to the component's {@link Slider}.
	 * @return the slider instance
	 */
	public final Slider getSlider() {
		return slider;
	}

	@Override
	public final void paintComponent(Graphics g) {
		g.drawImage(toolbarImage, 0, 0, this);
	}
}
