package com.inet.xportal.report;

import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Report Result Invoke
 *
 */
public interface ReportResultFactory {

    /**
     * Put report document info to mongo storage.
     *
     * @param document {@link ReportDocument}
     * @return report mongo uuid.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    String reportSave(ReportDocument document) throws WebOSBOException;

    /**
     * Update result report status.
     *
     * @param reportId report ID
     * @param status   report status
     * @throws WebOSBOException {@link WebOSBOException}
     */
    void reportStatus(String reportId, int status) throws WebOSBOException;

    /**
     * Report loading status.
     *
     * @param reportId report ID
     * @return report status {@link ReportDocument}
     */
    ReportDocument reportStatus(String reportId);

    /**
     * Update file report output.
     *
     * @param document {@link ReportDocument} document result
     * @param file     file report output
     * @param mimeType mime type
     * @throws WebOSBOException {@link WebOSBOException}
     */
    void reportStatus(ReportDocument document, File file, String mimeType) throws WebOSBOException;

    /**
     * Update file report output.
     *
     * @param document {@link ReportDocument} document result
     * @param io       file report output
     * @param mimeType mime type
     * @throws WebOSBOException {@link WebOSBOException}
     */
    void reportStatus(ReportDocument document, InputStream io, String mimeType) throws WebOSBOException;

    /**
     * Report output to file.
     *
     * @param reportId report ID
     * @param file     file output
     * @return {@link ReportDocument}
     * @throws WebOSBOException {@link WebOSBOException}
     */
    ReportDocument reportLoad(String reportId, File file) throws WebOSBOException;

    /**
     * Report output to OutputStream.
     *
     * @param reportId     report ID
     * @param outputStream outputStream stream
     * @return {@link ReportDocument}
     * @throws WebOSBOException {@link WebOSBOException}
     */
    ReportDocument reportLoad(String reportId, OutputStream outputStream) throws WebOSBOException;

}
