/*
 * Stores report templates as metadata records, each linked to one uploaded file held by a separate
 * file store. Subclasses supply the file store through getFileBO and turn a template into that
 * store's file descriptor through docBuilder. On add, the file is written first and the returned
 * document ID and GridFS UUID are copied onto the template before the record is saved. Later
 * loads, updates and removals use those two IDs to reach the content. Lookups use either site plus
 * record ID, or the five-part key of site, application, module, type and name, which init indexes.
 */
package com.inet.xportal.report.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.report.ReportTemplateFactory;
import com.inet.xportal.report.model.ReportTemplate;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The generic T is the file descriptor type of the subclass's file store, and every file operation
 * here goes through getFileBO with a descriptor from docBuilder.
 */
@SuppressWarnings("hiding")
public abstract class ReportTemplateAbstraction<T extends FileDTO> extends MagicContentBO<ReportTemplate>
	implements ReportTemplateFactory, BeanInitiateInvoke{
    
    protected final static Logger logger = LoggerFactory.getLogger(ReportTemplateAbstraction.class);
    
    protected ReportTemplateAbstraction(MagicContentBF bf) {
	super(bf, "icloudplatform-report-temlate");
    }
    
    /**
     * The store that holds template content, and the target of every add, remove, deleteFile and
     * getLast call in this class.
     */
    protected abstract AbstractBaseFileBO<T> getFileBO();
    
    /**
     * Builds the descriptor the file store needs from a template's metadata, and is called again
     * for each add, delete and content load.
     */
    protected abstract T docBuilder(ReportTemplate data);
    
    /**
     * Writes the file, then records the document ID the store returns and the GridFS UUID read
     * back from the descriptor. Any failure is logged and rethrown as WebOSBOException, so the
     * metadata is never saved without content.
     */
    @Override
    public void add(File file, ReportTemplate data) {
	try {
	    T doc = docBuilder(data);
	    data.setDocumentID(getFileBO().add(file, doc));
	    data.setGridFsUUID(doc.getGridfsUUID());
	}catch (Throwable e) { logger.warn("Add file fail", e); throw new WebOSBOException("Add file fail", e);}
    }

    @Override
    public void add(InputStream input, ReportTemplate data) {
	// On any failure the error is logged and rethrown, so callers do not go on to save the
	// metadata.
	try {
	    T doc = docBuilder(data);
	    data.setDocumentID(getFileBO().add(input,0,doc));
	    data.setGridFsUUID(doc.getGridfsUUID());
	} catch (Throwable e) { logger.warn("Add file fail", e); throw new WebOSBOException("Add file fail", e);}
    }
    
    /**
     * Removing by document ID is preferred. The GridFS UUID alone is used only when no document ID
     * is set. The cleared fields make a second call do nothing. Unlike add, errors here are logged
     * and swallowed, so callers that remove records go on even if the content stays behind.
     */
    @Override
    public void deleteDocument(ReportTemplate data) {
	try {
	    if(StringUtils.hasLength(data.getDocumentID())) {
		getFileBO().remove(data.getDocumentID());
		data.setDocumentID("");
		data.setGridFsUUID("");
	    } else if(StringUtils.hasLength(data.getGridFsUUID())){
		getFileBO().deleteFile(docBuilder(data));
		data.setGridFsUUID("");
	    }
	} catch (Throwable e) { logger.warn("Report removed fail.", e);}
    }
    
    /**
     * Adding is idempotent on the five-part key: if a template with the same site, application,
     * module, type and name exists, its UUID is returned and the new file is ignored. The MIME
     * type falls back from the argument to a guess from the template name, then to a guess from
     * the file itself. The content is stored before super.add saves the record, so a failed upload
     * leaves no record.
     */
    @Override
    public String add(ReportTemplate data, File file, String mimetype) throws WebOSBOException {
	ReportTemplate temp = loadByApplication(data.getSite(),data.getApplication(),data.getModule(), data.getType(), data.getName());
	if(temp==null) {
	    if(!StringUtils.hasLength(mimetype)) {
		mimetype = MimeTypeUtil.getMimeTypeByFile(data.getName());
		if(!StringUtils.hasLength(mimetype)) {
		    mimetype = MimeTypeUtil.getMimeTypeByFile(file);
		}
	    }
	    data.setMimetype(mimetype);
	    add(file, data);
	    return super.add(data);
	}
	return temp.getUuid();
    }

    /**
     * Same as the File variant, except that the only MIME fallback is the template name, so the
     * type can stay empty.
     */
    @Override
    public String add(ReportTemplate data, InputStream input, String mimetype) throws WebOSBOException {
	ReportTemplate temp = loadByApplication(data.getSite(),data.getApplication(),data.getModule(), data.getType(), data.getName());
	if(temp==null) {
	    if(!StringUtils.hasLength(mimetype)) {
		mimetype = MimeTypeUtil.getMimeTypeByFile(data.getName());
	    }
	    data.setMimetype(mimetype);
	    add(input, data);
	    return super.add(data);
	}
	return temp.getUuid();
    }
    
    @Override
    public ReportTemplate update(String id, String site, String description, File data, String mimetype, String label) throws WebOSBOException {
	// This lookup is scoped to the site. A missing ID yields null.
	return update(load(id, site), site, description, data, mimetype, label);
    }

    /**
     * A null result means no template with this ID exists in the site.
     */
    public ReportTemplate update(String id, String site, String description, File data, String mimetype, String label, int version) throws WebOSBOException {
	// As in the six-argument update, this lookup is scoped to the site.
	ReportTemplate temp = load(id, site);
	if(temp==null)return temp;
	// a negative version keeps the stored one
	if(version>=0) {
	    temp.setVersion(version);
	}
	return update(temp, site, description, data, mimetype, label);
    }
    
    /**
     * The description is always overwritten, even with null. Without a file, only the description
     * is saved.
     */
    @Override
    public ReportTemplate update(ReportTemplate data, String site, String description, File file, String mimetype, String label) throws WebOSBOException {
	if(data!=null) {
	    data.setDescription(description);
	    if(file!=null) {
		// The old content is removed only after the new file is added. The MIME type and name change
		// only when a new file is given and the value is non-empty.
		ReportTemplate old = load(data.getUuid());
		data.setDocumentID("");
		data.setGridFsUUID("");
		if(StringUtils.hasLength(mimetype)) {
		    data.setMimetype(mimetype);
		}
		if(StringUtils.hasLength(label)) {
		    data.setName(label);
		}
		add(file, data);
		if(old!=null) {
		    deleteDocument(old);
		}
	    }
	    // Saves the metadata whether or not the content changed.
	    super.update(data.getUuid(), data);
	}
	return data;
    }
    
    /**
     * With a null destination only the metadata is returned, and no content is copied.
     */
    @Override
    public ReportTemplate load(String id, String site, File dest) throws WebOSBOException {
	ReportTemplate temp = load(id, site);
	if(temp!=null && dest!=null) {
	    return load(temp, dest);
	}
	return temp;
    }
    public ReportTemplate load(String id, String site, OutputStream stream)throws WebOSBOException {
	ReportTemplate temp = load(id, site);
	if(temp!=null && stream!=null) {
	    return load(temp, stream);
	}
	return temp;
    }
    
    /**
     * Both the site and the converted _id must match, so an ID from another site also gives null.
     */
    @Override
    public ReportTemplate load(String id, String site) throws WebOSBOException {
	return super.load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>()
		.field("site").equal(site)
		.field("_id").equal(BaseDBStore.getId(id)));
    }
    
    /**
     * A template that is not found passes through as null, and nothing is written to dest.
     */
    @Override
    public ReportTemplate load(String site, String app, String module, String type, String name, File dest) throws WebOSBOException {
	return load(loadByApplication(site,app,module, type, name), dest);
    }

    /**
     * Content is fetched only when a GridFS UUID is recorded, and the same template object is
     * returned.
     */
    @Override
    public ReportTemplate load(ReportTemplate data, File dest) throws WebOSBOException {
	if(data!=null && StringUtils.hasLength(data.getGridFsUUID())) {
	    getFileBO().getLast(docBuilder(data), dest);
	}
	return data;
    }
    
    @Override
    public ReportTemplate load(ReportTemplate data, OutputStream stream) throws WebOSBOException {
	if(data!=null && StringUtils.hasLength(data.getGridFsUUID())) {
	    getFileBO().getLast(docBuilder(data), stream);
	}
	return data;
    }

    @Override
    public void remove(String id, String site) throws WebOSBOException {
	remove(load(id, site));
    }
    
    /**
     * The empty string goes in as the type, and query then passes an empty module, so both filters
     * are skipped. Every template of the application in that site is removed. If site is also
     * empty, its filter is skipped too.
     */
    @Override
    public void removeByApplication(String site,String application) throws WebOSBOException {
	remove(query(site, application,""));
    }

    @Override
    public void removeByModule(String site,String application,String module) throws WebOSBOException {
	remove(query(site, application, module, ""));
    }
    /**
     * Content is deleted per item first, with errors swallowed, and then all records go in one
     * bulk delete by _id. Example: a search with three items gives three deleteDocument calls and
     * one remove with three IDs.
     */
    @Override
    public void remove(SearchDTO<ReportTemplate> data) throws WebOSBOException {
	if(data!=null && data.getTotal()>0) {
	    List<Object> objIDs = new ArrayList<Object>();
	    for(ReportTemplate temp : data.getItems()) {
		objIDs.add(BaseDBStore.getId(temp.getUuid()));
		deleteDocument(temp);
	    }
	    super.remove((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(objIDs));
	}
    }
    
    /**
     * Content goes before the record. A null template does nothing.
     */
    @Override
    public void remove(ReportTemplate data) throws WebOSBOException {
	if(data!=null) {
	    deleteDocument(data);
	    super.remove(data.getUuid());
	}
    }

    @Override
    public SearchDTO<ReportTemplate> query(String site, String application, String type) throws WebOSBOException {
	return query(site,application,"",type);
    }

    /**
     * Each null or empty argument drops its filter, so all-empty arguments give an unfiltered
     * query over every template.
     */
    public SearchDTO<ReportTemplate> query(String site,String application,String module, String type) throws WebOSBOException {
	Query<JSONDB> query = new QueryImpl<>();
	if(StringUtils.hasLength(site)) {
	    query.field("site").equal(site);
	}
	if(StringUtils.hasLength(application)) {
	    query.field("application").equal(application);
	}
	if(StringUtils.hasLength(module)) {
	    query.field("module").equal(module);
	}
	if(StringUtils.hasLength(type)) {
	    query.filter("type", type);
	}
	logger.debug("query : {}", query);
	return super.query((QueryImpl<JSONDB>) query);
    }
    
    /**
     * Unlike query, empty values are not skipped here: all five fields are matched exactly as
     * given.
     */
    @Override
    public ReportTemplate loadByApplication(String site, String application,String module, String type, String name) throws WebOSBOException {
	return super.load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>()
		.field("site").equal(site)
		.field("application").equal(application)
		.field("module").equal(module)
		.field("type").equal(type)
		.field("name").equal(name));
    }

    @Override
    protected Class<ReportTemplate> getClassConvetor() {
	return ReportTemplate.class;
    }
    
    /**
     * The indexes match the field combinations used by query and removeByModule. The five-field
     * index serves loadByApplication.
     */
    @Override
    public void init() {
	ensureIndex("site,application");
	ensureIndex("site,application,module");
	ensureIndex("site,application,type");
	ensureIndex("site,application,module,type");
	ensureIndex("site,application,module,type,name");
    }
}
