package com.syrolia.rpm.ftp.protocol;

/**
 * Some operations can be cancelled by the user while in progress
 */
interface Cancellable {

    /**
     * Cancel the ongoing operation
     */
    void cancel();
}
