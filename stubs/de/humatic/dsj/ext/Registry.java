/* Stand-in for DirectShow for Java (dsj, a Windows-only native library that Maven Central does not serve): the
 * members RPM calls, so that the Windows branch compiles. DirectShow is not available here: every call that would
 * reach it throws DSJException. */
package de.humatic.dsj.ext;

import de.humatic.dsj.DSJException;

public final class Registry {
    public static String getSubKeyValue_String(int root, String key, String name) {
        throw new DSJException("The Windows registry is not available on " + System.getProperty("os.name"));
    }

    public static int isSubKeyAccessible(int root, String key, String name) {
        throw new DSJException("The Windows registry is not available on " + System.getProperty("os.name"));
    }
}
