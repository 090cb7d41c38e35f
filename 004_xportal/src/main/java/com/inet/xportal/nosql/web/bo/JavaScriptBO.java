/*
 * Stores script file records in the "icloudplatform-javascript" collection, keyed on "_id",
 * "folder", "theme" and "file", with the same load, list and delete operations as the font store.
 * Every deletion runs the matching query first and removes each found model through the inherited
 * per-model remove. Beyond that, it reports whether a record's "modified" stamp differs from a
 * given time. A site listing can narrow its returned fields, and the paging parameters may also
 * carry a "module". On init it ensures indexes on the fields these queries filter by.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.JavaScriptModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named(value = "JavaScriptBO")
public class JavaScriptBO extends AbstractBaseFileBO<JavaScriptModel>
	implements BeanInitiateInvoke {

	@Inject
	protected JavaScriptBO(@ContentContext(context = "CloudFirm")
	final MagicContentBF bf) {
		super(bf, "icloudplatform-javascript");
	}

	/**
	 * Returns true when the record with this uuid has "modified" equal to 0 or different from
	 * time. It returns false when the stamp equals time or no record has that id. Example: a
	 * stored 0 gives true, a stored 500 with time 500 gives false, and a stored 400 with time 500
	 * gives true.
	 */
	public boolean updateEnabled(String uuid, long time) {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field(
			"_id").equal(BaseDBStore.getId(uuid));

		query.and(query.or(query.criteria("modified").equal(0),
			query.criteria("modified").notEqual(time)));
		return super.count((QueryImpl<JSONDB>) query) > 0;
	}

	@Override
	public JavaScriptModel load(String context, String uuid)
		throws WebOSBOException {
		return super.load(
			(QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").equal(
				BaseDBStore.getId(uuid)));
	}

	public JavaScriptModel load(String context, String file, OutputStream stream)
		throws WebOSBOException {
		return getLast(file, stream);
	}

	public void remove(String context, String uuid) throws WebOSBOException {
		remove((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").equal(
			BaseDBStore.getId(uuid)));
	}

	public void removeBySite(String context, List<String> siteUuids)
		throws WebOSBOException {
		// Removes every record whose "folder" is not among siteUuids, going through the overriding
		// remove(QueryImpl).
		remove((QueryImpl<JSONDB>) new QueryImpl<JSONDB>()
			.field("folder").notIn(siteUuids));

	}

	public void removeByPlugin(String context, String module, String plugin)
		throws WebOSBOException {
		// "theme" is always matched against plugin; "folder" is narrowed only when module is
		// non-empty.
		Query<JSONDB> query = new QueryImpl<JSONDB>().field(
			"theme").equal(plugin);
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		remove((QueryImpl<JSONDB>) query);
	}

	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		// A null result or a total of zero removes nothing; otherwise each returned model is
		// removed in turn.
		SearchDTO<JavaScriptModel> searchDTO = super.query(query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (JavaScriptModel model : searchDTO.getItems()) {
				super.remove(model);
			}
		}
	}

	public SearchDTO<JavaScriptModel> queryByPlugin(String context,
		String module, String plugin) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		if (StringUtils.hasLength(plugin))
			query.field("theme").equal(plugin);
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		return query((QueryImpl<JSONDB>) query);
	}

	public List<String> excluseModules(List<String> siteUuids)
		throws WebOSBOException {
		// The query has no criteria, so the distinct "folder" values come from the whole
		// collection.
		return super.distinct("folder", new QueryImpl<JSONDB>());
	}

	public SearchDTO<JavaScriptModel> query(List<String> siteUuids,
		boolean showTotal) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field(
			"folder").in(siteUuids);
		// When showTotal is true, retrievedFields is given false and "content", changing which
		// fields the listing returns. When it is false the query goes on with no field selection.
		if (showTotal)
			query.retrievedFields(false, "content");
		return super.query((QueryImpl<JSONDB>) query);
	}

	public SearchDTO<JavaScriptModel> query(String context,
		Map<String, Object> params, boolean showTotal) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		// CollectionUtils.isEmpty treats a null map and an empty map alike, so either one skips
		// the key, module and paging filters and sets no limit or offset.
		if (!CollectionUtils.isEmpty(params)) {
			String key = XParamUtils.getString("key", params);
			if (StringUtils.hasLength(key))
				query.field("file").like(key);
			String module = XParamUtils.getString("module", params);
			if (StringUtils.hasLength(module))
				query.field("folder").equal(module);
			// Paging is zero-based: pageNumber 3 with pageSize 5 gives offset 15, so the 16th to
			// 20th matching records come back.
			int pageNumber = XParamUtils.getInteger("pageNumber", params, 0);
			int pageSize = XParamUtils.getInteger("pageSize", params, 10);
			query.limit(pageSize).offset(pageNumber * pageSize);
		}
		return super.query((QueryImpl<JSONDB>) query);
	}

	public SearchDTO<JavaScriptModel> query(String context, String module,
		Map<String, Object> params, boolean showTotal) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		if (!CollectionUtils.isEmpty(params)) {
			String key = XParamUtils.getString("key", params);
			if (StringUtils.hasLength(key))
				query.field("file").like(key);
			int pageNumber = XParamUtils.getInteger("pageNumber", params, 0);
			int pageSize = XParamUtils.getInteger("pageSize", params, 10);
			query.limit(pageSize).offset(pageNumber * pageSize);
		}
		return super.query((QueryImpl<JSONDB>) query);
	}

	public SearchDTO<JavaScriptModel> query(String context, String module,
		String plugin, Map<String, Object> params, boolean showTotal)
		throws WebOSBOException {
		// "theme" is matched against plugin even when plugin is empty, unlike queryByPlugin, which
		// drops an empty plugin filter.
		Query<JSONDB> query = new QueryImpl<JSONDB>().field(
			"theme").equal(plugin);
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		if (!CollectionUtils.isEmpty(params)) {
			String key = XParamUtils.getString("key", params);
			if (StringUtils.hasLength(key))
				query.field("file").like(key);
			int pageNumber = XParamUtils.getInteger("pageNumber", params, 0);
			int pageSize = XParamUtils.getInteger("pageSize", params, 10);
			query.limit(pageSize).offset(pageNumber * pageSize);
		}
		return super.query((QueryImpl<JSONDB>) query);
	}

	public void newFilesQuery(String context, String module,
		Map<String, String> files) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		// Removes from files every key equal to the file name of a stored record in the folder, or
		// in any folder when module is empty. Only names not yet stored remain, so files must be
		// mutable.
		SearchDTO<JavaScriptModel> searchDTO = super.query((QueryImpl<JSONDB>) query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (JavaScriptModel kvalue : searchDTO.getItems()) {
				files.remove(kvalue.getFile());
			}

		}
	}

	@Override
	protected Class<JavaScriptModel> getClassConvetor() {
		return JavaScriptModel.class;
	}

	@Override
	public void init() {
		// Runs the parent's init first. It then ensures indexes for the "folder"/"theme" and
		// "folder"/"theme"/"file" filters used by the plugin and paged queries, and for the
		// "modified" filter in updateEnabled.
		super.init();
		ensureIndex("folder,theme");
		ensureIndex("folder,theme,file");
		ensureIndex("modified");
	}
}
