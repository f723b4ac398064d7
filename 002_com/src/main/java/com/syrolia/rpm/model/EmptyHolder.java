package com.syrolia.rpm.model;

/**
 * Declares an empty package-private final class with no members.
 */
final class EmptyHolder {
}
