/*
 * The four commands an action queue entry can carry; ActionQueue stores DEPLOY's name by default.
 */
package com.inet.xportal.module.web.data;

public enum ActionStatus {
	REMOVE,
	START,
	STOP,
	DEPLOY
}
