/*
 * The five kinds of resource command that a queue entry can name.
 */
package com.inet.xportal.module.web.data;

public enum CommandQueueType {
	BIND_RESOURCE, RELEASE_RESOURCE1, REQUEST_RESOURCE, PUBLISH_RESOURCE, UNPUBLISH_RESOURCE
}
