/*
 * Client entry point that connects to a device's screen service, holds the decoded screens and
 * forwards option, file and install requests to the protocol. start opens the service connection,
 * MessageDispatcher then creates the session, and ProtocolBridge fills frames, width and height as
 * screens are reported. The screen getters other than getScreenSize need onOpen to have run first.
 */
package com.syrolia.rpm.screenaccess;

import com.syrolia.rpm.screenaccess.codec.FrameDecoder;
import com.syrolia.rpm.screenaccess.protocol.InstallProtocol;
import com.syrolia.rsf.client.ConnectionParams;
import com.syrolia.rsf.client.service.ServiceClient;
import com.syrolia.rsf.client.service.ServiceConfig;
import com.syrolia.rsf.core.Connection;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Main remote control client.
 */
public final class ScreenAccess {
    /**
     * Package-private fields are shared state written by MessageDispatcher and ProtocolBridge.
     */
    ScreenEngine engine;
    InstallProtocol protocol;
    ServiceClient connection;
    Connection session;
    FrameDecoder[] frames;
    
    private ServiceConfig config;
    int width;
    int height;
    
    public ScreenAccess(ScreenEngine engine) {
        this.engine = engine;
        // The protocol and its bridge are created once here and kept across start calls.
        protocol = new InstallProtocol(new ProtocolBridge(this));
    }
    
    /**
     * Each call replaces config and connection; the session is built later, when event type 3
     * arrives.
     */
    public final void start(ConnectionParams params, int deviceId) throws IOException {
        this.config = new ServiceConfig(params);
        config.deviceId = deviceId;
        config.name = "ScreenAccess";
        connection = new ServiceClient();
        connection.addListener(new MessageDispatcher(this));
        connection.connect(config);
    }
    
    /**
     * Either part may still be null if start failed or no session opened, so each is closed only
     * if present.
     */
    public final void stop() {
        if (session != null) {
            session.disconnect();
        }
        if (connection != null) {
            connection.close();
        }
    }
    
    /**
     * Throws NullPointerException until onOpen has allocated frames.
     */
    public final int getScreenCount() {
        return frames.length;
    }
    
    public final Dimension getScreenSize() {
        return new Dimension(width, height);
    }
    
    /**
     * Index must be below getScreenCount; before any frame decodes this returns a 1×1 image.
     */
    public final BufferedImage getScreen(int index) {
        return frames[index].image();
    }
    
    public final Dimension getFrameSize(int index) {
        return frames[index].size();
    }
    
    public final void setQuality(int quality, boolean flag) {
        protocol.sendQuality(quality, flag);
    }
    
    public final void setIntOption(int code, int value) {
        protocol.sendValue(code, value);
    }
    
    public final void setPointOption(int code, Point value) {
        protocol.sendPoint(code, value);
    }
    
    public final void setBoolOption(int code, boolean value) {
        protocol.sendToggle(code, value);
    }
    
    public final void setStringOption(int code, String value) {
        protocol.sendPin(code, value);
    }
    
    public final void copyFile(String local, String remote) throws IOException {
        protocol.copyFile(local, remote);
    }
    
    public final void install(byte[] data, String name, ProgressListener listener) throws IOException {
        // Empty data is rejected before anything is sent.
        if (data.length > 0) {
            protocol.beginInstall(data, name, listener);
        } else {
            throw new IOException("Tried to install an empty file: " + name);
        }
    }
    
    public final void cancelInstall() {
        protocol.sendCancel();
    }
}
