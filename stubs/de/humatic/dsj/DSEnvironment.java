/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

public final class DSEnvironment {
    public static void unlockDLL(String licensee, long a, long b, long c) {
        throw DSJException.unavailable();
    }

    public static DSFilterInfo[] getFilters(int type) {
        throw DSJException.unavailable();
    }
}
