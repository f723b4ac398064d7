/*
 * Filters the install dialog's file chooser by the platform the owner's model reports. Both
 * methods test the platforms in the same order, so a model matching several platforms gets a
 * matching filter and description.
 */
package com.syrolia.rpm.ui;

import com.syrolia.rpm.model.Messages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class InstallFileFilter extends FileFilter {
	private InstallDialog owner;

	InstallFileFilter(InstallDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean accept(File f) {
		// Directories always pass so the user can browse into them.
		if (f.isDirectory())
			return true;

		// Lower-casing makes the suffix test case-insensitive, so "APP.SIS" matches ".sis".
		String filename = f.getName().toLowerCase();

		if (this.owner.owner.model.isKnown("symbian")) {
			return filename.endsWith(".sis") ||
				filename.endsWith(".sisx") ||
				filename.endsWith(".jar") ||
				filename.endsWith(".wgz");
			
		} else if (this.owner.owner.model.isKnown("windows mobile")) {
			return filename.endsWith(".cab");

		} else if (this.owner.owner.model.isKnown("maemo")) {
			return filename.endsWith(".deb");
        }

		// With no recognised platform, every file is accepted.
		return true;
	}

	@Override
	public final String getDescription() {
		if (this.owner.owner.model.isKnown("symbian"))
			return Messages.getString("install.suffix.symbian");
		else if (this.owner.owner.model.isKnown("windows mobile"))
			return Messages.getString("install.suffix.windows");
		else if (this.owner.owner.model.isKnown("maemo"))
			return Messages.getString("install.suffix.maemo");

		return Messages.getString("install.suffix");
	}
}
