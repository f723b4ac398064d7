/*
 * Declares an empty package-private final class with no members at all.
 */
package com.syrolia.rsf.server;

final class ServerConstants {
}
