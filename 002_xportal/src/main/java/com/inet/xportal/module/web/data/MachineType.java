/*
 * The two roles a machine can be assigned.
 */
package com.inet.xportal.module.web.data;

public enum MachineType {
	DATABASE, APPLICATION
}
