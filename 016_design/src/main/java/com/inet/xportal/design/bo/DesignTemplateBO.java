/*
 * Keeps design templates in the design-template collection and looks them up by name, by id plus
 * creator, or by the pageMakeup flag. add stamps a missing creator with the current principal and
 * then skips the insert when any template already has the same name, returning the stored
 * template's uuid. Names therefore stay unique across all creators. queryPageMaker and queryByPage
 * split templates by pageMakeup true or false, and both leave the content field out of the listed
 * results.
 */
package com.inet.xportal.design.bo;

import com.inet.xportal.design.model.DesignTemplate;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * DesignTemplateBO
 */
@Named("DesignTemplateBO")
public class DesignTemplateBO extends MagicContentBO<DesignTemplate> implements BeanInitiateInvoke {

    // Collection name
    public static final String COLLECTION = "design-template";
    
    @Inject
    protected DesignTemplateBO(MagicContentBF bf) {
        super(bf, COLLECTION);
    }

    /* Override */

    @Override
    public String add(DesignTemplate designTemplate) throws WebOSBOException {
        if (!StringUtils.hasLength(designTemplate.getCreator())) {
        	designTemplate.setCreator(SecurityUtil.getPrincipal());
        }
        // Lookup is by name alone, so a template named "Home" by one user blocks another user's
        // "Home" and returns the first one's uuid.
        DesignTemplate dt = loadByName(designTemplate.getName());
        if (dt == null) {
            return super.add(designTemplate);
        } else {
            return dt.getUuid();
        }
    }
    
    public DesignTemplate loadByName(String name) throws WebOSBOException{
    	return super.load(new QueryImpl().
    			field("name").equal(name));
    }
    
    public DesignTemplate loadPage(String id, String creator) throws WebOSBOException{
    	// Both creator and id must match; an id stored under a different creator yields null.
    	return super.load(((Query)new QueryImpl().
                field("creator").equal(creator)).
                field("_id").equal(BaseDBStore.getId(id)));
    }
    
    public DesignTemplate loadPage(String id) throws WebOSBOException{
    	return super.load(((Query)new QueryImpl().
                field("pageMakeup").equal(true)).
                field("_id").equal(BaseDBStore.getId(id)));
    }
    
    public DesignTemplate loadPageMaker(String id) throws WebOSBOException{
    	// Uses the same criteria as loadPage(String): only templates whose pageMakeup is true are
    	// found.
    	return super.load(((Query)new QueryImpl().
                field("pageMakeup").equal(true)).
                field("_id").equal(BaseDBStore.getId(id)));
    }
    
    public SearchDTO<DesignTemplate> queryPageMaker() throws WebOSBOException{
        return (SearchDTO<DesignTemplate>)super
                .query((QueryImpl)((Query)new QueryImpl().field("pageMakeup").equal(true)).retrievedFields(false, "content"));
    }
    
    public SearchDTO<DesignTemplate> queryByPage() throws WebOSBOException{
    	return (SearchDTO<DesignTemplate>)super.
    			query((QueryImpl)((Query)new QueryImpl().field("pageMakeup").equal(false)).retrievedFields(false, "content"));
    }

	@Override
	protected Class<DesignTemplate> getClassConvetor() {
		return DesignTemplate.class;
	}

	@Override
	public void init() {
		// Indexes the name, pageMakeup and creator fields that the lookups above filter on.
		ensureIndex("name");
		ensureIndex("pageMakeup");
		ensureIndex("creator");
	}
}
