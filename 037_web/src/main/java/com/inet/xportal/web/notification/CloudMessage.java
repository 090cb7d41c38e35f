/*
 * An empty notification class with no fields or methods.
 */
package com.inet.xportal.web.notification;

public class CloudMessage {

}
