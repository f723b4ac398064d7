package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.platform.directshow.VideoPlayer;

/**
 * Plays the videos of the work folder in a loop, or stops the playback (Windows only).
 */
final class PlayAction extends AbstractAction {

	private VideoPlayer player;

	PlayAction(MainFrame window) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (player != null && player.isPlaying()) {
			player.stopPlayback();
		} else {
			player = new VideoPlayer(new File(Config.getWorkFolder()), this);
			player.startPlayback();
		}
	}
}
