/*
 * An empty package-private final class with no fields or methods.
 */
package com.syrolia.rsf.client.registry;

final class RegistryHelper
{
}
