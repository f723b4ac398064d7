/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

import java.awt.Graphics2D;

public class JavaSourceFilter extends DSFilter {
    public void setJavaImage() {
        throw DSJException.unavailable();
    }

    public Graphics2D getDrawingSurface() {
        throw DSJException.unavailable();
    }
}
