/*
 * Package-private final class that declares no fields, constants or methods.
 */
package com.syrolia.rsf.client.service;

final class ServiceUtil
{
}
