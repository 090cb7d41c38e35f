/*
 * Stores one CMS system configuration record per firm in the "cms-system-config" collection
 * through the inherited content store. add first looks the firm up with loadByFirm, and only
 * inserts when no record exists, so repeated adds for the same firm return the same uuid. init
 * indexes the firm field that this lookup filters on.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.SystemConfig;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("SystemConfigBO")
public class SystemConfigBO extends MagicContentBO<SystemConfig> implements BeanInitiateInvoke {
	
	/**
	 * Tells the base class, through childrenConvertMap, to convert the nested "rssUrls" entries
	 * into PairValueDTO objects; it is filled once by the static block below.
	 */
	static Map<String, Class<?>> childrenConvert=new HashMap<>();
	static {
		childrenConvert.put("rssUrls", PairValueDTO.class);
	}

	@Inject
	protected SystemConfigBO(@ContentContext(context="CMSContext") MagicContentBF bf) {
		super(bf,"cms-system-config");
	}

	@Override
	public String add(SystemConfig bean) throws WebOSBOException {
		SystemConfig dbBean = loadByFirm(bean.getFirm());
		// When a record already exists, its uuid is returned and the incoming bean is never passed
		// to the store, so its other field values are not written.
		if (dbBean!=null) return dbBean.getUuid();
		return super.add(bean);
	}
	
	public SystemConfig loadByFirm(String firm) throws WebOSBOException{
		return super.load(new QueryImpl().field("firm").equal(firm));
	}

	@Override
	protected Class<SystemConfig> getClassConvetor() {
		return SystemConfig.class;
	}
	
	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	@Override
	public void init() {
		ensureIndex("firm");
	}
	
}
