/*
 * Builds the options panel: a folder field with a browse button, a video codec list, an audio and
 * a video device list on Windows only, two checkboxes, and OK and Cancel buttons, all placed with
 * one SpringLayout inside the content panel. The constructor lays out every control, then loads
 * its value from Config. The browse, apply and cancel actions each receive this panel. onShow
 * moves focus and the caret to the end of the folder path.
 */
package com.syrolia.rpm.ui.dialogs;

import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.ui.ToolbarButton;

/**
 * Options dialog.
 */
public final class OptionsDialog extends ContentPanel {

	JTextField folderField;
	JComboBox videoCodecBox;
	/**
	 * Both device boxes are created only on Windows and stay null on other platforms; selectItem
	 * skips a null box.
	 */
	JComboBox videoDeviceBox;
	JComboBox audioDeviceBox;
	JCheckBox showCheckBox;
	JCheckBox fullscreenCheckBox;

	public OptionsDialog() {
		setBackgroundImage("options_bg.png");
		setText(MessageFormat.format(Messages.getString("options.title"), AppInfo.getAppName()));
		setImage("options_icon.png");
		JPanel content = getContentPanel();

		SpringLayout layout = new SpringLayout();
		content.setLayout(layout);
		// The content panel gets fixed bounds inside the dialog background, and every constraint
		// below is measured from its edges.
		content.setBounds(100, 90, 325, 300);

		//
		// [Folder TextField] [Browse button]
		//

		JLabel folderLabel = new JLabel(Messages.getString("options.folder"));
		folderLabel.setFont(Platform.getBodyFont());
		content.add(folderLabel);

		// 22 columns sets the preferred width; on Mac, where the east edge is left untied, that
		// preferred width is the field's width.
		folderField = new JTextField(22);
		content.add(folderField);

		ToolbarButton browseButton = new ToolbarButton(new BrowseAction(this));
		content.add(browseButton);

		layout.putConstraint(SpringLayout.WEST, folderLabel, 0, SpringLayout.WEST, content);
		layout.putConstraint(SpringLayout.NORTH, folderLabel, 0, SpringLayout.NORTH, content);

		layout.putConstraint(SpringLayout.WEST, folderField, 0, SpringLayout.WEST, folderLabel);
		layout.putConstraint(SpringLayout.NORTH, folderField, 5, SpringLayout.SOUTH, folderLabel);
		if (!Platform.isMac) {
			// Ends the field 30 pixels short of the content's right edge, leaving room for the
			// browse button to its right.
			layout.putConstraint(SpringLayout.EAST, folderField, -30, SpringLayout.EAST, content);
		}

		layout.putConstraint(SpringLayout.NORTH, browseButton, 0, SpringLayout.NORTH, folderField);
		// The button starts 5 pixels right of the field, and its top and bottom are tied to the
		// field's, so it takes the field's height.
		layout.putConstraint(SpringLayout.WEST, browseButton, 5, SpringLayout.EAST, folderField);
		layout.putConstraint(SpringLayout.SOUTH, browseButton, 0, SpringLayout.SOUTH, folderField);

		//
		// [Video Codec ComboBox]
		//

		JLabel videoCodecLabel = new JLabel(Messages.getString("options.videocodec"));
		videoCodecLabel.setFont(Platform.getBodyFont());
		content.add(videoCodecLabel);

		videoCodecBox = new JComboBox(Platform.getCodecs());
		videoCodecBox.setOpaque(false);
		content.add(videoCodecBox);

		layout.putConstraint(SpringLayout.WEST, videoCodecLabel, 0, SpringLayout.WEST, folderLabel);
		layout.putConstraint(SpringLayout.NORTH, videoCodecLabel, 20, SpringLayout.SOUTH, folderField);

		layout.putConstraint(SpringLayout.WEST, videoCodecBox, 0, SpringLayout.WEST, folderLabel);
		layout.putConstraint(SpringLayout.NORTH, videoCodecBox, 5, SpringLayout.SOUTH, videoCodecLabel);
		if (!Platform.isMac) {
			layout.putConstraint(SpringLayout.EAST, videoCodecBox, 0, SpringLayout.EAST, content);
		}

		//
		// [Audio Devices ComboBox]
		// [Video Device ComboBox]
		//

		JComboBox lastItem = videoCodecBox;
		// lastItem tracks the lowest list, so the fullscreen checkbox sits below the codec box on
		// other platforms and below the video device box on Windows.
		if (Platform.isWindows) {
			JLabel audioDeviceLabel = new JLabel(Messages.getString("options.audiodevice"));
			audioDeviceLabel.setFont(Platform.getBodyFont());
			content.add(audioDeviceLabel);

			audioDeviceBox = new JComboBox(Platform.getAudioDevices());
			audioDeviceBox.setOpaque(false);
			content.add(audioDeviceBox);

			layout.putConstraint(SpringLayout.WEST, audioDeviceLabel, 0, SpringLayout.WEST, folderLabel);
			layout.putConstraint(SpringLayout.NORTH, audioDeviceLabel, 5, SpringLayout.SOUTH, videoCodecBox);

			layout.putConstraint(SpringLayout.WEST, audioDeviceBox, 0, SpringLayout.WEST, folderLabel);
			layout.putConstraint(SpringLayout.NORTH, audioDeviceBox, 5, SpringLayout.SOUTH, audioDeviceLabel);
			layout.putConstraint(SpringLayout.EAST, audioDeviceBox, 0, SpringLayout.EAST, content);

			JLabel videoDeviceLabel = new JLabel(Messages.getString("options.videodevice"));
			videoDeviceLabel.setFont(Platform.getBodyFont());
			content.add(videoDeviceLabel);

			videoDeviceBox = new JComboBox(Platform.getVideoDevices());
			videoDeviceBox.setOpaque(false);
			content.add(videoDeviceBox);

			lastItem = videoDeviceBox;
			layout.putConstraint(SpringLayout.WEST, videoDeviceLabel, 0, SpringLayout.WEST, folderLabel);
			layout.putConstraint(SpringLayout.NORTH, videoDeviceLabel, 5, SpringLayout.SOUTH, audioDeviceBox);

			layout.putConstraint(SpringLayout.WEST, videoDeviceBox, 0, SpringLayout.WEST, folderLabel);
			layout.putConstraint(SpringLayout.NORTH, videoDeviceBox, 5, SpringLayout.SOUTH, videoDeviceLabel);
			layout.putConstraint(SpringLayout.EAST, videoDeviceBox, 0, SpringLayout.EAST, content);
			
		}

		//
		// [Fullscreen Checkbox]
		//

		fullscreenCheckBox = new JCheckBox(MessageFormat.format(
				Messages.getString("options.fullscreen"), AppInfo.getAppName()));
		fullscreenCheckBox.setOpaque(false);
		content.add(fullscreenCheckBox);

		layout.putConstraint(SpringLayout.WEST, fullscreenCheckBox, 0, SpringLayout.WEST, folderLabel);
		layout.putConstraint(SpringLayout.NORTH, fullscreenCheckBox, 8, SpringLayout.SOUTH, lastItem);

		//
		// [Show on startup Checkbox]
		//

		showCheckBox = new JCheckBox(MessageFormat.format(
				Messages.getString("options.show"), AppInfo.getAppName()));
		showCheckBox.setOpaque(false);
		content.add(showCheckBox);

		layout.putConstraint(SpringLayout.WEST, showCheckBox, 0, SpringLayout.WEST, folderLabel);
		// This checkbox is pinned 38 pixels above the content's bottom edge, just over the button
		// row, rather than chained below the lists.
		layout.putConstraint(SpringLayout.SOUTH, showCheckBox, -38, SpringLayout.SOUTH, content);

		//
		// [Ok button] [Cancel button]
		//

		TextButton okButton = new TextButton(new ApplySettingsAction(this));
		content.add(okButton);

		TextButton cancelButton = new TextButton(new CancelAction(this));
		content.add(cancelButton);

		layout.putConstraint(SpringLayout.WEST, okButton, 0, SpringLayout.WEST, content);
		// Both buttons sit on the content's bottom edge, OK at the left and Cancel 10 pixels to
		// its right.
		layout.putConstraint(SpringLayout.SOUTH, okButton, 0, SpringLayout.SOUTH, content);

		layout.putConstraint(SpringLayout.WEST, cancelButton, 10, SpringLayout.EAST, okButton);
		layout.putConstraint(SpringLayout.SOUTH, cancelButton, 0, SpringLayout.SOUTH, content);

		// Restore configuration
		folderField.setText(Config.getWorkFolder());
		// Saved codec and device names are matched against the list entries; off Windows, the two
		// device calls get null boxes and do nothing.
		selectItem(videoCodecBox, Config.getVideoCodec());
		selectItem(videoDeviceBox, Config.getVideoDevice());
		selectItem(audioDeviceBox, Config.getAudioDevice());
		fullscreenCheckBox.setSelected(Config.isForceFullScreen());
		showCheckBox.setSelected(Config.isShowOptionsOnStartup());
	}

	@Override
	public final void onShow() {
		super.onShow();
		// Focus goes to the folder field and the caret to the end of its text; for a 40-character
		// path the caret is set to index 40.
		folderField.requestFocusInWindow();
		folderField.setCaretPosition(folderField.getText().length());
	}

	/**
	 * Select the desired item.
	 *
	 * @param itemName	The item name
	 */
	private static void selectItem(JComboBox comboBox, String itemName) {
		if (comboBox != null) {
			int size = comboBox.getModel().getSize();
			// An empty list is disabled and given a single placeholder entry; size stays 0, so the
			// loop below does not run.
			if (size == 0) {
				comboBox.setEnabled(false);
				comboBox.addItem(Messages.getString("options.noitems"));
			}

			for (int i = 0; i < size; i++) {
				// Matching is case-insensitive on each entry's toString, and the first hit is
				// selected; a saved name ABC selects an entry abc. With no match, or a null name,
				// the box keeps its current selection.
				if (comboBox.getModel().getElementAt(i).toString().equalsIgnoreCase(itemName)) {
					comboBox.setSelectedIndex(i);
					return;
				}
			}
		}
	}
}
