/*
 * Declares no fields or methods, so its instances differ only by their type.
 */
package com.inet.xportal.web.data;

public class FileStreamSignal
{
}
