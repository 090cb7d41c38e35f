/*
 * Gives the two states a machine can report; VMMachine stores their names as text.
 */
package com.inet.xportal.module.web.data;

public enum MachineStatus {
    RUNNING,
    STOPPED
}
