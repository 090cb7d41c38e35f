package com.inet.xportal.report.bo;

import com.inet.xportal.document.bo.AbstractionDocumentBO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.report.ReportResultFactory;
import com.inet.xportal.report.model.ReportDocument;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Result Output with Mongodb storage.<br>
 *
 */
public abstract class ReportResultAbstraction extends MagicContentBO<ReportDocument> implements ReportResultFactory,
        BeanInitiateInvoke {

    protected final static Logger logger = LoggerFactory.getLogger(ReportResultAbstraction.class);

    protected ReportResultAbstraction(MagicContentBF bf) {
        // All report records are kept in this collection. Every subclass shares it.
        super(bf, "icloudplatform-report-data");
    }

    /**
     * Every add, delete and load of file content goes through this bean.
     */
    protected abstract AbstractionDocumentBO getDocBO();

    protected final ObjectDocument docBuilder(ReportDocument input) {
        return input.docBuilder();
    }

    @Override
    public final void reportStatus(ReportDocument reportDocument, File file, String mimetype) throws WebOSBOException {
        if (reportDocument != null) {
            // status 2: report content is ready
            reportDocument.setStatus(2);
            update(reportDocument, file, mimetype);
        }
    }

    @Override
    public void reportStatus(ReportDocument reportDocument, InputStream io, String mimetype) throws WebOSBOException {
        if (reportDocument != null) {
            // Same ready value as the File overload. reportLoad only copies content when the
            // status is 2.
            reportDocument.setStatus(2);
            update(reportDocument, io, mimetype);
        }
    }

    @Override
    public void reportStatus(String reportID, int status) throws WebOSBOException {
        // Matches on reportID only, so every record with that ID is updated, whatever its site.
        update(reportID, status);
    }

    @Override
    public final ReportDocument reportStatus(String reportID) {
        // An empty site applies no site filter.
        return loadByReportID(reportID, "");
    }

    @Override
    public String reportSave(ReportDocument document) throws WebOSBOException {
        return add(document);
    }

    @Override
    public final ReportDocument reportLoad(String reportID, File file) throws WebOSBOException {
        ReportDocument document = loadByReportID(reportID, "");
        // Content is copied only when the status is 2. Otherwise the document is returned and the
        // output is left untouched, so callers must check the status.
        if (document != null && document.getStatus() == 2) {
            loadByReportID(document, file);
        }
        return document;
    }

    @Override
    public final ReportDocument reportLoad(String reportID, OutputStream io) throws WebOSBOException {
        ReportDocument document = loadByReportID(reportID, "");
        if (document != null && document.getStatus() == 2) {
            loadByReportID(document, io);
        }
        return document;
    }

    /**
     * Add file.
     *
     * @param file {@link File}
     * @param repo {@link ReportDocument}
     */
    public void add(File file, ReportDocument repo) throws WebOSBOException {
        // Errors are logged and thrown. If this fails, repo keeps its previous content IDs.
        try {
            ObjectDocument document = docBuilder(repo);
            repo.setDocumentID(getDocBO().add(file, document));
            // The GridFS UUID is read from the ObjectDocument after add, so it must come after the
            // add call.
            repo.setGridFsUUID(document.getGridfsUUID());
        } catch (Throwable tr) {
            logger.warn("Add file fail", tr);
            throw new WebOSBOException(tr);
        }
    }

    /**
     * Add file.
     *
     * @param file {@link InputStream}
     * @param repo {@link ReportDocument}
     */
    public void add(InputStream file, ReportDocument repo) throws WebOSBOException {
        try {
            ObjectDocument document = docBuilder(repo);
            repo.setDocumentID(getDocBO().add(file, 0, document));
            repo.setGridFsUUID(document.getGridfsUUID());
        } catch (Throwable tr) {
            logger.warn("Add file fail", tr);
            throw new WebOSBOException(tr);
        }
    }

    /**
     * Remove report.
     *
     * @param repo {@link ReportDocument}
     */
    public void deleteDocument(ReportDocument repo) {
        try {
            // A document ID takes precedence. Removing by ID clears both fields. A bare GridFS
            // UUID means the file alone is deleted. Failures are only logged, and the fields keep
            // their values.
            if (StringUtils.hasLength(repo.getDocumentID())) {
                getDocBO().remove(repo.getDocumentID());
                repo.setDocumentID("");
                repo.setGridFsUUID("");
            } else if (StringUtils.hasLength(repo.getGridFsUUID())) {
                getDocBO().deleteFile(docBuilder(repo));
                repo.setGridFsUUID("");
            }
        } catch (Throwable tr) {
            logger.warn("Report removed fail.", tr);
        }
    }

    /**
     * Add report.
     *
     * @param repo {@link ReportDocument}
     * @param file {@link File}
     * @param mimetype mime type
     * @return report uuid
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public String add(ReportDocument repo, File file, String mimetype) throws WebOSBOException {
        logger.debug("Report adding: {}", repo.getReportID());
        // If a record with this reportID already has content, its uuid is returned and the new
        // file is not stored.
        ReportDocument old = loadByReportID(repo.getReportID(), repo.getSite());
        if (old != null && StringUtils.hasLength(old.getGridFsUUID())) {
            return old.getUuid();
        }
        repo.setMimetype(mimetype);
        logger.debug("File {} saving..", mimetype);
        add(file, repo);
        // With no prior record the new record is inserted. Otherwise status, parameter, template,
        // mimetype and content IDs are copied onto the existing record, which keeps its uuid.
        if (old == null) {
            return super.add(repo);
        } else {
            old.setStatus(repo.getStatus());
            old.setParameter(repo.getParameter());
            old.setTemplateID(repo.getTemplateID());
            old.setMimetype(mimetype);
            old.setDocumentID(repo.getDocumentID());
            old.setGridFsUUID(repo.getGridFsUUID());
            super.update(old.getUuid(), old);
            return old.getUuid();
        }
    }

    /**
     * Update report.
     *
     * @param reportID Report id load different file download.
     * @param site Report owner site.
     * @param file Report file.
     * @param mimetype mime type
     * @return If have value return else null
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public ReportDocument update(String reportID, String site, File file, String mimetype) throws WebOSBOException {
        // Returns null and stores nothing when no record matches reportID and site.
        ReportDocument old = loadByReportID(reportID, site);
        logger.debug("Load {} report: {}", reportID, old);
        if (old != null) {
            deleteDocument(old);
            logger.debug("Save file content: {}", old.getReportName());
            add(file, old);
            super.update(old.getUuid(), old);
        }
        return old;
    }

    /**
     * Update report.
     *
     * @param repo {@link ReportDocument}
     * @param file Report file.
     * @param mimetype mime type
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public void update(ReportDocument repo, File file, String mimetype) throws WebOSBOException {
        if (repo != null) {
            logger.debug("remove old report content (if any): {}", repo.getGridFsUUID());
            // Old content is removed before the new content is added. If adding then fails, the
            // error is thrown and the record is not saved.
            deleteDocument(repo);
            repo.setMimetype(mimetype);
            logger.debug("Save file content: {}", repo.getReportName());
            add(file, repo);
            super.update(repo.getUuid(), repo);
        }
    }

    /**
     * Update report.
     *
     * @param repo {@link ReportDocument}
     * @param file Report file.
     * @param mimetype mime type
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public void update(ReportDocument repo, InputStream file, String mimetype) throws WebOSBOException {
        if (repo != null) {
            logger.debug("remove old report content (if any): {}", repo.getGridFsUUID());
            // Same order as the File overload: delete, add, then persist the record.
            deleteDocument(repo);
            repo.setMimetype(mimetype);
            logger.debug("Save file content: {}", repo.getReportName());
            add(file, repo);
            super.update(repo.getUuid(), repo);
        }
    }

    /**
     * Update report status. You can deside report can download content or not.
     *
     * @param reportID Report id
     * @param status Report status
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public void update(String reportID, int status) throws WebOSBOException {
        // No site filter, so the new status applies to every site's record with this reportID.
        Query query = (Query) new QueryImpl().field("reportID").equal(reportID);
        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("status", Integer.valueOf(status));
        super.update(update, (QueryImpl) query);
    }

    /**
     * Remove report by {@link ReportDocument#getReportID()}.
     *
     * @param reportID Report id
     * @param site Report owner site.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public void removeByReportID(String reportID, String site) throws WebOSBOException {
        // Does nothing when no record matches, because the overload ignores null.
        removeByReportID(loadByReportID(reportID, site));
    }

    /**
     * Remove report by {@link ReportDocument#getReportID()}.
     *
     * @param repo {@link ReportDocument}.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public void removeByReportID(ReportDocument repo) throws WebOSBOException {
        if (repo != null) {
            // deleteDocument never throws, so the record is removed even if content removal
            // failed.
            deleteDocument(repo);
            super.remove(repo.getUuid());
        }
    }

    /**
     * Load report using by {@link ReportDocument#getReportID()}.
     *
     * @param reportID Report uuid to be determined.
     * @param site Report owner site.
     * @return If have value return else null.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public ReportDocument loadByReportID(String reportID, String site) throws WebOSBOException {
        // A null or empty reportID returns null without querying.
        if (!StringUtils.hasLength(reportID)) {
            return null;
        }
        Query query = (Query) new QueryImpl().field("reportID").equal(reportID);
        // With site "a", records whose site is "a" or that have no site field match. Records with
        // site "b" do not.
        if (StringUtils.hasLength(site)) {
            // match reports of this site or reports without any site
            query.and(query.or(query.criteria("site").doesNotExist(), query.criteria("site")
                    .equal(site)));
        }
        return super.load((QueryImpl) query);
    }

    /**
     * Load report using by {@link ReportDocument#getReportID()}.
     *
     * @param reportID Report uuid to be determined.
     * @param site Report owner site.
     * @param file Output report to File.
     * @return If have value return else null.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public ReportDocument loadByReportID(String reportID, String site, File file) throws WebOSBOException {
        ReportDocument repo = loadByReportID(reportID, site);
        // repo may be null. The overload below then does nothing and the file is left untouched.
        loadByReportID(repo, file);
        return repo;
    }

    /**
     * Load report using by {@link ReportDocument#getReportID()}.
     *
     * @param repo {@link ReportDocument}
     * @param file Output report to File.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public void loadByReportID(ReportDocument repo, File file) throws WebOSBOException {
        // Without a GridFS UUID there is no content to copy, and the output is left untouched.
        if (repo != null && StringUtils.hasLength(repo.getGridFsUUID())) {
            getDocBO().getLast(docBuilder(repo), file);
        }
    }

    /**
     * Load report using by {@link ReportDocument#getReportID()}.
     *
     * @param repo {@link ReportDocument}
     * @param io Output report to stream.
     * @throws WebOSBOException {@link WebOSBOException}
     */
    public void loadByReportID(ReportDocument repo, OutputStream io) throws WebOSBOException {
        if (repo != null && StringUtils.hasLength(repo.getGridFsUUID())) {
            getDocBO().getLast(docBuilder(repo), io);
        }
    }

    @Override
    protected Class<ReportDocument> getClassConvetor() {
        return ReportDocument.class;
    }

    @Override
    public void init() {
        // These indexes match the two query shapes in loadByReportID: reportID alone, and reportID
        // with site.
        ensureIndex("reportID");
        ensureIndex("reportID,site");
    }

}
