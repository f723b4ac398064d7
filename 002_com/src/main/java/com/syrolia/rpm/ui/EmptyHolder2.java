/*
 * Declares an empty, package-private final class that has no fields, methods or behavior.
 */
package com.syrolia.rpm.ui;

final class EmptyHolder2 {
}
