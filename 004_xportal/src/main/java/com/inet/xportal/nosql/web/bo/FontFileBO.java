/*
 * Stores font file records in the "icloudplatform-fonts" collection and answers lookups, listings
 * and deletions over them. Each operation builds a QueryImpl on the record fields "_id", "folder",
 * "theme" and "file" and hands it to the inherited load, query or distinct calls. Every deletion
 * path ends in the overriding remove(QueryImpl), which runs the query first and then removes the
 * found models one at a time through the inherited per-model remove. Paged listings read "key",
 * "pageNumber" and "pageSize" from a parameter map. newFilesQuery trims a caller's map down to the
 * file names not yet stored for a folder.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.JavaScriptModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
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

import org.apache.shiro.util.StringUtils;

@Named(value = "FontFileBO")
public class FontFileBO extends AbstractBaseFileBO<JavaScriptModel> {

	/**
	 * Binds this store to the "icloudplatform-fonts" collection, using the content BF qualified
	 * with context "CloudFirm"; every query below runs against that collection.
	 */
	@Inject
	protected FontFileBO(@ContentContext(context = "CloudFirm")
	final MagicContentBF bf) {
		super(bf, "icloudplatform-fonts");
	}

	@Override
	public JavaScriptModel load(String context, String uuid)
		throws WebOSBOException {
		// The uuid is turned into the stored "_id" value by BaseDBStore.getId before matching, so
		// callers pass the uuid form rather than the raw id.
		return super.load(
			(QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").equal(
				BaseDBStore.getId(uuid)));
	}

	public JavaScriptModel load(String context, String file, OutputStream stream)
		throws WebOSBOException {
		return getLast(file, stream);
	}

	public void remove(String context, String uuid) throws WebOSBOException {
		// Goes through the overriding remove(QueryImpl) below, so the record is first fetched and
		// then removed as a model.
		remove((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").equal(
			BaseDBStore.getId(uuid)));
	}

	public void removeByPlugin(String context, String module, String plugin)
		throws WebOSBOException {
		// Records must match "theme" equal to plugin. "folder" is narrowed to module only when
		// module is non-empty, so an empty module removes the plugin's records in every folder.
		Query<JSONDB> query = new QueryImpl<JSONDB>().field(
			"theme").equal(plugin);
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		remove((QueryImpl<JSONDB>) query);
	}

	public void removeBySite(String context, List<String> siteUuids)
		throws WebOSBOException {
		// notIn selects the records whose "folder" is not in siteUuids, and each of them is
		// removed. Example: siteUuids ["a","b"] deletes the records in folder "c" and keeps those
		// in "a" and "b".
		remove((QueryImpl<JSONDB>) new QueryImpl<JSONDB>()
			.field("folder").notIn(siteUuids));

	}

	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		// No limit or offset is set here, so the removal covers whatever the inherited query
		// returns for the criteria. A null result or a total of zero removes nothing.
		SearchDTO<JavaScriptModel> searchDTO = super.query(query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (JavaScriptModel model : searchDTO.getItems()) {
				super.remove(model);
			}
		}
	}

	public List<String> excluseModules(List<String> siteUuids)
		throws WebOSBOException {
		// The query passed has no criteria, so this returns the distinct "folder" values over the
		// whole collection.
		return super.distinct("folder", new QueryImpl<JSONDB>());
	}

	public SearchDTO<JavaScriptModel> query(List<String> siteUuids,
		boolean showTotal) throws WebOSBOException {
		// Lists the records whose "folder" is one of siteUuids, with no paging applied.
		Query<JSONDB> query = new QueryImpl<JSONDB>().field(
			"folder").in(siteUuids);

		return super.query((QueryImpl<JSONDB>) query);
	}

	public SearchDTO<JavaScriptModel> queryByPlugin(String context,
		String module, String plugin) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		// Each filter is added only when its argument is non-empty; with both empty the query has
		// no criteria and lists the whole collection.
		if (StringUtils.hasLength(plugin))
			query.field("theme").equal(plugin);
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		return query((QueryImpl<JSONDB>) query);
	}

	public SearchDTO<JavaScriptModel> query(String context,
		Map<String, Object> params, boolean showTotal) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl<JSONDB>();
		if (params != null) {
			String key = XParamUtils.getString("key", params);
			if (StringUtils.hasLength(key))
				query.field("file").like(key);
			// Pages are zero-based and the offset is pageNumber times pageSize. For example,
			// pageNumber 2 with the default size 10 skips 20 records and returns up to the next
			// 10. The defaults are page 0 and size 10, and a null params map sets no limit or
			// offset at all.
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
		if (params != null) {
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
		// Unlike queryByPlugin, "theme" is matched against plugin here even when plugin is null or
		// empty.
		Query<JSONDB> query = new QueryImpl<JSONDB>().field(
			"theme").equal(plugin);
		if (StringUtils.hasLength(module))
			query.field("folder").equal(module);
		if (params != null) {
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
		// Loads every stored record of the folder, or of all folders when module is empty. Each
		// key equal to a stored record's file name is removed from files, so on return files holds
		// only names not yet stored. The map must therefore be mutable, and keys that match no
		// record are left as they are.
		SearchDTO<JavaScriptModel> searchDTO = query((QueryImpl<JSONDB>) query);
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

}
