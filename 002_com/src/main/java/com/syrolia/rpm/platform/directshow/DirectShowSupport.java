/*
 * Windows NativeSupport built on the dsj DirectShow library. It unlocks the library at
 * construction. It reads My Documents from the registry and expands environment variables, opens
 * URLs through rundll32, and sets the Windows look and feel. Device lists come from dsj filter
 * categories, with a "disabled" entry appended when there is at least one device. Codecs are
 * reported in preference order by whether their filter can be found by name. A single recorder is
 * created on first request. Most failures are logged or become empty lists or defaults instead of
 * exceptions.
 */
package com.syrolia.rpm.platform.directshow;

import com.syrolia.log.Log;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.NativeSupport;
import com.syrolia.rpm.platform.Recorder;

import de.humatic.dsj.DSEnvironment;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.ext.Registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**用来兼容多操作系统，Platform-specific DirectShow features. */
public final class DirectShowSupport implements NativeSupport {
	  private Recorder recorder;

	  public DirectShowSupport() {
	    // Any Throwable is caught, including linkage errors from the native library, so
	    // construction still finishes after logging.
	    try {
	      // DSJ licence placeholders
	      DSEnvironment.unlockDLL("licensee@example.com", 0L, 0L, 0L);
	    } catch (Throwable e) {
	      Log.severeWithCause("Failed initializing DSJ", e);
	    }
	  }

	  public String getDocumentsPath() {
		  // Location of My Documents, read from the registry
	    try {
	      String s =Registry.getSubKeyValue_String(1, "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\User Shell Folders", "Personal");
	      // The whole path is lowercased so that the placeholders match in any case; the returned
	      // path is therefore lowercase too.
	      s=s.toLowerCase();
	      // "\\%userprofile\\%" is a regex for the literal %userprofile%. Backslashes in the value
	      // are doubled because replaceAll treats a backslash in the replacement as an escape, so
	      // C:\Users\me ends up inserted unchanged.
	      s = s.replaceAll("\\%userprofile\\%",System.getenv("USERPROFILE").replaceAll("\\\\", "\\\\\\\\"));
	      s = s.replaceAll("\\%systemdrive\\%", System.getenv("SYSTEMDRIVE").replaceAll("\\\\","\\\\\\\\"));
	      s = s.replaceAll("\\%systemroot\\%",System.getenv("SYSTEMROOT").replaceAll("\\\\", "\\\\\\\\"));
	      return s;
	    } catch (Throwable t) {
	      // Any failure, including a missing environment variable, falls back to the user.home
	      // property.
	      Log.severeWithCause("Failed reading location of My Documents from registry. Defaulting to user's home directory.", t);
	      return System.getProperty("user.home");
	    }
	  }

	  public void openUrl(String url) throws IOException {
	    // Undoes %20 and removes the first "file:/". Non-http targets are quoted so paths with
	    // spaces stay one argument; "file:/C:/My%20Docs/a.avi" becomes "\"C:/My Docs/a.avi\"".
	    url = url.replaceAll("%20", " ");
	    url = url.replaceFirst("file:/", "");
	    if (!url.toLowerCase().startsWith("http")) {
	      url = "\"" + url + "\"";
	    }
	    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
	  }

	  public void enableNativeLaf() throws ClassNotFoundException, IllegalAccessException,
	      InstantiationException, UnsupportedLookAndFeelException {
	    // Throws ClassNotFoundException where this look-and-feel class is absent. The decoration
	    // flag affects only frames created afterwards.
	    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	    //窗体修饰器
	    JFrame.setDefaultLookAndFeelDecorated(true);
	  }

	  public String[] getVideoDevices() {
	    String[] devices = listFilters(7);
	    
	    // The "disabled" entry is added last and only when some device exists, so two devices give
	    // three entries and none gives an empty array.
	    if (devices.length > 0) {
	      // Add an entry for using no video device
	      String[] tmp = new String[devices.length + 1];
	      System.arraycopy(devices, 0, tmp, 0, devices.length);
	      tmp[devices.length] =Messages.getString("options.videodevice.disabled");
	      return tmp;
	    }
	    return devices;
	  }

	  public String[] getAudioDevices() {
	    String[] devices = listFilters(0);
	    //音频输入
	    if (devices.length > 0) {
	      // Add an entry for using no audio device
	      String[] tmp = new String[devices.length + 1];
	      System.arraycopy(devices, 0, tmp, 0, devices.length);
	      tmp[devices.length] = Messages.getString("options.audiodevice.disabled");
	      return tmp;
	    }
	    return devices;
	  }

	  /**
	   * Checks which codecs are currently installed on this system.
	   */
	  public String[] getCodecs() {
	    // The order of these calls sets the preference, because DirectShowRecorder takes the first
	    // entry when no codec is configured.
	    List<String> codecs = new ArrayList<String>();
	    addFilterIfAvailable(codecs, "XviD MPEG-4 Codec");
	    addFilterIfAvailable(codecs, "Microsoft MPEG-4 Video Codec V2");
	    addFilterIfAvailable(codecs, "Microsoft Video 1");
	    addFilterIfAvailable(codecs, "Cinepak Codec by Radius");
	    return codecs.toArray(new String[0]);
	  }

	  public Recorder getRecorder() {
	    // One recorder per support, created on first use and shared by later callers.
	    if (recorder == null) {
	      recorder = new DirectShowRecorder();
	    }
	    return recorder;
	  }

	  /**
	   * Returns an array containing the names of all filters of a certain type.
	   * 
	   * @param type the DSJ filter category
	   */
	  private static String[] listFilters(final int type) {
	    try {
	      DSFilterInfo[] filters = DSEnvironment.getFilters(type);
	      String[] result = new String[filters.length];
	      for (int i = 0; i < filters.length; i++) {
		result[i] = filters[i].getName();
	      }
	      return result;
	    } catch (Throwable ignored) {
	      // On failure, treat this as a machine with no filters.
	    }
	    // Any failure in the lookup gives an empty array, the same result as a machine with no
	    // filters of that category.
	    return new String[0];
	  }

	  private static void addFilterIfAvailable(List<String> collection, String filter) {
	    try {
	      // Only whether the lookup throws matters; its result is discarded, and a filter that
	      // cannot be found is left out.
	      DSFilterInfo.filterInfoForName(filter);
	    } catch (Throwable t) {
	      return;
	    }
	    collection.add(filter);
	  }
	}
