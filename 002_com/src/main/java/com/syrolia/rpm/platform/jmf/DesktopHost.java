package com.syrolia.rpm.platform.jmf;

import com.syrolia.rpm.platform.NativeSupport;
import com.syrolia.rpm.platform.Recorder;

import java.io.IOException;

/**
 * <p>
 * Platform adaptation for Linux etc.
 */
public final class DesktopHost
        implements NativeSupport {

    /**
     * Saved recorder object.
     */
    private Recorder recorder;

    /**
     * Used to find user's home directory in Linux/Unix environment.
     */
    private static final String USER_HOME = "user.home";

    /**
     * Opens the given URL in the first web browser found with "which".
     *
     * @param url
     * @throws IOException if failed to find a web browser executable
     */
    public void openUrl(final String url) throws IOException {
        String browser = null;
        String[] browsers = {
            "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"
        };
        // Stops at the first browser that which finds, in the listed order.
        for (int count = 0; count < browsers.length && browser == null; count++) {
            try {
                if (Runtime.getRuntime().exec(new String[] {"which",
                        browsers[count]}).waitFor() == 0) {
                    browser = browsers[count];
                }
            } catch (final InterruptedException ie) { }
        }
        if (browser == null) {
            throw new IOException("Could not find web browser");
        } else {
            // The URL is passed as its own argument, so it is not split by a shell.
            Runtime.getRuntime().exec(new String[] { browser, url });
        }
    }

    /**
     * @return The default home directory on the target platform
     *      where to store user files.
     */
    public String getDocumentsPath() {
        return System.getProperty(USER_HOME);
    }

    /**
     * Uses default L&F.
     */
    public void enableNativeLaf() { }

    /**
     * Only this one codec name is offered on this platform.
     */
    public String[] getCodecs() {

        return new String[] { "Uncompressed AVI" };
    }

    public String[] getAudioDevices() {

        return new String[0];
    }

    public String[] getVideoDevices() {

        return new String[0];
    }

    public Recorder getRecorder() {

        // Created lazily once and reused, so all callers share one recorder.
        if (recorder == null) {
            recorder = new VideoRecorder();
        }

        return recorder;
    }
}
