package com.inet.xportal.camel.model;

/**
 * An address entry of the bridge directory.
 * No field of it is read or written in the code; the bridge's fields are not shown there.
 */
public class BridgeAddress {
}
