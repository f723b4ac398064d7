/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.syrolia.rsf.server;

final class ServerMarker {
}
