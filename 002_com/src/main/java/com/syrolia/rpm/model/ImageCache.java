package com.syrolia.rpm.model;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Image cache. Images are looked up as class path resources
 * under the registered search paths.
 */
public class ImageCache {

    /**
     * Shared by all callers with no synchronization, so a put from one thread can race a lookup
     * from another.
     */
    private static Map<String, BufferedImage> images = new HashMap<String, BufferedImage>(32);
    private static ArrayList<String> searchPaths = new ArrayList<String>();

    private ImageCache() {
    }

    /**
     * Adds a relative path to the search path list. Must be called
     * before the image to be loaded.
     * @param path A relative path, prepended to the image name.
     */
    public static void addSearchPath(String path) {
        // Paths are tried in the order added, so an earlier path wins when the same name exists in
        // several.
        searchPaths.add(path);
    }

    public static void cacheImage(String name, BufferedImage image) {
        images.put( name, image);
    }

    public static void clear() {
        images.clear();
    }

    /**
     * Returns the set of names of the currently cached images.
     */
    public static Set<String> getCachedNames() {
        // This is the live key view of the cache, so later loads and clear() show through it.
        return images.keySet();
    }

    /**
     * Returns a cached image, loading it on first use.
     * @param name The image name.
     * @return The requested image, or null if it could not be loaded.
     */
    public static BufferedImage getImage(String name) {
        BufferedImage image;
        // A failed load leaves nothing cached, so each later call for that name tries to load
        // again and logs again.
        if ((image = images.get(name)) == null) {
            try {
                image = loadImage(name);
                images.put(name, image);
            } catch (Exception e) {
                com.syrolia.log.Log.severeWithCause("Failed to load " + name, e);
            }
        }

        return image;
    }

    /**
     * Loads the image by looking in the search paths.
     * @param name The relative path of the image.
     */
    public static BufferedImage loadImage(String name) throws IOException {
        URL url = null;
        int i = 0;
        // The loop stops at the first search path whose resource exists; with no paths registered,
        // url stays null.
        while (i < searchPaths.size() && url == null) {
            url = ImageCache.class.getResource(searchPaths.get(i) + name);
            i++;
        }
        // A null url, from a name found under no search path, fails here and is logged by
        // getImage.
        BufferedImage image = ImageIO.read(url);
         GraphicsConfiguration gc = GraphicsEnvironment.
             getLocalGraphicsEnvironment().
             getDefaultScreenDevice().
             getDefaultConfiguration();
         // Copying into a translucent image that matches the default screen keeps alpha and speeds
         // up later drawing; this needs a graphics environment and fails when the JVM runs
         // headless.
         BufferedImage compatibleImage =
             gc.createCompatibleImage(
                 image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
         Graphics g = compatibleImage.getGraphics();
         g.drawImage(image, 0, 0, null);
         // The decoded original is released once copied, and only the compatible copy is returned
         // and cached.
         image.flush();
         return compatibleImage;
    }
}
