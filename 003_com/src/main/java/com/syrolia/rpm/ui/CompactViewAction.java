/*
 * Toggles the main frame between compact and normal views. It saves the bounds under the mode
 * being left, closes the tool window, switches the view and then persists the new compact flag.
 */
package com.syrolia.rpm.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.syrolia.rpm.model.Messages;
import com.syrolia.rpm.model.SystemUtil;

/**
 * Compact view action.
 *
 */
final class CompactViewAction extends AbstractAction {
    
    private MainFrame frame;
    
    CompactViewAction(MainFrame frame) {
        super(Messages.getString("menu.view.compact"));
        this.frame = frame;
    }
    
    public final void actionPerformed(ActionEvent e) {
        SystemUtil.saveBounds(this.frame.compact, this.frame.getBounds());
        this.frame.toolWindow.close();
        
        if (this.frame.compact) {
            this.frame.showNormalView();
        } else {
            this.frame.showCompactView();
        }
        
        SystemUtil.saveCompactMode(this.frame.compact);
    }
}
