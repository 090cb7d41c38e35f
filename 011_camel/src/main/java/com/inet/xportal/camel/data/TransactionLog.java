package com.inet.xportal.camel.data;

/**
 * One processing entry of a package, as the bridge reports and receives it.
 * No field of it is read or written in the code; the bridge's fields are not shown there.
 */
public class TransactionLog {
}
