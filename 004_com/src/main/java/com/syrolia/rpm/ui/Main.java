package com.syrolia.rpm.ui;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.platform.Platform;

import java.util.Arrays;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Handles the command line parameters and the splash screen,
 * and starts up the App, exiting with code -1 if the
 * start fails
 */
public class Main {
	/**
	* Application entry point.
	*
	* @param args key=value parameters
	*/
	public static void main(String[] args) {
        // Platform setup and look and feel must come before any UI or settings use.
        Platform.init();
        Platform.enableNativeLaf();

        // Command-line parameters load the config themselves and then override it; otherwise only
        // the config is loaded.
        if (!parseCommadLineParams(args)) {
        	Config.load(AppInfo.getName() + ".config");
        }

        Platform.loadFonts();

        String resourceDir = AppInfo.getDataPath();

         SplashScreen.show(resourceDir + "/splash.png");

		try {
            SplashScreen.updateStatus(Messages.getString("progress.init.ui"), 10);

            // Building the frame sets the init state; a failure there exits with -1.
            MainFrame frame = new ApiMainWindow();
            SplashScreen.updateStatus(Messages.getString("progress.init.completed"), 100);
            SplashScreen.dismiss();

            frame.showWindow();

		} catch (Exception ex) {
			SplashScreen.dismiss();

			Log.error("Failed to start", ex);

			JOptionPane.showMessageDialog(null,
                    "Failed to start " + AppInfo.getName() + ":\n\"" + ex.getLocalizedMessage() + "\"",
                    "Fatal error",
					JOptionPane.ERROR_MESSAGE);

			System.exit(-1);
        }
	}

	/**
	 * Retrieves the parameters that the App was started with.
	 * These override settings in the configuration file.
	 *
	 * @param args Array of parameters passed to the App
	 * @return True, if the parameters were applied
	 */
	private static boolean parseCommadLineParams(String[] args) {
		// With no arguments the config alone is used.
		if (args.length < 1)
			return false;

		Config.load(AppInfo.getName() + ".config");

		for (String arg : Arrays.asList(args)) {
            String[] keyValue;
			
			// Arguments with no '=' or with more than one '=' are skipped, so values cannot
			// contain '='.
			if ((keyValue = arg.split("=")).length != 2) {
				Log.warn("Ignored malformed key=value parameter: " + arg);
				continue;
			}

			String key = keyValue[0];
			String value = keyValue[1];

			if (key.equalsIgnoreCase("server")) {
				Config.addServer(value);

			} else if (key.equalsIgnoreCase("device")) {
				Config.setScale(value);

			} else if (key.equalsIgnoreCase("userguide")) {
				Config.setPath(value);

			} else if (key.equalsIgnoreCase("locale")) {
                Locale locale;

				// "fi" becomes a language-only locale; "en-GB" gives language and country, and any
				// extra parts are dropped.
				if ((keyValue = value.split("-")).length == 1)
					locale = new Locale(keyValue[0]);
				else
					locale = new Locale(keyValue[0], keyValue[1]);

				Locale.setDefault(locale);

			} else {
				Log.warn("Ignored unrecognized key: " + key);
			}
		}

		return true;
	}
}
