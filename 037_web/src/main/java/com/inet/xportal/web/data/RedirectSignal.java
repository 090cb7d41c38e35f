/*
 * Declares no fields or methods, so only its type distinguishes an instance.
 */
package com.inet.xportal.web.data;

public class RedirectSignal {

}
