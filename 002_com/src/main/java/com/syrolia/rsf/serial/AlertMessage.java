package com.syrolia.rsf.serial;

/**
 * Server to service client: a notice with "Type" (Warn, Error) and "Message". Read by the client as
 * the KeyValueResponse it is.
 */
public class AlertMessage extends KeyValueResponse {
}
