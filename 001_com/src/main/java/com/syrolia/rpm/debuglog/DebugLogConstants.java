/*
 * Declares an empty package-private final class with no members.
 */
package com.syrolia.rpm.debuglog;

final class DebugLogConstants {
}
