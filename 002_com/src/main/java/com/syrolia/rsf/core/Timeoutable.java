/*
 * Callback run on a TimeoutThread once a scheduled delay elapses without being cancelled.
 */
package com.syrolia.rsf.core;

public interface Timeoutable {
    void onTimeout();
}
