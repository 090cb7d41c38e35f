/*
 * Stores CMS design pages in the "cms-design-page" collection of the CloudSphere content store,
 * and looks them up or removes them within one site. Every query starts from an equality on siteID
 * and may narrow it by page name, theme name or document id. A string id is turned into the
 * store's id type with BaseDBStore.getId before it is compared with "_id". init creates indexes on
 * siteID alone and on siteID paired with page or themeName, which are the filters the methods
 * build.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSPage;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("CMSDesignPageBO")
public class CMSPageBO extends MagicContentBO<CMSPage> implements BeanInitiateInvoke {
	
	@Inject
	protected CMSPageBO(@ContentContext(context = "CloudSphere") MagicContentBF bf) {
		super(bf, "cms-design-page");
	}

	@Override
	public String add(CMSPage bean) throws WebOSBOException {
		// The field names siteID and page go to the inherited add together with the bean.
		return super.add(bean, "siteID", "page");
	}

	public SearchDTO<CMSPage> query(String siteID, boolean query) throws WebOSBOException {
		Query qry = null; 
		// When query is false, compiledHTML and designHTML are left out of each returned page, so
		// a listing does not carry the page markup. When it is true, whole documents come back.
		if(!query)
			qry = new QueryImpl().field("siteID").equal(siteID).retrievedFields(false, "compiledHTML", "designHTML");
		else
		    qry = new QueryImpl().field("siteID").equal(siteID);
		return super.query((QueryImpl)qry);
	}
	
	public List<String> pageIDList(String siteID) throws WebOSBOException {
		Query qry = null; 
		qry = new QueryImpl().field("siteID").equal(siteID);
		// Unlike the distinct calls in the other classes, no field name is given here. The values
		// in the list come from the inherited single-argument distinct.
		return super.distinct((QueryImpl)qry);
	}

	public CMSPage loadByName(String siteID, String page) throws WebOSBOException {
		Query qry = new QueryImpl().field("siteID").equal(siteID).field("page").equal(page); 
		return super.load((QueryImpl)qry);
	}
	
	public SearchDTO<CMSPage> queryByName(String siteID, Collection<String> pages) throws WebOSBOException {
		// Matches any page of the site whose name is one of the given names.
		Query qry = new QueryImpl().field("siteID").equal(siteID).field("page").in(pages); 
		return super.query((QueryImpl)qry);
	}
	
	public CMSPage loadBySite(String siteID, String id) throws WebOSBOException {
		// Filtering on siteID as well as on the id means an id that belongs to a different site
		// does not match.
		Query qry = new QueryImpl().field("siteID").equal(siteID).field("_id").equal(BaseDBStore.getId(id)); 
		return super.load((QueryImpl)qry);
	}

	public void removeByTheme(String siteID, String themeName) throws WebOSBOException {
		Query qry = new QueryImpl().field("siteID").equal(siteID).field("themeName").equal(themeName); 
		super.remove((QueryImpl)qry);
	}

	public void removeBySite(String siteID) throws WebOSBOException {
		Query qry = new QueryImpl().field("siteID").equal(siteID); 
		// Deletes every page stored under the site, whatever its theme.
		super.remove((QueryImpl)qry);
	}
	
	public void removeBySite(String siteID, String id) throws WebOSBOException {
		// The document is removed only when both the converted id and the siteID match.
		Query qry = new QueryImpl().field("siteID").equal(siteID).field("_id").equal(BaseDBStore.getId(id)); 
		super.remove((QueryImpl)qry);
	}
	
	/**
	 * Merges the customArea maps of all pages whose siteID matches the given value.
	 */
	public Map<String, String> pluginCustom(String pluginName) {
		// The pluginName argument is compared with the siteID field, and only customArea is read
		// from each matching page.
		Query qry = new QueryImpl().field("siteID").equal(pluginName).retrievedFields(true, "customArea");
		Map<String, String> customs = new HashMap<String, String>();
		SearchDTO<CMSPage> pages =  super.query((QueryImpl)qry);
		// A null result or a total of zero leaves the map empty, so callers always get a map back.
		if(pages != null && pages.getTotal() > 0) {
			for(CMSPage page : pages.getItems()) {
				if(!CollectionUtils.isEmpty(page.getCustomArea())) {
					// Pages are merged in result order. When two pages share a key, the later
					// page's value replaces the earlier one.
					customs.putAll(page.getCustomArea());
				}
			}
		}
		return customs;
	}

	@Override
	protected Class<CMSPage> getClassConvetor() {
		return CMSPage.class;
	}

	@Override
	public void init() {
		// These three indexes match the siteID, siteID+page and siteID+themeName filters used
		// above.
		ensureIndex("siteID");
		ensureIndex("siteID,page");
		ensureIndex("siteID,themeName");
	}
}
