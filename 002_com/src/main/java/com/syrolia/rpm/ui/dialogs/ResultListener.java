package com.syrolia.rpm.ui.dialogs;

/**
 * Callback through which DialogHost reports true for accept and false for reject.
 */
public interface ResultListener {

    public void onResult(boolean result);
    
}
