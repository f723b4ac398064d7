/*
 * Declares a final class with no members, visible only inside this package.
 */
package com.syrolia.rpm.platform.directshow;

final class PlaybackUtil {
}
