package com.inet.xportal.report;

import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;

/**
 * Report Template Factory invoke.
 *
 */
public interface ReportTemplateFactory {

    /**
     * Build template builder object.
     *
     * @param outputType output type
     * @param data       template data
     * @param folder     data folder
     * @return {@link BaseTemplate}
     * @throws WebOSBOException {@link WebOSBOException}
     */
    BaseTemplate load(String outputType, String data, File folder) throws WebOSBOException;

}
