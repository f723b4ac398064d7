package com.syrolia.rpm.ui.style;

import com.syrolia.log.Log;
import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.platform.Platform;
import com.syrolia.rpm.ui.MainLayeredPane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.xml.sax.SAXException;

/**
 * Utility that renders all the styles in a folder to PNG files.
 */
public class StyleValidator {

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

		MainLayeredPane pane = new MainLayeredPane();
		pane.setBounds(0, 0, 1024, 768);
		// One image and graphics context are reused for every render; clearRect resets it to gray
		// each time.
		BufferedImage image = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		StyleManager styleManager = new StyleManager(style);
		URL sourceURL = styleManager.getClass().getResource(style + "Unknown.xml");
		File folder = new File(new File(sourceURL.getFile()).getParent());
		File[] children = folder.listFiles();
		for (int c = 0; c < children.length; c++) {
			String fileName = children[c].getName();

			// Process XML style files only
			if (fileName.endsWith(".xml")) {
				style = fileName.substring(0, fileName.indexOf('.'));
				Log.info("Validating " + style);

				// Load the style
				styleManager.selectLayout(style, true);
				if (!styleManager.getLayout().getName().equalsIgnoreCase(style)) {
					throw new IOException("Failed to validate style " + style);
				}

				// Set the model picture
				File skinFile = new File("..\\Connectivity\\models\\" + style + ".png");
				// Falls back to the generic model picture when a style has none.
				if (!skinFile.exists()) {
					skinFile = new File("..\\Connectivity\\models\\Unknown.png");
				}
				pane.loadSkin(new FileInputStream(skinFile));

				// Render out the layouts
				int c2 = 1;
				Iterator<Style> iterator = styleManager.getLayout().getLayouts().iterator();
				while (iterator.hasNext()) {
					styleManager.applyStyle(iterator.next(), pane, false);

					// Render out the image then write it out
					g.setBackground(Color.GRAY);
					g.clearRect(0, 0, 1024, 768);
					pane.paint(g);
					ImageIO.write(image, "png", new File("..\\_Build\\generated\\styles\\" +
							AppInfo.getAppName() + " - " + style + " #" + c2++ + ".png"));
				}
			}
		}
	}
}
