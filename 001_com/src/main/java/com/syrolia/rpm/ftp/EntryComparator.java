package com.syrolia.rpm.ftp;

import java.text.Collator;
import java.util.Comparator;

/**
 * Folders before files, then by absolute path; a parent row sorts before its children because its
 * path is their prefix.
 */
public final class EntryComparator implements Comparator<RemoteEntry> {

    /**
     * Uses the default locale's collator, so paths sort by its rules rather than by char codes.
     */
    private Collator collator = Collator.getInstance();

    public final int compare(RemoteEntry first, RemoteEntry second) {
        // Rows of the same kind fall through to the path comparison.
        if (first.isDirectory() && !second.isDirectory()) {
            return -1;
        } else if (!first.isDirectory() && second.isDirectory()) {
            return 1;
        }
        return collator.compare(first.getAbsolutePath(), second.getAbsolutePath());
    }
}
