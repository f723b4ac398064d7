/*
 * Builds a StyleTheme from an XML layout resource. It parses the file, splices in included files,
 * serializes the merged tree with indentation, validates those bytes against style.xsd, and then
 * walks the tree. Keymap elements become StyleElements, with PC codes taken from pc.properties and
 * device codes from a properties file chosen per keymap. Style elements become Style objects
 * holding display regions and key images, and orientation elements become Orientation entries.
 * Keymaps are read before styles, because each style looks up its keymap by name in the theme and
 * the load fails if it is absent.
 */
package com.syrolia.rpm.ui.style;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.syrolia.rpm.model.ImageCache;
import com.syrolia.rpm.model.Messages;

public final class StyleLoader {

    /**
     * Built once from style.xsd and reused for every layout this loader validates.
     */
    private Validator validator;
    /**
     * Maps PC key names to codes read from pc.properties next to the schema; the pc attribute of
     * every key is resolved through it.
     */
    private Properties keyCodes;

    /**
     * base is put directly in front of the resource names, so it must end with the path separator
     * for style.xsd and pc.properties to be found.
     */
    StyleLoader(String base) throws IOException, SAXException {
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        URL url = getClass().getResource(base + "style.xsd");
        validator = sf.newSchema(new StreamSource(url.openStream())).newValidator();
        keyCodes = new Properties();
        keyCodes.load(getClass().getResource(base + "pc.properties").openStream());
    }

    final StyleTheme loadLayout(String path, String name) throws IOException {
        DocumentBuilder parser = null;
        try {
            parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new IOException("Failed to create an XML document builder. Reason: " + ex.getLocalizedMessage());
        }

        // Includes are resolved here, so validation and every step below work on the merged tree.
        Document doc = parseDocument(parser, path, name);

        // The merged document is serialized before validation so that the validator reads text
        // whose line numbers can be mapped back to a source line; the same bytes are kept on the
        // theme through setData.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(baos));
        } catch (TransformerException ex) {
            throw new IOException("Failed to serialize processed XML document");
        }

        byte[] data = baos.toByteArray();
        try {
            validator.validate(new StreamSource(new ByteArrayInputStream(data)));
        } catch (SAXParseException ex) {
            String str = new String(data);
            int offset = 0;
            for (int cnt = 0; cnt < ex.getLineNumber() - 1; cnt++) {
                offset = str.indexOf('\n', offset) + 1;
            }
            // If the reported line is the last one with no trailing newline, it runs to the end.
            int end = str.indexOf('\n', offset);
            str = str.substring(offset, end < 0 ? str.length() : end);
            throw new IOException("Failed to validate XML document." +
                    " Offending line is \"" + str + "\".\nReason: " +
                    ex.getLocalizedMessage());
        } catch (SAXException ex) {
            throw new IOException("Failed to validate XML document. Reason: " + ex.getLocalizedMessage());
        }

        Element root = doc.getDocumentElement();

        // DOM getAttribute returns an empty string for an absent attribute, so a root without a
        // name gives the theme an empty name.
        StyleTheme layout = new StyleTheme(root.getAttribute("name"));
        layout.setData(data);

        // getElementsByTagName searches all descendants in document order, so keymaps nested at
        // any depth under the root are found.
        NodeList keymaps = root.getElementsByTagName("keymap");
        for (int cnt = 0, len = keymaps.getLength(); cnt < len; cnt++) {
            Element elem = (Element) keymaps.item(cnt);
            String keymapName = elem.getAttribute("name");
            // An unnamed keymap is stored as "default", which is also the name a style falls back
            // to when it omits its keymap attribute.
            if (keymapName.length() == 0) {
                keymapName = "default";
            }
            String keyprops = elem.getAttribute("type");
            Properties deviceCodes = new Properties();
            // The type attribute names a properties file under path: type X loads path +
            // X.properties, and its entries resolve the device attributes of this keymap's keys.
            deviceCodes.load(getClass().getResource(path + keyprops + ".properties").openStream());
            layout.setProperties(deviceCodes, keyprops);

            NodeList keys = elem.getElementsByTagName("key");
            for (int cnt2 = 0, len2 = keys.getLength(); cnt2 < len2; cnt2++) {
                Element key = (Element) keys.item(cnt2);

                // Both names must appear in their tables, or parseKeyCode throws an IOException
                // and the load stops.
                int pc = parseKeyCode(key.getAttribute("pc"), keyCodes);
                int device = parseKeyCode(key.getAttribute("device"), deviceCodes);

                String symbol = key.getAttribute("symbol");
                // A key with no symbol must have text. The text is drawn into a new image that is
                // cached under text + ".png", so the lookup below finds it, and the text then
                // serves as the symbol name.
                if (symbol.length() == 0) {
                    String symboltext = key.getAttribute("text");
                    if (symboltext.length() == 0) {
                        throw new IOException("No symbol nor text specified for key.");
                    }
                    symbol = symboltext;
                    int w = 102;
                    int h = 26;
                    BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d = bi.createGraphics();
                    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    g2d.setFont(new Font("SansSerif", Font.BOLD, 13));
                    g2d.setColor(new Color(255, 255, 255, 192));
                    Rectangle2D textBounds = g2d.getFont().getStringBounds(symboltext, g2d.getFontRenderContext());
                    // Centers the text horizontally on a fixed baseline at y 16: a string 40
                    // pixels wide starts at (102 - 40) / 2 = 31.
                    g2d.drawString(symboltext, (w - textBounds.getBounds().getSize().width) / 2, 16);
                    ImageCache.cacheImage(symboltext + ".png", bi);
                }

                // Both kinds of key reach this lookup; for a symbol attribute, the image must
                // already be in the cache.
                BufferedImage icon = ImageCache.getImage(symbol + ".png");
                if (icon == null) {
                    throw new IOException(MessageFormat.format(Messages.getString("style.symbol.error"),
                            key.getAttribute("symbol") + ".png"));
                }

                String strx = key.getAttribute("x");
                String stry = key.getAttribute("y");
                // A missing x or y counts as 0; any other value that is not a number throws
                // NumberFormatException.
                Point offset = new Point(Integer.parseInt(strx.length() == 0 ? "0" : strx),
                        Integer.parseInt(stry.length() == 0 ? "0" : stry));
                // The element keeps the raw pc and device names next to the parsed codes and the
                // icon found above.
                layout.putKey(new StyleElement(key.getAttribute("name"),
                        key.getAttribute("pc"),
                        key.getAttribute("device"),
                        pc,
                        device, icon, key.getAttribute("symbol") + ".png", offset), keymapName);
            }
        }

