/*
 * Contract for a consumer that accepts a delivered value of type T.
 */
package com.inet.xportal.web.event;

public interface EventProvider<T>
{
    void delivery(T e);
}
