package com.syrolia.rpm.ui;

import javax.swing.JFileChooser;

/**
 * JFileChooser that does not use Windows shell folders.
 */
final class NoShellFileChooser extends JFileChooser {
    NoShellFileChooser(InstallDialog parent) {
	super();
    }

    @Override
    public final void updateUI() {
	// Set before super.updateUI() so the look and feel already sees the property while it builds
	// the chooser UI; setting it afterwards would not affect the delegate created here.
	putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
	super.updateUI();
    }
}
