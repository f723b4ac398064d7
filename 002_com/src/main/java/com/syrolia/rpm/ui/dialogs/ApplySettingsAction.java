/*
 * OK action for the options dialog: copies each control's value into Config, creating the chosen
 * work folder if it is missing, then accepts the dialog so that its host dismisses it.
 */
package com.syrolia.rpm.ui.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Messages;

final class ApplySettingsAction
extends AbstractAction {
    
    private OptionsDialog panel;
    
    ApplySettingsAction(OptionsDialog panel) {
        super(Messages.getString("action.ok"));
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent event) {
        File folder = new File(panel.folderField.getText());
        // mkdirs also creates missing parent folders; because the absolute path is stored, a
        // relative entry such as "work" resolves against the process's working directory.
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        
        Config.setWorkFolder(folder.getAbsolutePath());
        
        Config.setVideoCodec(
                panel.videoCodecBox.getSelectedItem().toString()
                );
        
        // The device boxes can be null; in that case the stored device setting is left unchanged.
        if (panel.videoDeviceBox != null) {
            Config.setVideoDevice(
                    panel.videoDeviceBox.getSelectedItem().toString()
                    );
        }
        
        if (panel.audioDeviceBox != null) {
            Config.setAudioDevice(
                    panel.audioDeviceBox.getSelectedItem().toString()
                    );
            
        }
        
        Config.setForceFullScreen(panel.fullscreenCheckBox.isSelected());
        
        Config.setShowOptionsOnStartup(panel.showCheckBox.isSelected());
        
        // Accepted only after every setting is written, so a caller woken by the dismissal sees
        // the new configuration.
        panel.accept();
    }

}
