/*
 * Empty package-private class with no members or behaviour.
 */
package com.syrolia.rpm.events.protocol;

final class ProtocolPlaceholder {}
