/*
 * Picks one NativeSupport when init runs, by operating-system name: AppMenuHandler on Mac,
 * DesktopHost on Linux, DirectShowSupport otherwise. It then forwards static calls to that support
 * through a single instance, alongside the shared fonts and a cached invisible cursor. init must
 * run before any other static method, because each one dereferences instance. loadFonts and
 * setWindow fill the fields that the font getters and openUrl read. Failures from the support are
 * logged rather than thrown; openUrl also shows them in the window.
 */
package com.syrolia.rpm.platform;

import com.syrolia.log.Log;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.platform.directshow.DirectShowSupport;
import com.syrolia.rpm.platform.jmf.DesktopHost;
import com.syrolia.rpm.mac.AppMenuHandler;
import com.syrolia.rpm.ui.MainFrame;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.Action;

public final class Platform {
  /**
   * Each flag is a case-insensitive substring test on os.name, read once when the class loads.
   */
  public static final boolean isMac = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
  private static boolean isLinux = System.getProperty("os.name").toLowerCase().indexOf("linux") != -1;
  public static final boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
  
  private static Platform instance;
  
  private Font titleFont;//，大标题字体
  private Font bodyFont;//正文
  private Font boldFont;//粗体
  private Font smallFont;//次级文字


  private NativeSupport support;
  private Cursor invisibleCursor;//看不见的指针
  private MainFrame window;

  /**
   * Windows and any operating system that matches neither Mac nor Linux get DirectShowSupport.
   */
  private Platform() {
    if (isMac) {
      support = new AppMenuHandler();
    } else if (isLinux) {
      support = new DesktopHost();
    } else {
      support = new DirectShowSupport();
    }
  }

  /**
   * 加载字体，Loads the DINCond font, falling back to SansSerif if it cannot be loaded.
   * 
   * For chinese locales use Arial Unicode MS instead.
   */
  public static void loadFonts() {
    String fontName = "SansSerif";
    // For Chinese, the title is a plain 30-point font in the same family as the other fonts. Other
    // languages try the OpenType resource and then the Type 1 resource, each scaled to 35 points,
    // before falling back to 30-point SansSerif.
    if (Locale.getDefault().getLanguage().equals("zh")) {
      fontName = "Arial Unicode MS";
      instance.titleFont = new Font(fontName, Font.PLAIN, 30);
      
    } else {
      try (InputStream font = instance.getClass().getResource("/data/common/dicnrg.otf").openStream()) {
        //获取字体
        instance.titleFont =Font.createFont(Font.TRUETYPE_FONT,font).deriveFont(35.0f);
      } catch (Exception e) {
        try (InputStream font = instance.getClass().getResource("/data/common/dicnrg.pfb").openStream()) {
          instance.titleFont = Font.createFont(Font.TYPE1_FONT,font).deriveFont(35.0f);
        } catch (Exception nested) {
          // The cause that gets logged is e, the OpenType failure; the Type 1 failure in nested is
          // dropped.
          Log.severeWithCause( "Failed to load DINCond font, reverting to default", e);
          instance.titleFont = new Font("SansSerif", Font.PLAIN, 30);
        }
      }
    }

    // These three fonts use fontName, which is still SansSerif outside Chinese, whichever title
    // font was loaded.
    instance.bodyFont = new Font(fontName, Font.PLAIN, 14);
    instance.boldFont = new Font(fontName, Font.BOLD, 14);    
    instance.smallFont = new Font(fontName, Font.PLAIN, 10);    
    
  }

  /** Sets the window used to show error messages. */
  public static void setWindow(MainFrame window) {
    instance.window = window;
  }

  public static void init() {
    instance = new Platform();
  }

  public static boolean isMac() {
    return isMac;
  }

  public static boolean isWindows() {
    return isWindows;
  }

  public static void openUrl(String url) {
    try {
      instance.support.openUrl(url);
    } catch (Exception e) {
      Log.severeWithCause(Messages.getString("error.url.msg"), e);
      // The message pattern gets e.getMessage() as its argument; window must have been set through
      // setWindow first.
      instance.window.showMessage(Messages.getString("error.url.title"), MessageFormat.format(Messages
          .getString("error.url.msg"), e.getMessage()));
    }
  }

  public static String getDocumentsPath() {
    return instance.support.getDocumentsPath();
  }

  public static void enableNativeLaf() {
    try {
      instance.support.enableNativeLaf();
    } catch (Exception e) {
      Log.severeWithCause("Failed to enable native LAF", e);
    }
  }

  public static Font getTitleFont() {
    return instance.titleFont;
  }

  public static Font getBodyFont() {
    return instance.bodyFont;
  }

  public static Font getBoldFont() {
    return instance.boldFont;
  }

  public static Font getSmallFont() {
    return instance.smallFont;
  }

  public static String[] getVideoDevices() {
    return instance.support.getVideoDevices();
  }

  public static String[] getAudioDevices() {
    return instance.support.getAudioDevices();
  }

  public static String[] getCodecs() {
    return instance.support.getCodecs();
  }

  public static Recorder getRecorder() {
    return instance.support.getRecorder();
  }

  /** Sets the Quit, Preferences and About actions; only used on Mac. */
  public static void setActions(Action quit, Action preferences, Action about) {
    if (isMac) {
      // The cast holds because on Mac the constructor stored an AppMenuHandler as support.
      AppMenuHandler handler=((AppMenuHandler) instance.support);
      handler.quitAction = quit;
      handler.preferencesAction = preferences;
      handler.aboutAction = about;
    }
  }

  /** True where Quit, Preferences and About live in the system's application menu (Mac). */
  public static boolean usesSystemMenuBar() {
    return isMac;
  }

  /** Returns a cursor that is invisible on all platforms. */
  public static Cursor getInvisibleCursor() {
    // The cursor is built on the first call and reused after that.
    if (instance.invisibleCursor == null) {
      
      // A zero-filled array gives 16x16 pixels that are all 0 in the default ARGB model, so every
      // pixel has alpha 0 and the cursor shows nothing; its hotspot is (0, 0).
      int[] pixels = new int[16 * 16];
      Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16, 16, pixels, 0, 16));
      instance.invisibleCursor =
	  Toolkit.getDefaultToolkit()
	      .createCustomCursor(image,new Point(0, 0),"invisibleCursor");
    }
    return instance.invisibleCursor;
  }
}
