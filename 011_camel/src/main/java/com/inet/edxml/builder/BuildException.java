package com.inet.edxml.builder;

/**
 * An ed.xml message could not be built.
 */
public class BuildException extends Exception {

    private static final long serialVersionUID = 1L;

    public BuildException(String message, Throwable cause) {
        super(message, cause);
    }
}
