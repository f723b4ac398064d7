package com.syrolia.rpm.debuglog.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Data model used by the log name combo box at the top of the log window.
 * Maintains the 10 most recently used log names.
 */
public final class LogHistoryModel extends AbstractListModel implements ComboBoxModel {

    private List<String> history;
    private Object selected = "";
    /**
     * Ring index of the oldest entry, valid once the list holds 10 names.
     */
    private int nextSlot;

    public LogHistoryModel() {
        history = new ArrayList<String>();
        nextSlot = 0;//slot to be replaced with the next history entry
    }

    /**
     * Adds a new log entry to the history model. If the model
     * already contains the entry, it is ignored. If the history list
     * has less than 10 elements, the entry is appended, otherwise
     * the entry overwrites the oldest value in the list.
     */
    public void addEntry(String name) {
        if (!history.contains(name)) {
            if (history.size() < 10) {
                history.add(name);
            } else {
                history.set(nextSlot, name);
                // With 10 entries the slots are overwritten in order 0..9 and then wrap, so the
                // oldest entry is always replaced.
                nextSlot = nextSlot == 9 ? 0 : nextSlot + 1;//0 - 9 are the available slots
            }

            //no real indices, simply notify that all elements have changed
            fireContentsChanged(this, 0, 10);
        }
    }

    public Object getElementAt(int index) {
        return history.get(index);
    }

    public Object getSelectedItem() {
        return selected;
    }

    public int getSize() {
        return history.size();
    }

    public void setSelectedItem(Object item) {
        selected = item;
    }

    /**
     * Fills the history list from the given store.
     */
    public void loadFrom(ConfigStore windowState) {
        windowState.loadLines(history);
    }

    /**
     * Writes the history list to the given store.
     */
    public void saveTo(ConfigStore windowState) {
        windowState.saveLines(history);
    }
}
