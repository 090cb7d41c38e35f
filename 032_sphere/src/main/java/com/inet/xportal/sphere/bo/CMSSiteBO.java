/*
 * Stores sites in the cms-design-site collection, each with a name, a status holding a StatusType
 * name, and a themeName. Most queries split sites into PUBLISHED and the rest. They answer which
 * themes published sites use, whether a theme is in use, and which published site serves as the
 * home index. init builds indexes on name, status and themeName, and on the pairs these queries
 * combine.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSSite;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSDesignSiteBO")
public class CMSSiteBO extends MagicContentBO<CMSSite> implements BeanInitiateInvoke {

	@Inject
	private CMSPageBO pageBO;
	
	@Inject
	protected CMSSiteBO(MagicContentBF bf) {
		super(bf, "cms-design-site");
	}
	
	/**
	 * 查询未发布的站点
	 */
	public SearchDTO<CMSSite> queryUnPublished() throws WebOSBOException {
		// Any status other than PUBLISHED matches here, whatever its value.
		QueryImpl instance = new QueryImpl().field("status").notEqual(StatusType.PUBLISHED.name());
		return super.query(instance);
	}
	
	/**
	 * 按状态查询站点
	 */
	public SearchDTO<CMSSite> query(StatusType type) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("status").equal(type.name());
		return super.query(instance);
	}
	
	/**
	 * 按状态查询主题不同于指定主题的站点
	 */
	public SearchDTO<CMSSite> query(StatusType type,String themeName) throws WebOSBOException {
		// Matches sites with the given status whose theme differs from themeName. For themeName
		// t1, a published site on t2 matches and one on t1 does not.
		QueryImpl instance = new QueryImpl().field("themeName").notEqual(themeName).field("status").equal(type.name());
		return super.query(instance);
	}

	/**
	 * Each theme name used by at least one published site is returned once.
	 */
	public List<String> publishedTheme() throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
		return super.distinct("themeName", instance);
	}
	
	public CMSSite loadByName(String name) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("name").equal(name);
		return super.load(instance);
	}
	
	public CMSSite loadPublished(String name) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("status").equal(StatusType.PUBLISHED.name()).field("name").equal(name);
		return super.load(instance);
	}
	
	public CMSSite themePublished(String themeName) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("status").equal(StatusType.PUBLISHED.name()).field("themeName").equal(themeName);
		return super.load(instance);
	}
	
	public boolean existedTheme(String themeName) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("themeName").equal(themeName);
		return super.count(instance) > 0 ;
	}
	
	/**
	 * Reads inherit from a site using the theme, whatever that site's status. When no site uses
	 * the theme, it returns 0.
	 */
	public int inheritMode(String themeName) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("themeName").equal(themeName);
		CMSSite site =  super.load(instance);
		return site!=null?site.getInherit():0;
	}
	
	public boolean existedPublished(String themeName) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("status").equal(StatusType.PUBLISHED.name()).field("themeName").equal(themeName);
		return super.count(instance) > 0 ;
	}

	
	public boolean existedPublished() throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
		return super.count(instance) > 0 ;
	}

	public CMSSite loadHomeIndex() throws WebOSBOException {
		// Finds a published site whose indexPage holds something other than an empty string.
		QueryImpl instance = new QueryImpl().field("status").equal(StatusType.PUBLISHED.name()).field("indexPage").notEqual("");
		return super.load(instance);
	}
	
	public SearchDTO<CMSSite> queryTheme() throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("status").equal(StatusType.PUBLISHED.name());
		return super.query(instance);
	}
	
	public void clearDefaultIndex() throws WebOSBOException {
		// The query has no conditions, so indexDefault is set to false on sites of every status
		// and name, not just published ones.
		super.update(new UpdateImpl().set("indexDefault", false), new QueryImpl());
	}
	
	public String add(CMSSite site) throws WebOSBOException {
		return super.add(site, "name");
	}

	@Override
	protected Class<CMSSite> getClassConvetor() {
		return CMSSite.class;
	}






	/**
	 * status,indexPage serves loadHomeIndex, and themeName,status serves the published-theme
	 * lookups and checks.
	 */
	@Override
	public void init() {
		super.ensureIndex("name");
		super.ensureIndex("status");
		super.ensureIndex("status,indexPage");
		super.ensureIndex("themeName");
		super.ensureIndex("themeName,status");
		
	}

}
