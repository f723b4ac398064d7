/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

import java.beans.PropertyChangeListener;

public class DSGraph extends DSFilter {
    public static DSGraph createFilterGraph(int flags, PropertyChangeListener listener) {
        throw DSJException.unavailable();
    }

    public DSFilter addFilterToGraph(DSFilterInfo info) {
        throw DSJException.unavailable();
    }

    public JavaSourceFilter insertJavaSourceFilter(int width, int height, float fps, int flags) {
        throw DSJException.unavailable();
    }

    public void setupComplete() {
        throw DSJException.unavailable();
    }

    public void setRate(float rate) {
        throw DSJException.unavailable();
    }

    public long getTime() {
        throw DSJException.unavailable();
    }

    public void dispose() {
        throw DSJException.unavailable();
    }
}
