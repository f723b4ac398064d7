/*
 * Starts the window's controller in the initial UI state at construction.
 */
package com.syrolia.rpm.ui;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class MainFrame extends MainWindow {
    public MainFrame() throws IOException, SAXException {
        controller.setState(new UIStates$InitState(this));
	}
}
