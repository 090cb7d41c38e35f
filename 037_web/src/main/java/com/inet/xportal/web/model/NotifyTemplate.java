package com.inet.xportal.web.model;

import java.io.Serializable;

/**
 * A notification template of an application, as SimpleServiceContext.template returns it (none
 * by default).
 */
public class NotifyTemplate implements Serializable {

    private static final long serialVersionUID = 1L;
}
