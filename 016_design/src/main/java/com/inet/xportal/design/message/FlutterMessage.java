/*
 * Holds an application name plus remove and widget flags as an immutable, serializable value. The
 * constructor takes remove before widget.
 */
package com.inet.xportal.design.message;

import java.io.Serializable;

public class FlutterMessage implements Serializable {
	private static final long serialVersionUID = 2463622975768711883L;
	private final boolean widget;
	private final boolean remove;
	private final String application;
	public FlutterMessage(String application, boolean remove, boolean widget) {
		this.application = application;
		this.widget = widget;
		this.remove = remove;
	}
	public boolean isWidget() {
		return widget;
	}
	public boolean isRemove() {
		return remove;
	}
	public String getApplication() {
		return application;
	}
}
