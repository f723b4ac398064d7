package com.syrolia.rsf.client.service;

import com.syrolia.log.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the PDU registry and read function.
 *
 */
public final class PduRegistry
{
    private final List<Pdu> pdus = new ArrayList<>();
    
    public final void register(Pdu pdu)
    {
        this.pdus.add(pdu);
    }
    
    public final Pdu read(DataInputStream in) throws IOException
    {
        // Keep reading PDU headers from the stream until one matches a
        // registered PDU or the thread is interrupted.
        while (!Thread.currentThread().isInterrupted())
        {
            // Each header is two big-endian ints, read as the protocol ID and then the PDU ID.
            int protocolId = in.readInt();
            int pduId = in.readInt();
            
            for (Pdu pdu : this.pdus)
            {
                // If we've found a matching PDU then return a copy of the
                // registered PDU filled from the stream, otherwise we keep
                // searching for a protocol and pdu ID match.
                if (pdu.getProtocolId() == protocolId && pdu.getPduId() == pduId)
                {
                    // The registered instance is only a template, so the copy receives the data
                    // read from the stream.
                    Pdu copy = pdu.copy();
                    copy.read(in);
                    
                    return copy;
                }
            }
            
            // If we got this far then there was no registered PDU with the same
            // protocol ID and PDU ID so we'll just skip its payload and go
            // around again so that we can continue attempting to read.
            Log.severe("Unknown Protocol 0x" + Integer.toHexString(protocolId) + " and/or PDU 0x" + Integer.toHexString(pduId));
            in.skipBytes(in.readInt());
            Thread.yield();
        }
        
        // Will only ever return a PDU or throw an exception so if we get here
        // the thread was interrupted.
        throw new IOException("No valid PDU received");
    }
}
