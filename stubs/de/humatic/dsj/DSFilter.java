/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

public class DSFilter {
    public static class DSPin {
    }

    public DSPin getPin(int direction, int index) {
        throw DSJException.unavailable();
    }

    public DSPin[] getPins() {
        throw DSJException.unavailable();
    }

    public void connectDownstream(DSPin out, DSPin in, boolean intelligent) {
        throw DSJException.unavailable();
    }

    public void setParameter(String name, String value) {
        throw DSJException.unavailable();
    }
}
