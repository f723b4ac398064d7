/*
 * Has no members; being final and package-private, it can be neither extended nor seen outside
 * this package.
 */
package com.syrolia.rpm.ftp.protocol;

final class ProtocolUtils {
}
