/*
 * Stores message templates per firm, identified by firm, type and name. add works as an upsert on
 * that triple. The lookups search the firm's own templates together with those under
 * AssetUtils.localPrefixes, so templates stored under those prefixes are returned alongside the
 * firm's own.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSTemplateModel;
import com.inet.xportal.cms.web.util.AssetUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CMSTemplateBO")
public class CMSTemplateBO extends MagicContentBO<CMSTemplateModel> implements BeanInitiateInvoke {

	@Inject
	protected CMSTemplateBO(@ContentContext(context = "CMSContext") MagicContentBF magicContentBF) {
		super(magicContentBF, "cms-template");
	}

	/**
	 * When a template with the same firm, name and type exists, only its message is replaced and
	 * its uuid returned; model's other fields are not applied. Otherwise model is stored and the
	 * new uuid returned.
	 */
	@Override
	public String add(CMSTemplateModel model) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("firm").equal(model.getFirm());
		query.field("name").equal(model.getName());
		query.field("type").equal(model.getType());
		CMSTemplateModel exist = super.load(query);
		if (exist != null) {
			exist.setMessage(model.getMessage());
			super.update(exist.getUuid(), exist);
			return exist.getUuid();
		} else
			return super.add(model);
	}

	public CMSTemplateModel loadById(String site, String firm, String id) throws WebOSBOException {
		// Templates under the local prefixes are found along with the firm's own. A match may
		// therefore belong to a local prefix rather than firm, while add updates only the firm's own.
		List<String> prefixes = AssetUtils.localPrefixes();
		prefixes.add(firm);

		QueryImpl query = new QueryImpl();
		query.field("firm").in(prefixes);
		query.field("_id").equal(BaseDBStore.getId(id));

		return super.load(query);
	}

	/**
	 * Uses the same prefix search as loadById, matched on type and name instead of id.
	 */
	public CMSTemplateModel loadName(String site, String firm, String type, String name) throws WebOSBOException {
		List<String> prefixes = AssetUtils.localPrefixes();
		prefixes.add(firm);

		QueryImpl query = new QueryImpl();
		query.field("firm").in(prefixes);
		query.field("name").equal(name);
		query.field("type").equal(type);

		return super.load(query);
	}

	/**
	 * A null or empty type lists templates of every type.
	 */
	public SearchDTO<CMSTemplateModel> query(String site, String firm, String type) throws WebOSBOException {
		List<String> prefixes = AssetUtils.localPrefixes();
		prefixes.add(firm);

		QueryImpl query = new QueryImpl();
		query.field("firm").in(prefixes);

		if (StringUtils.hasLength(type))
			query.field("type").equal(type);

		return query(query);
	}

	@Override
	protected Class<CMSTemplateModel> getClassConvetor() {
		return CMSTemplateModel.class;
	}

	@Override
	public void init() {
		// firm, firm with type, and firm with type and name cover the lookups here and the
		// duplicate check in add.
		ensureIndex("firm");
		ensureIndex("firm,type");
		ensureIndex("firm,type,name");

	}

}
