package com.inet.xportal.camel.data;

/**
 * A status entry of a package.
 * No field of it is read or written in the code; the bridge's fields are not shown there.
 */
public class StatusPackage {
}
