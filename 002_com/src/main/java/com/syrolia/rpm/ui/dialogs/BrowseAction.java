/*
 * Folder picker for the options dialog: opens a directories-only chooser at the folder currently
 * typed in the work-folder field and, on approval, writes the chosen path back into that field.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import com.syrolia.rpm.model.ImageCache;

final class BrowseAction extends AbstractAction {
    
    private OptionsDialog panel;
    
    BrowseAction(OptionsDialog panel) {
        super();
        this.panel = panel;
        // The icon is stored under the custom key "IMAGE" rather than a standard Action key, and
        // the action has no name.
        putValue("IMAGE", ImageCache.getImage("folder_icon.png"));
    }

    public final void actionPerformed(ActionEvent event) {
        JFileChooser fc = new FileChooser(this);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setCurrentDirectory(new File(panel.folderField.getText()));
        int result = fc.showOpenDialog(panel);
        if (result == JFileChooser.APPROVE_OPTION) {
            // Only the text field changes here; Config is updated later by ApplySettingsAction.
            panel.folderField.setText(fc.getSelectedFile().toString());
        }
    }
    
}
