/*
 * Read-only, transparent, borderless editor pane for HTML loaded from a URL or given as a string,
 * which opens activated hyperlinks through the platform's URL opener.
 */
package com.syrolia.rpm.ui;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import com.syrolia.rpm.platform.Platform;

public final class HtmlPane extends JEditorPane implements HyperlinkListener {

	public HtmlPane(URL url) throws IOException {
		super(url);
		configure();
	}

	public HtmlPane(String html) {
		configure();
		setContentType("text/html");
		setText(html);
	}

	private final void configure() {
		setBorder(null);
		setOpaque(false);
		setEditable(false);
		addHyperlinkListener(this);
		setCaretPosition(0);
	}

	public final void hyperlinkUpdate(HyperlinkEvent ev) {
		// open a URL with a regular system browser
		if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			Platform.openUrl(ev.getURL().toString());
		}
	}
}
