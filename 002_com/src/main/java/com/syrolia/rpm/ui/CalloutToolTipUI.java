package com.syrolia.rpm.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

/**
 * Look of the tool tips: dark callouts with light text, in the font of the window.
 */
final class CalloutToolTipUI {

	private CalloutToolTipUI() {
	}

	static void initialize(Graphics2D g) {
		Font font = g.getFont();
		UIManager.put("ToolTip.background", new Color(0x30, 0x30, 0x30));
		UIManager.put("ToolTip.foreground", Color.WHITE);
		UIManager.put("ToolTip.border", BorderFactory.createLineBorder(new Color(0xFF, 0x80, 0x00)));
		UIManager.put("ToolTip.font", font.deriveFont(11f));
	}
}
