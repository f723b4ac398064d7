/*
 * Gives every session callback an empty body, so a subclass overrides only the events it handles.
 * Listeners such as KeyEventListener call these methods on the session's current state.
 */
package com.syrolia.rpm.model;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Map;

import com.syrolia.rsf.client.registry.Device;
import com.syrolia.rsf.client.registry.Product;

public class DefaultState {

    public void onEnter() { }

    public void onConnect(Device device, Product product) { }

    public void onUpdate(Device device, Product product) { }

    @SuppressWarnings("rawtypes")
	public void onKeyMap(int channel, Map keyMap) { }

    public void onStart() { }

    public void onStop() { }

    public void onFrame(int channel, BufferedImage frame, Dimension size) { }

    public void onFrameSize(int channel, Dimension size) { }

    public void onMessage(String command, String data) { }

    public void onInput(int channel, int code, int value) { }

    public void onInputRelease(int channel, int code, int value) { }

}
