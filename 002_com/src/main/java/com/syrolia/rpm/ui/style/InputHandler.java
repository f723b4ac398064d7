/*
 * Turns mouse, keyboard and KeyButton events from the interactive panels into calls on one
 * StyleListener. Mouse events on a FramedImageView are forwarded as pointer codes with the point,
 * but only inside the view's active area. Key presses are mapped through the keymap Style to
 * StyleElements. Keys and buttons share pressTimes, which limits held elements to three and
 * stretches each press to about 125 ms. setListener and setKeymap must be called before events
 * arrive.
 */
package com.syrolia.rpm.ui.style;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles the mouse, keyboard and button input for the interactive panels.
 */
public final class InputHandler extends MouseAdapter implements KeyListener, MouseMotionListener, ChangeListener {

	private StyleListener listener;
	/**
	 * Maps each held element to the time it went down.
	 */
	private Map<StyleElement, Long> pressTimes = new HashMap<StyleElement, Long>(3);
	private Style keymap;

	public final void setListener(StyleListener listener) {
		this.listener = listener;
	}

	public final void setKeymap(Style keymap) {
		this.keymap = keymap;
	}

	@Override
	public final void mouseExited(MouseEvent event) {
	}

	@Override
	public final void mouseDragged(MouseEvent event) {
		Point point = event.getPoint();
		FramedImageView view = (FramedImageView)event.getSource();
		if (view.containsPoint(point)) {
			listener.onPointer(1, point);
		}
	}

	@Override
	public final void mouseMoved(MouseEvent event) {
		Point point = event.getPoint();
		FramedImageView view = (FramedImageView)event.getSource();
		if (view.containsPoint(point)) {
			Cursor cursor = view.getCursor();
			if (cursor.getType() != Cursor.HAND_CURSOR) {
				view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

		// The mouse is outside of the remote area
		} else {
			Cursor cursor = view.getCursor();
			if (cursor.getType() == Cursor.HAND_CURSOR) {
				view.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		Point point = event.getPoint();
		FramedImageView view = (FramedImageView)event.getSource();
		if (view.containsPoint(point)) {
			listener.onPointer(10, point);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		Point point = event.getPoint();
		FramedImageView view = (FramedImageView)event.getSource();
		if (view.containsPoint(point)) {
			listener.onPointer(11, point);
		}
	}

	public final void keyPressed(KeyEvent event) {
		// Digit keys with a modifier are ignored; any other key, or a digit with no modifier, is
		// looked up. For example Ctrl+5 is dropped, while 5 and Ctrl+A pass.
		if (event.getModifiers() == 0 || event.getKeyCode() < KeyEvent.VK_0 ||
			event.getKeyCode() > KeyEvent.VK_9) {

			StyleElement element = keymap.getKeyByPc(new Integer(event.getKeyCode()));
			if (element != null) {
				this.press(element, event.getWhen());
			}
		}
	}

	public final void keyReleased(KeyEvent event) {
		if (event.getModifiers() == 0 || event.getKeyCode() < KeyEvent.VK_0 ||
			event.getKeyCode() > KeyEvent.VK_9) {

			StyleElement element = keymap.getKeyByPc(new Integer(event.getKeyCode()));
			if (element != null) {
				this.release(element, event.getWhen());
			}
		}
	}

	public final void keyTyped(KeyEvent event) {
		char ch = event.getKeyChar();
		// Forwards printable characters from space to tilde and from U+00A1 to U+00FF, except the
		// digits 0 to 9.
		if ((ch >= ' ' && ch < '0') || (ch > '9' && ch <= '~') || (ch >= '\u00A1' && ch <= '\u00FF')) {
			this.listener.onEvent(ch);
		}
	}

	public final void stateChanged(ChangeEvent event) {
		KeyButton button = (KeyButton)event.getSource();
		// Every change that is not a press calls release, but release acts only on held elements,
		// so a rollover change alone does nothing.
		if (button.getModel().isPressed()) {
			press(button.getKey().element, System.currentTimeMillis());
		} else {
			this.release(button.getKey().element, System.currentTimeMillis());
		}
	}

	private void press(StyleElement key, long when) {
		Long time = pressTimes.get(key);
		// Repeated presses of a key already held are dropped here, as are new presses while three
		// elements are held.
		if (time == null && pressTimes.size() < 3) {
			this.pressTimes.put(key, new Long(when));
			this.listener.onKey(3, key);
		}
	}

	private void release(StyleElement key, long when) {
		Long time = pressTimes.get(key);
		if (time != null) {
			pressTimes.remove(key);
			// A press shorter than 125 ms is padded by sleeping on the calling thread. Held 40 ms
			// gives a pause of 85 and an 85 ms sleep; held 120 ms gives 5, which is under the 10
			// ms threshold, so there is no sleep.
			long pause = 125 - (when - time.longValue());
			if (pause > 10) {
				try {
					Thread.sleep(pause);
				} catch (InterruptedException ignore) {
				}
			}
			this.listener.onKey(4, key);
		}
	}
}
