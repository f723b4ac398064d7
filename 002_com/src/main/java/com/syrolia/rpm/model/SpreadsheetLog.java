package com.syrolia.rpm.model;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.syrolia.log.Log;
import com.syrolia.rpm.ui.style.StyleElement;

/**
 * Interaction log as an Excel spreadsheet.
 * Every ten rows a screen thumbnail is added in column 4.
 */
public final class SpreadsheetLog {

    private HSSFWorkbook workbook;
    private HSSFSheet sheet;
    private HSSFPatriarch drawing;
    private String filePath;
    private int rowIndex;

    private static final HSSFRichTextString pressedText = new HSSFRichTextString("Pressed");
    private static final HSSFRichTextString releasedText = new HSSFRichTextString("Released");

    /** Format of the time column.*/
    private static final DateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");

    /** Thumbnail will be 160 pixels high and widthxheight aspect ratio. */
    private BufferedImage scaledImage;
    /** Draws the thumbnails.*/
    private Graphics2D scaledGraphics;
    /**
     * Device size the cached thumbnail buffer was made for; a new size makes a new buffer.
     */
    private Dimension lastSize;

    /**
     * Constructs a new log.
     * @param path Path of the log file.
     */
    public SpreadsheetLog(String path) {
        workbook = new HSSFWorkbook();
        sheet = workbook.createSheet();
        drawing = sheet.createDrawingPatriarch();
        filePath = path;
    }

    /**
     * Saves the log to a file.
     */
    public final void save() {
        try {
            FileOutputStream output = new FileOutputStream(filePath);
            workbook.write(output);
            output.close();
        } catch (IOException e) {
            Log.severeWithCause("Log saving failed", e);
        }
    }

    /**
     * Adds a new row in the log from a simulated or real event.
     * @param type 3 for pressed, any other value for released.
     * @param when The time when the event happened, in milliseconds.
     * @param e The key with its name.
     * @param image The current screen image.
     */
    public final void addEntry(int type, int when, StyleElement e, BufferedImage image) {
        // Add a new row.
        HSSFRow row = sheet.createRow((short)rowIndex);

        // First column: the event time.
        HSSFCell cell = row.createCell((short)0, HSSFCell.CELL_TYPE_STRING);
        // The time is shown as minutes, seconds and milliseconds only, so values past an hour wrap
        // around.
        cell.setCellValue(new HSSFRichTextString(timeFormat.format(new Date(when))));

        // Second column: the key name, stored as a number when it is numeric.
        try {
            int keyCode = Integer.parseInt(e.name);
            cell = row.createCell((short)1, HSSFCell.CELL_TYPE_NUMERIC);
            cell.setCellValue(keyCode);
        } catch (NumberFormatException ex) {
            cell = row.createCell((short)1, HSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(new HSSFRichTextString(e.name));
        }

        // Third column: Pressed or Released.
        cell = row.createCell((short)2, HSSFCell.CELL_TYPE_STRING);
        // Only 3 counts as pressed; every other code is written as released.
        cell.setCellValue(type == 3 ? pressedText : releasedText);

        // Column 4: screen thumbnail, added every ten rows.
        if (rowIndex % 10 == 2) {
            final Dimension device = new Dimension(image.getWidth(), image.getHeight());
            // For a 480-pixel-high screen the scale is about 11.62, so a width of 320 gives an
            // anchor dx of about 380.
            final float k = 5576.85F;
            final float scale = k / device.height;
            int width = (int) (scale * device.width / 10000 * 1023);
            // The picture spans column 4 from this row through the next nine rows.
            HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, width, 0, (short) 4, rowIndex, (short) 4, rowIndex + 9);
            anchor.setAnchorType(2);
            drawing.createPicture(anchor, addThumbnail(image, device));
        }

        rowIndex++;
    }

    /**
     * Inserts a pause marker row.
     * @param p If true adds a pause. If false, nothing is done.
     */
    public final void addPause(boolean p) {
        if (p) {
            rowIndex++;
            // Leaves one blank row on each side of the marker, so each pause uses three rows.
            HSSFRow row = sheet.createRow((short)(rowIndex++));
            HSSFCell cell = row.createCell((short)1, HSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(new HSSFRichTextString("--- RECORDING PAUSED ---"));
            rowIndex++;
        }
    }

    /**
     * Resizes the image to a thumbnail, creates a PNG from it
     * and adds it to the log.
     * The new thumbnail will be thumbHeight pixels high,
     * via bilinear interpolation.
     * @param image Screen image.
     * @param device Current device resolution.
     */
    private int addThumbnail(BufferedImage image, Dimension device) {
        // The buffer and its graphics are rebuilt only when the size changes, and the buffer is
        // reused otherwise.
        if (lastSize == null || !lastSize.equals(device)) {
            lastSize = device;
            final int thumbHeight = 160;
            final float k = (float) (thumbHeight) / lastSize.height;
            // Keeps the aspect ratio: 320 by 480 gives a thumbnail of 106 by 160.
            final int thumbWidth = (int) (k * lastSize.width);
            scaledImage = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_RGB);
            scaledGraphics = scaledImage.createGraphics();
            scaledGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }
        scaledGraphics.drawImage(image, 0, 0, scaledImage.getWidth() - 1, scaledImage.getHeight() - 1, null);
        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        try {
            ImageIO.write(scaledImage, "png", arrayStream);
        } catch (IOException e) {
        }
        return workbook.addPicture(arrayStream.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);
    }
}
