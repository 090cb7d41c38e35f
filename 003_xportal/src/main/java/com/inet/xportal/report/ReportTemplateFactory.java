/*
 * Declares the contract for report templates: turning template data and a data folder into a
 * BaseTemplate for an output type, and storing template records with file content. Records are
 * found by id and site or by site, application, module, type and name, and are removed singly or
 * by application or module.
 */
package com.inet.xportal.report;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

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

    // Template store operations (implemented by ReportTemplateAbstraction).
    void add(File file, ReportTemplate data);

    /**
     * Like the File variant, this add returns nothing and declares no checked exception, unlike
     * the add overloads that take a mime type.
     */
    void add(InputStream input, ReportTemplate data);

    void deleteDocument(ReportTemplate data);

    String add(ReportTemplate data, File file, String mimetype) throws WebOSBOException;

    String add(ReportTemplate data, InputStream input, String mimetype) throws WebOSBOException;

    /**
     * Picks the template by id within the site; the next overload takes the record itself.
     */
    ReportTemplate update(String id, String site, String description, File data, String mimetype, String label) throws WebOSBOException;

    ReportTemplate update(ReportTemplate data, String site, String description, File file, String mimetype, String label) throws WebOSBOException;

    ReportTemplate load(String id, String site) throws WebOSBOException;

    /**
     * Finds a template by its naming fields and writes its content to dest; loadByApplication
     * takes the same fields with no destination.
     */
    ReportTemplate load(String site, String app, String module, String type, String name, File dest) throws WebOSBOException;

    ReportTemplate load(ReportTemplate data, File dest) throws WebOSBOException;

    ReportTemplate load(ReportTemplate data, OutputStream stream) throws WebOSBOException;

    void remove(String id, String site) throws WebOSBOException;

    void removeByApplication(String site, String application) throws WebOSBOException;

    /**
     * Narrows removeByApplication to one module.
     */
    void removeByModule(String site, String application, String module) throws WebOSBOException;

    void remove(SearchDTO<ReportTemplate> data) throws WebOSBOException;

    void remove(ReportTemplate data) throws WebOSBOException;

    SearchDTO<ReportTemplate> query(String site, String application, String type) throws WebOSBOException;

    ReportTemplate loadByApplication(String site, String application, String module, String type, String name) throws WebOSBOException;
}
