package com.jallanor.imageexpo.http;

/**
 * Declares no members, so nothing in it can be called.
 */
final class HttpHelper {
}
