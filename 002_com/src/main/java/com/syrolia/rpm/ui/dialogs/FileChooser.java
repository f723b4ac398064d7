package com.syrolia.rpm.ui.dialogs;

import javax.swing.JFileChooser;

final class FileChooser 
extends JFileChooser {

    FileChooser(BrowseAction browseAction) {
        super();
    }

    /**
     * The property is set before super.updateUI() so the UI delegate reads it while being
     * installed. updateUI also runs from the superclass constructor.
     */
    @Override
    public final void updateUI() {
        // Turn off shell folder integration before the UI is installed.
        putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
        super.updateUI();
    }

}
