package com.syrolia.rpm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.TimeZone;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syrolia.rpm.ui.style.StyleElement;

/** The key events .xls written beside a video. */
class EventLogWriterTest {

    @TempDir
    Path dir;

    @Test
    void elapsedTimeIsShownAsMinutesAndSecondsInAnyTimeZone() throws Exception {
        // The default zone is swapped for one with a half-hour offset and restored in finally, so
        // elapsed time formatted through local time would not give 01:01.500.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // The constructor is reached by reflection and made accessible; only the name Select
            // is read back.
            Constructor<StyleElement> c = StyleElement.class.getDeclaredConstructor(String.class, String.class,
                    String.class, int.class, int.class, BufferedImage.class, String.class, Point.class);
            c.setAccessible(true);
            StyleElement key = c.newInstance("Select", "ENTER", "SELECT", 10, 5, null, "Select.png", new Point());
            String path = dir.resolve("StandInPhone.xls").toString();
            EventLogWriter log = new EventLogWriter(path);
            // 61500 ms is 1 min, 1 s and 500 ms, shown as "01:01.500".
            log.addEvent(3, 61500, key, new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB));
            log.save();
            try (FileInputStream in = new FileInputStream(path)) {
                HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
                // The first event lands in row 2, elapsed time in cell 0 and the key name in cell
                // 1.
                assertEquals("01:01.500", sheet.getRow(2).getCell(0).getStringCellValue());
                assertEquals("Select", sheet.getRow(2).getCell(1).getStringCellValue());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
