package com.syrolia.rpm.platform.directshow;

import java.io.File;
import java.io.FilenameFilter;

/** A FilenameFilter that accepts video files by their extension. */
final class VideoFileFilter implements FilenameFilter {
  public final boolean accept(File parent, String name) {
    // The match is case-insensitive, so "Clip.AVI" is accepted.
    name = name.toLowerCase();
    return name.endsWith(".avi") || name.endsWith(".mp4") || name.endsWith(".divx")
        || name.endsWith(".xvid") || name.endsWith(".mpg") || name.endsWith(".mpeg");
  }
}
