/*
 * Empty package-private class with no members; it declares nothing usable.
 */
package com.jallanor.imageexpo.http;

final class HttpPlaceholder {
}
