package com.inet.xportal.ooo;

/**
 * Constants for magic cloud ooo
 */
public interface OooConstants {

    /**
     * Values for the data queue's type field; convertUpdate moves an entry from PDF to HTML5.
     */
    String HTML5 = "HTML5";
    String PDF = "PDF";
    String ODF = "ODF";

}
