/*
 * Keeps one data-centre entry per organisation in "cloudms-datacenter". add works as an upsert
 * keyed by organId, updating an existing entry instead of inserting a second one. query lists
 * entries sorted by name, with an optional name filter and paging. The organisation id is renamed
 * or removed through the two methods tagged with firm action types.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.DataCenterModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("CloudDataCenterBO")
public class DataCenterBO extends MagicContentBO<DataCenterModel> implements BeanInitiateInvoke {

	@Inject
	public DataCenterBO(@ContentContext(context = "CloudMngm") MagicContentBF webbf) {
		super(webbf, "cloudms-datacenter");
	}

	@Override
	public String add(DataCenterModel model) throws WebOSBOException {
		// An entry already stored for this organisation is updated in place. Only the name and the
		// url are copied from the new model.
		DataCenterModel exists = loadByOrganId(model.getOrganId());
		if (exists != null) {
			// The name is always overwritten, even when the new name is null.
			exists.setName(model.getName());
			// An empty url keeps the stored url. A non-empty one replaces it.
			if (StringUtils.hasLength(model.getUrl())) {
				exists.setUrl(model.getUrl());
			}
			super.update(exists.getUuid(), exists);
			// The existing entry's uuid is returned, so callers get the same id from both
			// branches.
			return exists.getUuid();
		}
		return super.add(model);
	}
	
	@ActionDependAnnotation(type = "firmReplaceOrganId")
	public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(oldOrganId);
		super.update((UpdateImpl<JSONDB>) new UpdateImpl().set("organId", newOrganId), (QueryImpl<JSONDB>) query);
	}


	public SearchDTO<DataCenterModel> query(String content, int offset, int limit) throws WebOSBOException {
		// Sorting by name is set before any filters, so results are ordered the same way whether
		// or not content is given.
		Query query = new QueryImpl().order("name");
		if (StringUtils.hasLength(content)) {
			// The name filter is added only for non-empty content. Otherwise every entry is
			// listed.
			query.field("name").like(content);
		}
		// A negative offset or a limit of zero or less is left unset, so the query uses its
		// defaults.
		if (offset >= 0) {
			query.offset(offset);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return super.query((QueryImpl) query);
	}

	public DataCenterModel loadByOrganId(String organId) throws WebOSBOException {
		return super.load(new QueryImpl().field("organId").equal(organId));
	}

	@ActionDependAnnotation(type = "firmRemoveOrganId")
	public void removeByOrganId(String organId) throws WebOSBOException {
		super.remove(new QueryImpl().field("organId").equal(organId));
	}

	@Override
	protected Class<DataCenterModel> getClassConvetor() {
		return DataCenterModel.class;
	}

	@Override
	public void init() {
		// These indexes back the organId lookups and the sort by name.
		ensureIndex("organId");
		ensureIndex("name");
	}
}
