package com.syrolia.rpm.ui;

import javax.swing.JFileChooser;

/**
 * A file chooser that does not use the native shell
 * folder view.
 */
final class PlainFileChooser extends JFileChooser {
    /**
     * The owner argument is not used.
     */
    PlainFileChooser(InstallDialog owner) {
    }

    @Override
    public final void updateUI() {
        // Set before super.updateUI so the new UI sees the property, on every look-and-feel
        // change.
        putClientProperty("FileChooser.useShellFolder",
                          Boolean.FALSE);

        super.updateUI();
    }
}
