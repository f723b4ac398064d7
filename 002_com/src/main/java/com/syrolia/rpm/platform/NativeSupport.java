package com.syrolia.rpm.platform;

import java.io.IOException;

import javax.swing.UnsupportedLookAndFeelException;

/**
 * Platform (operating system)-specific features.
 */
public interface NativeSupport {
	  /**
	   * Implementations may throw if no handler can open the URL.
	   */
	  void openUrl(String url) throws IOException;

	  // My Documents（folder）
	  String getDocumentsPath();

	  void enableNativeLaf() throws ClassNotFoundException, IllegalAccessException,
	      InstantiationException, UnsupportedLookAndFeelException;

	  /**
	   * Returns device names, possibly with an extra entry at the end for "disabled".
	   */
	  String[] getVideoDevices();

	  String[] getAudioDevices();

	  /**
	   * Returns a list of video codecs supported on this platform. The first item on the list will be
	   * used by default.
	   */
	  String[] getCodecs();

	  /**
	   * Returns a single shared recorder instance on DirectShow.
	   */
	  Recorder getRecorder();
	}
