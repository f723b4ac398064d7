/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;

public class DSCapture {
    public DSCapture(int flags, DSFilterInfo video, boolean audio, DSFilterInfo audioInfo,
            PropertyChangeListener listener) {
        throw DSJException.unavailable();
    }

    public BufferedImage getImage() {
        throw DSJException.unavailable();
    }

    public void dispose() {
        throw DSJException.unavailable();
    }
}
