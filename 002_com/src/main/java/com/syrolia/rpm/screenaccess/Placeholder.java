/*
 * Empty package-private class that declares no fields or methods.
 */
package com.syrolia.rpm.screenaccess;

final class Placeholder {
}
