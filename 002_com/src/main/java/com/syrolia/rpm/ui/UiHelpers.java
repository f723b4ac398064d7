/*
 * Declares an empty package-private holder class.
 */
package com.syrolia.rpm.ui;

final class UiHelpers {
}
