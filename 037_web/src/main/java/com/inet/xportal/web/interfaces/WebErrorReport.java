package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.data.ViolationDTO;

import java.util.List;

/**
 * Carries validation violations under a fixed type tag.
 */
public class WebErrorReport {

    /** The errors. */
    private final List<ViolationDTO> errors;

    private final String type;

    /**
     * Instantiates a new error report.
     *
     * @param errors
     *            the errors
     */
    public WebErrorReport(List<ViolationDTO> errors) {
        super();
        // The list is stored as given, not copied, so later changes to it show through. Type is
        // always "ERROR".
        this.errors = errors;
        this.type = "ERROR";
    }

    /**
     * Gets the errors.
     *
     * @return the errors
     */
    public List<ViolationDTO> getErrors() {
        return errors;
    }

    public String getType() {
        return this.type;
    }
}
