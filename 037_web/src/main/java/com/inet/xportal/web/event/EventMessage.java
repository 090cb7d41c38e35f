package com.inet.xportal.web.event;

import java.io.Serializable;

/**
 * This interface is an event message, usage publisher
 *
 */
public interface EventMessage extends Serializable
{

}
