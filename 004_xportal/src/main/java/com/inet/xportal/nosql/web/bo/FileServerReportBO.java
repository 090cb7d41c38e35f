/*
 * Keeps a registry of file servers next to report rows that record which servers have handled each
 * gridfs file. Each server registers one marker row under its magic, holding its REST prefix URI.
 * prefixes and fileserver list the distinct prefixes and magics across the markers. A report row
 * is added per gridfsID. A server fetches the rows that do not yet list its magic with query, then
 * marks a row handled with updateReport.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileServerReport;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

/**
 * FileServer Report
 *
 */
@Named("FileServerReportBO")
public class FileServerReportBO extends MagicContentBO<FileServerReport> implements BeanInitiateInvoke {

    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        childrenConvert.put("config", Document.class);
    }

    @Inject
    protected FileServerReportBO(@ContentContext(context = "CloudMngm") MagicContentBF contentBF) {
        super(contentBF, "fileserver-reports");
    }

    /**
     * Removing first leaves exactly one marker row for this magic after each call.
     */
    public void register(String magic) {
        this.unregister(magic);
        FileServerReport model = new FileServerReport();
        model.setContentID("1021-0208-7278");
        model.setMagic(magic);
        // filePath is the web context joined with the configured REST prefix, and prefixes returns
        // these values.
        model.setFilePath(PageUtil.uriBuilder(WebContext.INSTANCE.cache().getWebContext(), ConfigureLoader.INSTANCE.ini().getRestPrefix()));
        super.add(model);
    }

    public void unregister(String magic) {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278").field("magic").equal(magic);
        super.remove(query);
    }

    public List<String> prefixes() {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278");
        return super.distinct("filePath", query);
    }

    public List<String> fileserver() {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278");
        return super.distinct("magic", query);
    }

    @Override
    public String add(FileServerReport model) throws WebOSBOException {
        // Deletes any row with the same gridfsID first, so adding a file again replaces its
        // earlier report. register calls super.add directly, so marker rows skip this step.
        QueryImpl query = new QueryImpl().field("gridfsID").equal(model.getGridfsID());
        super.remove(query);
        return super.add(model);
    }

    public SearchDTO<FileServerReport> query(String magic, int size) {
        // The notEqual test on servers keeps report rows whose servers list does not contain
        // magic. A size of 0 or less applies no limit.
        QueryImpl query = new QueryImpl().field("contentID").notEqual("1021-0208-7278").field("servers").notEqual(magic);
        if (size > 0) {
            query.limit(size);
        }
        return super.query(query);
    }

    public void updateReport(String gridfsID, String magic) {
        // Because of the servers filter, a report that already lists magic is not loaded, so the
        // same magic is never appended twice.
        QueryImpl query = new QueryImpl().field("servers").notEqual(magic).field("gridfsID").equal(gridfsID);
        FileServerReport model = super.load(query);
        if (model != null) {
            model.getServers().add(magic);
            super.update(model.getUuid(), model);
        }
    }

    @Override
    public void init() {
        // These indexes back the servers and gridfsID filters of query and updateReport, and the
        // contentID and magic filters of the marker rows.
        super.ensureIndex("servers");
        super.ensureIndex("servers,gridfsID");
        super.ensureIndex("servers,contentID");
        super.ensureIndex("gridfsID");
        super.ensureIndex("contentID,magic");
        super.ensureIndex("contentID");
    }

    @Override
    protected Class<FileServerReport> getClassConvetor() {
        return FileServerReport.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

}
