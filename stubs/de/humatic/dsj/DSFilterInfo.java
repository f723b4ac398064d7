/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj;

public class DSFilterInfo {
    private final String name;

    DSFilterInfo(String name) {
        this.name = name;
    }

    public static DSFilterInfo filterInfoForName(String name) {
        throw DSJException.unavailable();
    }

    public static DSFilterInfo doNotRender() {
        return new DSFilterInfo("");
    }

    public String getName() {
        return name;
    }
}
