/*
 * Declares an empty package-private class with no members.
 */
package com.syrolia.rpm.ftp.ui;

final class Placeholder
{
}
