/*
 * Stores dataset records as JSONDB documents and splits them by the format field: records whose
 * format is json are listed by query, all other formats by masdata and category, and file records
 * are found by organId and contentID for download. documentBuilder fills a document with the
 * metadata fields that init indexes. When no contentID is given, stateRequest first hands the
 * lake's folder to the request-scoped MagicContextBO, whose folder() result magicContext then
 * prefers over the default context. After startup the bean registers restrictions and drains
 * DataSSFManager's factory, sending each entry to AppDynProppertyBO, a field restriction or
 * DataSSExclusiveBO.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.annotation.DataSSField;
import com.inet.xportal.nosql.web.annotation.DataSSFolder;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.cache.DataSSFManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.DataSSLake;
import com.inet.xportal.nosql.web.model.DataSSMetaData;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.interfaces.BeanAfterStartupInvoke;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;

@Named("DataSSDatasetBO")
public class DataSSDatasetBO extends MagicContentBO<JSONDB> implements BeanInitiateInvoke, BeanAfterStartupInvoke {

	/**
	 * Format value that separates JSON dataset entries (query, dadassCondition) from other formats
	 * (masdata, category).
	 */
	public static final String JSON_FORMAT = "json";

	/**
	 * Resolved lazily from the bean cache by getDynPropBO and kept for later calls.
	 */
	private AppDynProppertyBO appDynBO = null;
	private DataSSExclusiveBO dataExclBO = null;

	@Inject
	public DataSSDatasetBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-datassdataset");
	}

	@Override
	protected final String magicContext(String code) {
		// Uses the request-scoped MagicContextBO's folder only inside an active request scope; a
		// missing bean or any thrown error falls through to the inherited context.
		try {
			if (WebContext.INSTANCE.scopeCtx(getRequestScope())) {
				MagicContextBO bo = (MagicContextBO) WebContext.INSTANCE.cache().getBean(MagicContextBO.class);
				if (bo != null) {
					return bo.folder(code);
				}
			}
		} catch (Throwable e) {
		}
		return super.magicContext(code);
	}

	/**
	 * Lists json entries of one dataset that the given roles may see; skip or limit of zero or
	 * less leaves paging unset.
	 */
	public SearchDTO<JSONDB> query(String organId, List<String> roles, String dataId, String fname, int skip, int limit) {
		Query query = new QueryImpl().field("organId").equal(organId).field("format").equal(JSON_FORMAT).field("datasetId").equal(dataId);
		// With no roles, only entries with an empty role list match; with roles ["admin"], entries
		// with role [] or ["admin","x"] both match.
		if (CollectionUtils.isEmpty(roles)) {
			query.field("role").sizeEq(0);
		} else {
			query.and(query.or(query.criteria("role").sizeEq(0), query.criteria("role").in(roles)));
		}
		if (StringUtils.hasLength(fname)) {
			query.field("datasetName").equal(fname);
		}
		if (skip > 0) {
			query.offset(skip);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return query((QueryImpl) query);
	}

	/**
	 * Same role and paging rules as query, but selects entries whose format is not json.
	 */
	public SearchDTO<JSONDB> masdata(String organId, List<String> roles, String dataId, String fname, int skip, int limit) {
		Query query = new QueryImpl().field("organId").equal(organId).field("format").notEqual(JSON_FORMAT).field("datasetId")
		        .equal(dataId);
		if (CollectionUtils.isEmpty(roles)) {
			query.field("role").sizeEq(0);
		} else {
			query.and(query.or(query.criteria("role").sizeEq(0), query.criteria("role").in(roles)));
		}
		if (StringUtils.hasLength(fname)) {
			query.field("datasetName").equal(fname);
		}
		if (skip > 0) {
			query.offset(skip);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return query((QueryImpl) query);
	}

	@Override
	public String dadassCondition() {
		return "format = \'json\'";
	}

	/**
	 * Returns each distinct non-json format found for the organization.
	 */
	public List<String> category(String organId) {
		return distinct("format", (QueryImpl) new QueryImpl().field("organId").equal(organId).field("format").notEqual(JSON_FORMAT));
	}

	/**
	 * Call file business and load information from file repository
	 */
	public Object fileDownload(FileBO fbo, String organId, String contentID, FileDownloadAction downloadAction) {
		// Looks the record up by the organId and contentID pair that the second index covers.
		JSONDB jsondb = load((QueryImpl) new QueryImpl().field("organId").equal(organId).field("contentID").equal(contentID));
		if (jsondb != null) {
			return fbo.fileDownload(convert(jsondb, FileInfoModel.class), downloadAction);
		}
		// An empty signal is returned when no record matches.
		return new FileStreamSignal();
	}

	/**
	 * Registration data facade
	 * 
	 * @param lakeModel
	 *            is model information
	 */
	public void index(DataSSLake lakeModel) {
		// The lake's folder is recorded as request state before the indexes are ensured.
		stateRequest(lakeModel);
		init();
	}

	/**
	 * Init indexing
	 */
	public void init() {
		// The first index covers the metadata fields written by documentBuilder; the second serves
		// the contentID lookup in fileDownload.
		ensureIndex("industry,role,group,organId,datasetId,datasetName,format,-datasetTime");
		ensureIndex("organId,contentID");
	}

	@Override
	protected Class<JSONDB> getClassConvetor() {
		return JSONDB.class;
	}

	public void documentBuilder(Document document, DataSSMetaData metaModel) {
		documentBuilder(document, metaModel, JSON_FORMAT, "", "");
	}

	public Document documentBuilder(Document document, DataSSMetaData metaModel, String format, String contentID, String fileName) {
		// A contentID marks a file entry and stores its file name; without one, the request state
		// is set from the metadata's lake model instead.
		if (StringUtils.hasLength(contentID)) {
			document.put("contentID", contentID);
			document.put("fileName", fileName);
		} else {
			stateRequest(metaModel.lakeModel());
		}
		document.put("industry", metaModel.getIndustry());
		document.put("group", metaModel.getGroup());
		document.put("organId", metaModel.getOrganId());
		document.put("format", format);
		// The metadata tags become the role list that query and masdata match against the caller's
		// roles.
		document.put("role", metaModel.getTags());
		document.put("datasetId", metaModel.getCode());
		document.put("datasetName", metaModel.getName());
		document.put("datasetTime", metaModel.getUpdated());
		return document;
	}

	/**
	 * Does nothing unless the lake has a folder and a request scope is active.
	 */
	public void stateRequest(DataSSLake lakeModel) {
		if (lakeModel != null && org.apache.shiro.util.StringUtils.hasLength(lakeModel.getFolder())
		        && WebContext.INSTANCE.scopeCtx(getRequestScope())) {
			MagicContextBO bo = (MagicContextBO) WebContext.INSTANCE.cache().getBean(MagicContextBO.class);
			if (bo != null) {
				bo.setState(lakeModel.getFolder());
			}
		}
	}

	/**
	 * Caches the bean after the first lookup; a null result is looked up again on the next call.
	 */
	private AppDynProppertyBO getDynPropBO() {
		if (this.appDynBO == null) {
			this.appDynBO = (AppDynProppertyBO) WebContext.INSTANCE.cache().getBean(AppDynProppertyBO.class);
		}
		return this.appDynBO;
	}

	private DataSSExclusiveBO getDataSSExclBO() {
		if (this.dataExclBO == null) {
			this.dataExclBO = (DataSSExclusiveBO) WebContext.INSTANCE.cache().getBean(DataSSExclusiveBO.class);
		}
		return this.dataExclBO;
	}

	@Override
	public void afterStartup() {
		/**
		 * Ensure platform is have framework data storage service
		 */
		String app = WebContext.INSTANCE.cache().getApplication();
		// Registers the framework's own store with organId as its only restricted field.
		datassRestriction(app, getBusinessFacade().dbname(), getMagic(), Arrays.asList("organId"));
		if (DataSSFManager.INSTANCE.factory().cacheSize() > 0) {
			for (String src : (Set<String>) (Set) DataSSFManager.INSTANCE.factory().keySet()) {
				// Each factory item is an array: flags at 0 and 1, the class at 2, and the
				// database name and folder at 3 and 4.
				Object[] sdt = (Object[]) DataSSFManager.INSTANCE.factory().getItem(src);
				// Processing for application context
				if ((Boolean) sdt[0]) {
					getDynPropBO().register(WebContext.INSTANCE.cache().getApplication(), src);
				}
				// Processing for business module
				if ((Boolean) sdt[1]) {
					Class<?> dssClz = (Class<?>) sdt[2];
					DataSSFolder dsFol = dssClz.getAnnotation(DataSSFolder.class);
					// For an enabled folder, every declared field carrying DataSSField becomes a
					// restricted field; a disabled folder is marked exclusive instead.
					if (dsFol.enabled()) {
						List<String> fields = new ArrayList<String>();
						for (Field f : dssClz.getDeclaredFields()) {
							if (f.isAnnotationPresent(DataSSField.class)) {
								fields.add(f.getName());
							}
						}
						datassRestriction(app, (String) sdt[3], (String) sdt[4], fields);
					} else {
						getDataSSExclBO().register((String) sdt[3], (String) sdt[4]);
					}

				}
			}
		}
		// Clears the factory so its entries are handled only once.
		DataSSFManager.INSTANCE.factory().removeAll();
	}
}
