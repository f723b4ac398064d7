package com.syrolia.rsf.client.service;

import com.syrolia.rsf.client.ConnectionParams;

/**
 * Defines the parameters necessary for a service client instance to make a
 * connection to the server.
 *
 */
public final class ServiceConfig
{
    /**
     * By default the device id is 0 and the name is empty; the name is sent in the ConnectRequest.
     */
    public int deviceId = 0;
    public String name = "";
    public ConnectionParams client;

    public ServiceConfig()
    {
        this.client = new ConnectionParams();
    }

    public ServiceConfig(ConnectionParams params)
    {
        this.client = params;
    }
}
