/*
 * Six transaction states; ordinal values follow this declared order, SUCCESS first.
 */
package com.inet.xportal.camel.data;

public enum TransactionType {

	SUCCESS, SENT, UNDELIVERED, FAIL, DENIED, QUEUE

}
