/*
 * Empty package-private class with no members or behaviour.
 */
package com.syrolia.rpm.httpapi;

final class HttpPlaceholder {}
