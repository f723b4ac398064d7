package com.syrolia.rpm.ui.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syrolia.rpm.AppInfo;

/**
 * Runs each tool as its own program on the shipped styles, in a fresh working folder (the tools
 * write to and read from paths relative to it). Needs a display: run under xvfb-run -a.
 */
class StyleToolsTest {

    /** The tools' output folder, a Windows path: on Linux one file-name prefix in the working folder. */
    private static final String OUT = "..\\_Build\\generated\\styles\\";

    /**
     * A fresh folder per test keeps one tool's output away from the other's.
     */
    @TempDir
    Path dir;

    /**
     * Starts the tool in its own JVM with this test's java and class path. The working folder is
     * the temp folder, since the tools use relative paths. Output and errors both go to the log.
     */
    private void run(String tool) throws Exception {
        File log = dir.resolve(tool + ".log").toFile();
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "com.syrolia.rpm.ui.style." + tool, "/data/styles/")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        // A tool that hangs fails after 60 s instead of blocking the run.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), tool + " did not end");
        // The tool's log becomes the failure message.
        assertEquals(0, process.exitValue(), Files.readString(log.toPath()));
    }

    /**
     * Sorted, so a failure message lists the names in a stable order.
     */
    private static Set<String> entries(JarFile jar) {
        Set<String> names = new TreeSet<String>();
        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
            names.add(entry.getName());
        }
        return names;
    }

    @Test
    void serializerWritesEachStyleWithItsMergedXmlKeymapAndImages() throws Exception {
        run("StyleSerializer");
        try (JarFile jar = new JarFile(dir.resolve(OUT + "StandInPhone.jar").toFile())) {
            // The set must match exactly: any extra or missing image fails.
            assertEquals(new TreeSet<String>(Set.of("/StandInPhone.xml", "/device.properties", "/button.png",
                    "/button_pressed.png", "/home.png", "/Up.png", "/Down.png", "/Left.png", "/Right.png",
                    "/Select.png", "/Back.png")), entries(jar));
            String xml = new String(jar.getInputStream(jar.getEntry("/StandInPhone.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertFalse(xml.contains("<include"));
            assertTrue(xml.contains("<key device=\"HOME\""));
            // Read as ISO-8859-1, the charset of Properties files.
            assertTrue(new String(jar.getInputStream(jar.getEntry("/device.properties")).readAllBytes(),
                    StandardCharsets.ISO_8859_1).contains("LANDSCAPE=0x21"));
            assertEquals(24, ImageIO.read(jar.getInputStream(jar.getEntry("/home.png"))).getWidth());
        }
        try (JarFile jar = new JarFile(dir.resolve(OUT + "Unknown.jar").toFile())) {
            // Unknown is only checked for these entries and may hold more.
            assertTrue(entries(jar).containsAll(Set.of("/Unknown.xml", "/device.properties", "/button.png",
                    "/button_pressed.png", "/Select.png", "/Back.png")), entries(jar).toString());
        }
    }

    @Test
    void validatorRendersEveryStyleOfEveryLayout() throws Exception {
        // The model picture the validator falls back to when a style has none of its own.
        ImageIO.write(new BufferedImage(75, 62, BufferedImage.TYPE_INT_ARGB), "png",
                dir.resolve("..\\Connectivity\\models\\Unknown.png").toFile());
        run("StyleValidator");
        // Image names are the app name, " - ", the style name, " #" and the layout number counted
        // from 1.
        String prefix = OUT + AppInfo.getAppName() + " - ";
        BufferedImage unknown = ImageIO.read(dir.resolve(prefix + "Unknown #1.png").toFile());
        assertEquals(1024, unknown.getWidth());
        assertEquals(768, unknown.getHeight());
        // the screen of display "0" (392,100 240x320) and the Select key (392,450)
        assertEquals(Color.BLACK.getRGB(), unknown.getRGB(392 + 120, 100 + 160));
        // A pixel inside the Select key must differ from the background at 10,10.
        assertNotEquals(unknown.getRGB(10, 10), unknown.getRGB(392 + 2, 450 + 20));
        BufferedImage portrait = ImageIO.read(dir.resolve(prefix + "StandInPhone #1.png").toFile());
        BufferedImage landscape = ImageIO.read(dir.resolve(prefix + "StandInPhone #2.png").toFile());
        // The same point differs between the two layouts, so each one is drawn on its own.
        assertNotEquals(portrait.getRGB(392 + 5, 60 + 300), landscape.getRGB(392 + 5, 60 + 300));
        // StandInPhone has two layouts, so there is no third image.
        assertFalse(Files.exists(dir.resolve(prefix + "StandInPhone #3.png")));
    }
}
