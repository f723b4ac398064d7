/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

public class DSJException extends RuntimeException {
    public DSJException(String message) {
        super(message);
    }

    static DSJException unavailable() {
        return new DSJException("DirectShow is not available on " + System.getProperty("os.name"));
    }
}
