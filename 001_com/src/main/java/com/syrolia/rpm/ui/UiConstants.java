/*
 * Declares no members; an empty, package-private final class.
 */
package com.syrolia.rpm.ui;

final class UiConstants {
}
