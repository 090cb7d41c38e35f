package com.inet.xportal.camel.data;

/**
 * Base of the package reports.
 * No field of it is read or written in the code; the bridge's fields are not shown there.
 */
public class ReportBase {
}
