package com.syrolia.rpm.mac;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.syrolia.rpm.platform.NativeSupport;
import com.syrolia.rpm.platform.Recorder;
import com.syrolia.rpm.platform.jmf.VideoRecorder;

import java.io.File;
import java.io.IOException;

import javax.swing.Action;

/**
 * Adapter implementation that handles application menu interaction in Mac OS X.
 * This class functions as both an application descriptor (AppHost interface)
 * and an application framework handler.
 */
public final class AppMenuHandler extends ApplicationAdapter implements NativeSupport {

    /**
     * Action to execute when the "Quit" menu option is selected.
     */
    public Action quitAction;

    /**
     * Action to execute when the "About" menu option is selected.
     */
    public Action aboutAction;

    /**
     * Action to execute when the "Preferences" menu option is selected.
     */
    public Action preferencesAction;

    /**
     * Lazily-initialized video recorder.
     */
    private Recorder recorder;

    /**
     * Constructs the menu handler and registers callbacks with the Apple framework.
     */
    public AppMenuHandler() {
        Application appl;

        // Get handle to main application
        appl = Application.getApplication();

        // Setup preferences API
        appl.addPreferencesMenuItem();
        // Enabling the menu item only lets the system send preferences events; handlePreferences
        // must still route them to preferencesAction.
        appl.setEnabledPreferencesMenu(true);

        // Register ourselves with the system application
        appl.addApplicationListener(this);
    }

    /**
     * Handles requests to display the About dialog.
     */
    @Override
    public void handleAbout(ApplicationEvent event) {
        event.setHandled(true);
        // The action is called with a null event, so aboutAction must not read the ActionEvent.
        // The field has to be set before the first About request, or this line throws.
        aboutAction.actionPerformed(null);
    }

    /**
     * Handles requests to close/quit the application.
     */
    @Override
    public void handleQuit(ApplicationEvent event) {

        // Release quit control over to our application
        event.setHandled(false);
        // The event is marked unhandled so the system does not terminate on its own; quitAction
        // decides whether and how the application exits.
        quitAction.actionPerformed(null);
    }

    /**
     * Handles requests to update application preferences/options.
     */
    @Override
    public void handlePreferences(ApplicationEvent event) {
        event.setHandled(true);
        // Like the About handler, this needs preferencesAction set beforehand and passes a null
        // event.
        preferencesAction.actionPerformed(null);
    }

    /**
     * Returns the location of the user's Documents folder.
     */
    public String getDocumentsPath() {
        // The path is built from user.home by convention and is not checked for existence.
        return System.getProperty("user.home") + File.separator + "Documents";
    }

    /**
     * Opens the given file or directory using the system file viewer.
     */
    public void openUrl(String path) {
        try {
            // The path is passed as a single argument array element, so spaces in it need no
            // quoting.
            Runtime.getRuntime().exec(new String[]{"open", path});

        } catch (IOException ioe) {
            // The IOException leaves this method unchecked because openPath does not declare it.
            throw sneakyThrow(ioe);
        }
    }

    /**
     * Nothing to initialise on this platform.
     */
    public void enableNativeLaf() {
    }

    /**
     * Returns the list of supported input file formats for the running
     * application. On Mac OS X, this is currently an empty set.
     */
    public String[] getVideoDevices() {
        return new String[]{};
    }

    /**
     * Returns the list of supported output file formats for the running
     * application. On Mac OS X, this is currently an empty set.
     */
    public String[] getAudioDevices() {
        return new String[]{};
    }

    /**
     * Returns the list of human-readable names for the set of Exported Formats.
     */
    public String[] getCodecs() {
        // This list has one name while the output format list is empty, so callers should not pair
        // them by index.
        return new String[]{
                    "Uncompressed AVI",};
    }

    /**
     * Returns the video recorder, creating it on first use.
     */
    public Recorder getRecorder() {
        // The recorder is created on first call without synchronisation, so concurrent
        // first calls may each create one.
        if (recorder == null) {
            recorder = new VideoRecorder();
        }

        return recorder;
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java erases the cast to T, so the checked exception is thrown as is. The return type
        // only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
