package com.inet.xportal.payment.data;

/**
 * An electronic check to pay by. No engine reads any of its details (each answers null), so it
 * carries none.
 */
public class ECheck {
}
