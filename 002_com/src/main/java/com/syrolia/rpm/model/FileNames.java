package com.syrolia.rpm.model;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Functions for file names.
 */
public final class FileNames {

    /**
     * Ensures that the given file does not already exist,
     * and makes it unique by adding as suffix "_###".
     * If the file does not exist, returns it.
     * @param file The file to check.
     * @param prefix The file name used when file is a directory or has no extension.
     */
    public static File uniqueFile(File file, String prefix) {
        // A directory or a name without an extension is replaced by prefix inside it, so the
        // prefix should carry the extension.
        if (file.isDirectory() || extension(file).length() == 0) {
            file = new File(file, prefix);
        }

        // Missing parent folders are created so that listFiles below gets a folder to read.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            // A name already ending in _ and three or more digits gives back its stem, so
            // "a_004.png" numbers on from "a" rather than making "a_004_001.png".
            Pattern filePattern, pattern = Pattern.compile("(.*)_\\d{3,}\\..*");
            Matcher matcher = pattern.matcher(file.getName());
            if (matcher.matches()) {
                prefix = matcher.group(1);
            } else {
                String name = file.getName();
                int i = name.lastIndexOf(".");
                prefix = i != -1 ? name.substring(0, i) : name;
            }

            filePattern = Pattern.compile(Pattern.quote(prefix) + "_(\\d{3,})\\..*");
            // The next number is one above the highest existing suffix, not the first gap: with
            // a_001 and a_005 present, a_006 is made.
            int max = 0;
            File[] childFiles = file.getAbsoluteFile().getParentFile().listFiles();
            for (int i = 0; i < childFiles.length; i++) {
                File f = childFiles[i];
                matcher = filePattern.matcher(f.getName());
                if (matcher.matches()) {
                    int index = parseDigits(matcher.group(1));
                    max = Math.max(max, index);
                }
            }

            int index = max + 1;

            StringBuffer sb = new StringBuffer();
            sb.append("_");
            // Pads to at least three digits: 7 becomes _007 and 42 _042, while 1000 stays _1000.
            if (index < 10) {
                sb.append("00");
            } else if (index < 100) {
                sb.append("0");
            }

            sb.append(index);
            // The result is only unique when checked; a file made by another process before this
            // one writes can still clash.
            String fileName = prefix + sb.toString() + extension(file);
            file = new File(file.getParentFile(), fileName);
        }

        return file;
    }

    private static String extension(File file) {
        String name = file.getName();
        int i = name.lastIndexOf(".");
        return i != -1 ? name.substring(i) : "";
    }

    /**
     * Converts a string of digits to a number value.
     */
    private static int parseDigits(String digits) {
        // Leading zeros are skipped before parsing, and an all-zero string gives 0.
        for (int j = 0; j < digits.length(); j++) {
            char c = digits.charAt(j);
            if (c != '0') {
                return Integer.parseInt(digits.substring(j));
            }
        }

        return 0;
    }
}
