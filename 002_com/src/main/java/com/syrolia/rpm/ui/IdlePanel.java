/*
 * Transparent panel showing a laptop graphic beside a title and two numbered steps, each step
 * followed by a flat, link-like button; the first button runs the site-link action and the second
 * the user-guide action. Spring constraints chain each row below the one before it, and child
 * painting turns on text anti-aliasing.
 */
package com.syrolia.rpm.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.plaf.basic.BasicButtonUI;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;

public final class IdlePanel extends JPanel {

	public IdlePanel() {
		SpringLayout layout = new SpringLayout();
		setLayout(layout);

		// mouse listener shared by both action buttons
		HoverListener hoverListener = new HoverListener(this);

		// The graphic's top is aligned with step one rather than the title, so the title sits
		// above and to the right of it.
		JLabel graphic = new JLabel(new ImageIcon(ImageCache.getImage("idle_laptop.png")));
		add(graphic);

		JLabel header = new JLabel(Messages.getString("idle.title"));
		header.setFont(Platform.getTitleFont());
		header.setForeground(Color.WHITE);
		add(header);

		// The step text is a message pattern with the application name filled in.
		JLabel step1 = new JLabel(MessageFormat.format(Messages.getString("idle.1"), AppInfo.getAppName()));
		step1.setIcon(new ImageIcon(ImageCache.getImage("idle_1.png")));
		// Step fonts are derived from the platform title font at 24 points and the button fonts at
		// 18, so all the text shares one face.
		step1.setFont(header.getFont().deriveFont(24f));
		step1.setForeground(Color.WHITE);
		step1.setIconTextGap(6);
		add(step1);

		JButton step1Action = new JButton(new SisLinkAction(this));
		step1Action.setText(Messages.getString("idle.1.action"));
		step1Action.setIcon(new ImageIcon(ImageCache.getImage("idle_browse.png")));
		step1Action.setFont(header.getFont().deriveFont(18f));
		step1Action.setForeground(Color.WHITE);
		// A basic button UI with no border and no opaque fill leaves only the icon and text drawn
		// over the panel's background.
		step1Action.setUI(new BasicButtonUI());
		step1Action.setBorder(null);
		step1Action.setOpaque(false);
		step1Action.setFocusable(false);
		step1Action.setRolloverEnabled(true);
		step1Action.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		step1Action.addMouseListener(hoverListener);
		add(step1Action);

		JLabel step2 = new JLabel(Messages.getString("idle.2"));
		step2.setIcon(new ImageIcon(ImageCache.getImage("idle_2.png")));
		// Reusing the first step's derived font keeps both step headings at 24 points.
		step2.setFont(step1.getFont());
		step2.setForeground(Color.WHITE);
		step2.setIconTextGap(6);
		add(step2);

		JLabel step2Detail = new JLabel(Messages.getString("idle.2.1"));
		step2Detail.setFont(step2.getFont());
		step2Detail.setForeground(Color.WHITE);
		add(step2Detail);

		JButton step2Action = new JButton(new UserGuideAction(this));
		// Setting the text after construction replaces the action's own name as the displayed
		// label.
		step2Action.setText(MessageFormat.format(Messages.getString("idle.2.action"), AppInfo.getAppName()));
		step2Action.setIcon(new ImageIcon(ImageCache.getImage("idle_help.png")));
		step2Action.setFont(step1Action.getFont());
		step2Action.setForeground(Color.WHITE);
		step2Action.setUI(new BasicButtonUI());
		step2Action.setBorder(null);
		step2Action.setOpaque(false);
		step2Action.setFocusable(false);
		step2Action.setRolloverEnabled(true);
		step2Action.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		step2Action.addMouseListener(hoverListener);
		add(step2Action);

		// Horizontal chain: the title starts 10 px right of the graphic, both steps line up with
		// the title, and the buttons and the step-two detail are indented 24 px.
		layout.putConstraint(SpringLayout.WEST, header, 10, SpringLayout.EAST, graphic);
		layout.putConstraint(SpringLayout.NORTH, header, 0, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, step1, 0, SpringLayout.WEST, header);
		// Vertical chain: 25 px from the title to step one, 6 px to its button, 40 px from step
		// one to step two so that the gap spans the button, then the detail flush below and 6 px
		// to the second button.
		layout.putConstraint(SpringLayout.NORTH, step1, 25, SpringLayout.SOUTH, header);
		layout.putConstraint(SpringLayout.WEST, step1Action, 24, SpringLayout.WEST, step1);
		layout.putConstraint(SpringLayout.NORTH, step1Action, 6, SpringLayout.SOUTH, step1);
		layout.putConstraint(SpringLayout.WEST, step2, 0, SpringLayout.WEST, step1);
		layout.putConstraint(SpringLayout.NORTH, step2, 40, SpringLayout.SOUTH, step1);
		layout.putConstraint(SpringLayout.WEST, step2Detail, 24, SpringLayout.WEST, step2);
		layout.putConstraint(SpringLayout.NORTH, step2Detail, 0, SpringLayout.SOUTH, step2);
		layout.putConstraint(SpringLayout.WEST, step2Action, 0, SpringLayout.WEST, step2Detail);
		layout.putConstraint(SpringLayout.NORTH, step2Action, 6, SpringLayout.SOUTH, step2Detail);
		// The graphic is pinned to the panel's left edge and vertically to step one, so moving
		// step one moves the graphic too.
		layout.putConstraint(SpringLayout.WEST, graphic, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, graphic, 0, SpringLayout.NORTH, step1);

		// Non-opaque so whatever lies behind the panel shows through.
		setOpaque(false);
	}

	/**
	 * @see JComponent#paintChildren(Graphics)
	 */
	@Override
	public final void paintChildren(Graphics g) {
		// anti-aliased text for a little clarity
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The hint is set before the children draw; their graphics are created from this one, so
		// every label and button inherits it.
		super.paintChildren(g);
	}
}
