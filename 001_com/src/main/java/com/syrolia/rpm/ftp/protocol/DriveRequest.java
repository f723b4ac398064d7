package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rpm.ftp.DiskSpace;
import com.syrolia.rsf.client.service.Pdu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serves both ways: the request carries a drive letter, and the reply carries total and free
 * space.
 */
public class DriveRequest extends Pdu {

    private DiskSpace driveInfo;

    @Override
    public final int getProtocolId() {
        return 1179208773;
    }

    @Override
    public final int getPduId() {
        return 1179796805;
    }

    /**
     * Sets the drive letter/identifier
     *
     * @param letter drive letter
     */
    public final void setDriveLetter(char letter) {
        // Reuses the existing drive info, if any, so the space values already read are kept.
        if (null == driveInfo) {
            driveInfo = new DiskSpace(letter);
        } else {
            driveInfo.setLetter(letter);
        }
    }

    /**
     * Return the set letter/identifier with
     * Total and free space in bytes.
     *
     * @return the drive information
     */
    public final DiskSpace getDriveInfo() {
        return driveInfo;
    }

    /**
     * Deserialize this object
     *
     * @param in To read the data from
     * @exception java.io.IOException throws it on unsuccessful read.
     */
    @Override
    public final void readBody(DataInputStream in) throws IOException {
        // The reply holds no letter, so getDriveInfo() in the protocol sets the letter again after
        // reading.
        driveInfo = new DiskSpace();
        driveInfo.setTotalSpace(in.readLong());
        driveInfo.setFreeSpace(in.readLong());
    }

    @Override
    public final void writeBody(DataOutputStream out) throws IOException {
        assert driveInfo != null : "Drive info letter/identifier is null ";
        // writeByte keeps only the low 8 bits of the char.
        out.writeByte(driveInfo.getLetter());
    }
}