        NodeList styles = root.getElementsByTagName("style");
        for (int cnt = 0, len = styles.getLength(); cnt < len; cnt++) {
            Element elem = (Element) styles.item(cnt);
            Style keyStyle = new Style();

            String keymapName = elem.getAttribute("keymap");
            if (keymapName.length() == 0) {
                keymapName = "default";
            }
            // A style that names an undefined keymap stops the whole load, and the message counts
            // styles from 1 in document order.
            if (layout.getKeymap(keymapName) == null) {
                throw new IOException(MessageFormat.format(Messages.getString("style.undefined.keymap"),
                        keymapName, "style #" + (cnt + 1)));
            }
            keyStyle.setKeys(layout.getKeymap(keymapName));

            // Displays are added before keys, and both use the keymap name worked out above.
            addDisplays(elem, keyStyle);
            addKeys(layout, elem, keyStyle, keymapName);
            layout.addLayout(keyStyle);
        }

        NodeList orientations = root.getElementsByTagName("orientation");
        for (int cnt = 0, len = orientations.getLength(); cnt < len; cnt++) {
            Element elem = (Element) orientations.item(cnt);
            String orientationName = elem.getAttribute("name");
            String keyname = elem.getAttribute("keycode");
            // An orientation without a keycode gets code 0; otherwise the name is resolved through
            // the properties returned by layout.getProperties().
            if (keyname.length() == 0) {
                layout.addOrientation(new Orientation(orientationName, 0));
            } else {
                layout.addOrientation(new Orientation(orientationName, parseKeyCode(keyname, layout.getProperties())));
            }
        }

