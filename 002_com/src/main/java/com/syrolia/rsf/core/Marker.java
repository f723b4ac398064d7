/*
 * Empty package-private class with no fields or methods.
 */
package com.syrolia.rsf.core;

final class Marker {
}
