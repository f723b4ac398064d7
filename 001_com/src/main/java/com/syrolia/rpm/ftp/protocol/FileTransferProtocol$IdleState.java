/*
 * Marker state; operations begin only while the protocol is in it.
 */
package com.syrolia.rpm.ftp.protocol;

import com.syrolia.rsf.core.ProtocolState;

class FileTransferProtocol$IdleState extends ProtocolState {

    FileTransferProtocol$IdleState(FileTransferProtocol protocol) {
    }
}
