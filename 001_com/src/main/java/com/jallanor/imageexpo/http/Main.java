package com.jallanor.imageexpo.http;

import com.syrolia.log.Logger;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Settings;

/**
 * Entry point for stand alone image server.
 */
public class Main {

    /**
     * Entry point for the standalone app.
     *
     * @param args arguments. Can specify custom TCP port as the first argument
     */
    public static void main(final String[] args) {

        Settings.load(AppInfo.getName() + ".config");

        // Overridden by the first argument. A non-numeric one throws NumberFormatException before
        // the try, so it is not logged.
        int port = 1208;

        if (args.length > 0) {
            port = Integer.valueOf(args[0]);
        }

        try {
            HttpService.init();
            HttpServer server = new HttpServer(port);
            server.start();

        } catch (Exception e) {
            Logger.error("Failed to start", e);
            // Exit status -1 marks a failed start.
            System.exit(-1);
        }
    }
}
