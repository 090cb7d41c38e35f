package com.inet.edxml.header;

/**
 * Header of an ed.xml status message.
 */
public class StatusHeader {
}
