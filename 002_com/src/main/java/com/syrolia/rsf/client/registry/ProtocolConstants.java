/*
 * An empty package-private class; only a PMD field-naming suppression is attached.
 */
package com.syrolia.rsf.client.registry;

@SuppressWarnings("PMD.FieldNamingConventions")
final class ProtocolConstants
{
}
