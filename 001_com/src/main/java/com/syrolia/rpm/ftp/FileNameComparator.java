/*
 * Orders File objects with directories before plain files, and files of the same kind by locale
 * collation of their absolute paths.
 */
package com.syrolia.rpm.ftp;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {

	public final int compare(Object firstObj, Object secondObj) {
		File first = (File) firstObj;
		File second = (File) secondObj;
		if (first.isDirectory() && !second.isDirectory()) {
			return -1;
		} else if (!first.isDirectory() && second.isDirectory()) {
			return 1;
		} else {
			// Collator.getInstance uses the default locale, so the order follows that locale's
			// rules rather than raw character codes.
			Collator col = Collator.getInstance();
			return col.compare(first.getAbsolutePath(), second.getAbsolutePath());
		}
	}
}
