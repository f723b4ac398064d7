package com.syrolia.rpm.platform;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.File;

/**
 * The stop method ends recording; the DirectShow version ignores repeated calls.
 */
public interface Recorder {
	  /** Starts recording. */
	  void start(File file, Dimension outputSize);

	  /** Commits the current frame to the video. */
	  void refresh();

	  /** Sets whether recording is paused. */
	  void setPaused(boolean isPaused);

	  /** Stops recording. */
	  void stop();

	  /**
	   * Returns a graphics handle for rendering the next frame.
	   */
	  Graphics2D getSurface();

	  /**
	   * Returns true from start until stop.
	   */
	  boolean isRecording();

	  /** Returns the current time of the recording. */
	  long getTime();

	  /** Returns the video dimensions for the entire recording. */
	  Dimension getSize();
	}
