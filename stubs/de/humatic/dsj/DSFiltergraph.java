/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

import java.awt.Canvas;
import java.beans.PropertyChangeListener;

public class DSFiltergraph extends Canvas {
    public static DSFiltergraph createDSFiltergraph(String path, int flags, PropertyChangeListener listener) {
        throw DSJException.unavailable();
    }

    public void setRate(float rate) {
        throw DSJException.unavailable();
    }

    public void stop() {
        throw DSJException.unavailable();
    }

    public void dispose() {
        throw DSJException.unavailable();
    }
}
