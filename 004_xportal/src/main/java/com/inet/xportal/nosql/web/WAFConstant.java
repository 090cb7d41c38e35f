package com.inet.xportal.nosql.web;

/**
 * Constants are using for web firewall
 */
public interface WAFConstant{
    String DDOS_NAME = "DDOS";
    String PATTERN_NAME = "PATTERN";
}