        return layout;
    }

    private Document parseDocument(DocumentBuilder parser, String path, String name)
            throws IOException {
        Document doc = null;

        // Names resolve relative to path, so an include named N is looked up as path +
        // include/N.xml.
        URL url = getClass().getResource(path + name);
        if (url == null) {
            throw new IOException("File not found: " + path + name);
        }
        Exception ex = null;
        try {
            // Any parse or I/O failure is rethrown as an IOException that names the file.
            doc = parser.parse(url.openStream());
        } catch (Exception e) {
            ex = e;
        }
        if (ex != null) {
            throw new IOException("Failed to parse " + name + ". Reason: " + ex.getLocalizedMessage());
        }

        // The DOM NodeList is live, so each removal of a processed include element shrinks it and
        // the loop ends once none remain. Included documents resolve their own includes
        // recursively before they are spliced in, so the imported nodes contain no further include
        // elements.
        NodeList includes = doc.getDocumentElement().getElementsByTagName("include");
        while (includes.getLength() != 0) {
            Element incOrigin = (Element) includes.item(0);
            String incName = "include/" + incOrigin.getAttribute("name") + ".xml";
            Document subDoc = parseDocument(parser, path, incName);
            Element subRoot = subDoc.getDocumentElement();
            Node parent = incOrigin.getParentNode();
            NodeList subNodes = subRoot.getChildNodes();
            // The children of the included root are imported into this document and inserted in
            // order before the include element, which is then removed; the included root itself is
            // not copied.
            for (int cnt = 0, len = subNodes.getLength(); cnt < len; cnt++) {
                Node node = doc.importNode(subNodes.item(cnt), true);
                parent.insertBefore(node, incOrigin);
            }
            parent.removeChild(incOrigin);
        }
        return doc;
    }

    private void addKeys(StyleTheme theme, Element entry, Style style, String keymapName)
            throws IOException {
        Point globalRegionOffset = new Point();
        NodeList keys = entry.getElementsByTagName("key");
        for (int cnt = 0, len = keys.getLength(); cnt < len; cnt++) {
            Element key = (Element) keys.item(cnt);
            // The offset point is shared across iterations, so it is reset before this key's panel
            // ancestors are added up.
            globalRegionOffset.y = globalRegionOffset.x = 0;
            applyPanelOffset(key, globalRegionOffset);
            // Unlike keymap keys, x and y are required here: an empty value throws
            // NumberFormatException.
            int keyx = Integer.parseInt(key.getAttribute("x")) + globalRegionOffset.x;
            int keyy = Integer.parseInt(key.getAttribute("y")) + globalRegionOffset.y;

            String button = key.getAttribute("body");
            // body picks the image pair, so body X needs X.png and X_pressed.png in the cache;
            // without body, button.png and button_pressed.png are used.
            if (button.length() == 0) {
                button = "button";
            }
            String normal = button + ".png";
            String pressed = button + "_pressed.png";

            BufferedImage normalImg = ImageCache.getImage(normal);
            if (normalImg == null) {
                throw new IOException(MessageFormat.format(Messages.getString("style.key.file.notfound"), normal));
            }

            BufferedImage pressedImg = ImageCache.getImage(pressed);
            if (pressedImg == null) {
                throw new IOException(MessageFormat.format(Messages.getString("style.key.file.notfound"), pressed));
            }

            BufferedImage rolloverImage = null;
            String symbol = key.getAttribute("symbol");
            // The symbol image is optional and is passed on as the rollover image, but if a symbol
            // is named its image must be cached.
            if (symbol.length() > 0) {
                rolloverImage = ImageCache.getImage(symbol + ".png");
                if (rolloverImage == null) {
                    throw new IOException(MessageFormat.format(Messages.getString("style.symbol.error"), symbol + ".png"));
                }
            }

            // ref must name a key in the keymap this style uses.
            StyleElement theKey = theme.getKey(key.getAttribute("ref"), keymapName);
            if (theKey == null) {
                throw new IOException(MessageFormat.format(Messages.getString("style.unknown.keyref"),
                        key.getAttribute("ref")));
            }

            // Images are keyed by element, so two entries with the same ref keep only the later
            // one.
            style.addKeyImage(theKey, new Point(keyx, keyy), normalImg, pressedImg, rolloverImage);
        }
    }

    private void addDisplays(Element entry, Style style) {
        Point globalRegionOffset = new Point();
        NodeList regions = entry.getElementsByTagName("display");
        for (int cnt = 0, len = regions.getLength(); cnt < len; cnt++) {
            Element region = (Element) regions.item(cnt);
            globalRegionOffset.y = globalRegionOffset.x = 0;
            applyPanelOffset(region, globalRegionOffset);

            int px = Integer.parseInt(region.getAttribute("x")) + globalRegionOffset.x;
            int py = Integer.parseInt(region.getAttribute("y")) + globalRegionOffset.y;
            int sx = Integer.parseInt(region.getAttribute("w"));
            int sy = Integer.parseInt(region.getAttribute("h"));
            // touch="rotated" also makes the region touchable, "on" makes it touchable only, and
            // any other value, including none, makes it neither; case is ignored.
            boolean rotation = region.getAttribute("touch").equalsIgnoreCase("rotated");
            boolean touchable = rotation || region.getAttribute("touch").equalsIgnoreCase("on");

            style.addRegion(region.getAttribute("id"), new Point(px, py), new Dimension(sx, sy), touchable, rotation);
        }
    }

    /**
     * Adds the x and y of each enclosing panel, walking up until a parent is not a panel: a key at
     * x 5 in a panel at x 10 inside a panel at x 100 ends up at x 115.
     */
    private void applyPanelOffset(Element key, Point accum) {
        Node parent = key.getParentNode();
        if (parent != null && parent.getNodeName() != null && parent.getNodeName().equalsIgnoreCase("panel")) {
            Element panel = (Element) parent;
            accum.translate(Integer.parseInt(panel.getAttribute("x")),
                    Integer.parseInt(panel.getAttribute("y")));
            applyPanelOffset(panel, accum);
        }
    }

    /**
     * Looks the name up in props and reads the value as hex when it starts with "0x", otherwise as
     * decimal, so "0x1B" and "27" both give 27. A name that is not listed throws IOException, and
     * a malformed number throws NumberFormatException.
     */
    private static int parseKeyCode(String name, Properties props) throws IOException {
        String spec = props.getProperty(name);
        if (spec == null) {
            throw new IOException(MessageFormat.format(Messages.getString("style.unknown.keyname"), name));
        }
        return spec.startsWith("0x") ? Integer.parseInt(spec.substring(2), 16) : Integer.parseInt(spec);
    }
}
