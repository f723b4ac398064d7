package com.syrolia.rpm.ui.style;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.xml.sax.SAXException;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.platform.Platform;

/**
 * Tool that compresses each style into an internal JAR.
 */
public class StyleSerializer {

	/**
	 * Compresses one style into an internal JAR.
	 *
	 * @param style			The style to compress
	 * @param fileName		The filename of the JAR
	 *
	 * @throws IOException	On error
	 */
	private static void writeJar(StyleTheme style, String fileName) throws IOException {
		// Set up a JAR stream
		JarOutputStream jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));

		// Write the style file
		jos.putNextEntry(new JarEntry("/" + style.getName() + ".xml"));
		jos.write(style.getData());

		// Write the style properties
		jos.putNextEntry(new JarEntry("/" + style.getSource() + ".properties"));
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		style.getProperties().store(buffer, "");
		jos.write(buffer.toByteArray());

		// Cycle all cached images except the disconnected icon and the style background
		Iterator<String> iterator = ImageCache.getCachedNames().iterator();
		while (iterator.hasNext()) {
			String imageName = iterator.next();

			// These two names are skipped whatever their case.
			if (!imageName.equalsIgnoreCase("icon_disconnected.png") &&
					!imageName.equalsIgnoreCase("style_bg.png")) {

				// Serialize the image in PNG format
				jos.putNextEntry(new JarEntry("/" + imageName));
				buffer = new ByteArrayOutputStream();
				ImageIO.write(ImageCache.getImage(imageName), "png", buffer);
				jos.write(buffer.toByteArray());
			}
		}
		// Closing the JAR also closes the file stream; an exception earlier leaves the file open
		// and partly written.
		jos.close();
	}


	/**
	 * Application entry point.
	 *
	 * @param args			The command line arguments
	 *
	 * @throws IOException	On I/O error
	 * @throws SAXException	On XML error
	 */
	public static void main(String[] args) throws IOException, SAXException {
		Platform.init();
		Platform.loadFonts();

		String style = args[0];
		ImageCache.addSearchPath("/data/styles/images/");
		ImageCache.addSearchPath("/data/common/");
		ImageCache.addSearchPath(AppInfo.getDataPath() + "/");

		StyleManager styleManager = new StyleManager(style);
		URL sourceURL = styleManager.getClass().getResource(style + "Unknown.xml");
		File folder = new File(new File(sourceURL.getFile()).getParent());
		File[] children = folder.listFiles();
		for (int c = 0; c < children.length; c++) {
			String fileName = children[c].getName();

			// Process XML style files only
			if (fileName.endsWith(".xml")) {
				// The style name is the text before the first dot, so "a.b.xml" becomes "a".
				style = fileName.substring(0, fileName.indexOf('.'));
				Log.info("Compressing " + style);

				// Remove all the images - we want to include only those used in the style
				ImageCache.clear();

				// Load the style (the fallback Unknown, cached when the manager was made, with a new
				// manager, so that its images are loaded again)
				if (style.equals("Unknown")) {
					styleManager = new StyleManager(args[0]);
				}
				styleManager.selectLayout(style, true);
				// A name mismatch means the requested style did not load, so processing stops with
				// an error.
				if (!styleManager.getLayout().getName().equalsIgnoreCase(style)) {
					throw new IOException("Failed to compress style " + style);
				}
				writeJar(styleManager.getLayout(), "..\\_Build\\generated\\styles\\" + style + ".jar");
			}
		}
	}
}
