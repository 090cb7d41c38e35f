package com.inet.xportal.report;

import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

/**
 * Report Service latest.
 * <ul>
 * <li>Report Template</li>
 * </ul>
 *
 */
public interface ReportService {

    /**
     * Single entry point for every report service. Failures surface as WebOSBOException.
     */
    Object invoke(Map<String, Object> params) throws WebOSBOException;

}
