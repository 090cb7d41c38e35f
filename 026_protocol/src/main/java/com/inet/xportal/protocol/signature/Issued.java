/*
 * Issuer names that VGCAToolkit maps by name to their signing toolkits.
 */
package com.inet.xportal.protocol.signature;

public enum Issued
{
    BCY, VIETTEL
}
