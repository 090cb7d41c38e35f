/*
 * Stores site pages in the cms-design-page collection, each tied to a site by siteID and named by
 * page. Every lookup and delete is scoped to one siteID and then narrowed by page name, theme name
 * or record id, so an id from another site matches nothing.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 页面
 *
 */
@Named("CMSDesignPageBO")
public class CMSPageBO extends MagicContentBO<CMSPage>{

	@Inject
	protected CMSPageBO(MagicContentBF bf) {
		super(bf, "cms-design-page");
	}
	
	public String add(CMSPage page) throws WebOSBOException {
		return super.add(page, "siteID" , "page");
	}

	/**
	 * When withContent is false, compiledHTML and designHTML are left out of the returned pages
	 * and the other fields still come back.
	 */
	public SearchDTO<CMSPage> query(String siteId,boolean withContent) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("siteID").equal(siteId);
		if(!withContent) {
			query.retrievedFields(false, "compiledHTML","designHTML");
		}
		return super.query(query);
	}
	
	public CMSPage loadByName(String siteId,String page) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("siteID").equal(siteId).field("page").equal(page);
		return super.load(query);
	}
	
	public CMSPage loadBySite(String siteId,String uuid) throws WebOSBOException {
		// Both the site and the id must match. The uuid string goes through BaseDBStore.getId
		// before the _id comparison, as in the other id lookups.
		QueryImpl query = new QueryImpl().field("siteID").equal(siteId).field("_id").equal(BaseDBStore.getId(uuid));
		return super.load(query);
	}
	
	/**
	 * 删除站点下指定主题的页面
	 * @param siteId
	 * @param themeName
	 * @throws WebOSBOException
	 */
	public void removeByTheme(String siteId,String themeName) throws WebOSBOException {
		// Only the pages of the site whose themeName equals themeName are removed; pages of other
		// themes in that site stay.
		QueryImpl query = new QueryImpl().field("siteID").equal(siteId).field("themeName").equal(themeName);
		super.remove(query);
	}
	
	/**
	 * 删除站点下所有页面
	 * @param siteId
	 * @throws WebOSBOException
	 */
	public void removeBySite(String siteId) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("siteID").equal(siteId);
		super.remove(query);
	}
	
	/**
	 * 只删除站点指定ID
	 * @param siteId
	 * @param id
	 * @throws WebOSBOException
	 */
	public void removeBySite(String siteId,String id) throws WebOSBOException {
		// Unlike the one-argument overload, this removes at most the single page with that id, and
		// only if it belongs to siteId.
		QueryImpl query = new QueryImpl().field("siteID").equal(siteId).field("_id").equal(BaseDBStore.getId(id));
		super.remove(query);
	}


	@Override
	protected Class<CMSPage> getClassConvetor() {
		return CMSPage.class;
	}

	
}
