package com.syrolia.rpm.ftp;

import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.LoopbackServer;
import com.syrolia.rsf.client.registry.RegistryClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import phone.FileService;
import phone.Phone;
import phone.PhoneService;

/**
 * A stand-in phone whose file service serves drives C and D from temporary folders, on the
 * embedded server of the test run; started once.
 */
public final class FilePhone {

    public static final String SERIAL = "350000000009001";
    public static File drive;
    public static File driveD;
    public static int deviceId;

    public static synchronized ConnectionParams start() throws Exception {
        // The null check makes this a run-once start: later callers get the same phone and
        // folders. It is synchronized so concurrent callers cannot start two phones.
        if (drive == null) {
            drive = Files.createTempDirectory("phone-C").toFile();
            driveD = Files.createTempDirectory("phone-D").toFile();
            // The folders stay in use by every test class of the run, so they are only deleted
            // when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                delete(drive);
                delete(driveD);
            }));
            Map<String, PhoneService> services = Phone.services();
            // A TreeMap keeps the drives in letter order, C before D. Map.of alone has no order,
            // and the tests expect drive C to be listed first.
            services.put(DiskSpaceProvider.SERVICE_NAME, new FileService(new TreeMap<>(Map.of('C', drive, 'D', driveD))));
            new Phone("localhost", LoopbackServer.port(), SERIAL, services).start();
            RegistryClient registry = LoopbackServer.registry(LoopbackServer.queue());
            // The device is looked up by its serial. The id found here is what clients pass to
            // connect.
            deviceId = LoopbackServer.device(registry, SERIAL, services.size()).getUniqueId();
            registry.close();
        }
        return LoopbackServer.params();
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so the recursion stops
        // there and only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
