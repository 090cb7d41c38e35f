package com.inet.xportal.design.bo;

import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;

/**
 * DesignPageBO
 */
@Named("DesignPageBO")
public class DesignPageBO extends MagicContentBO<DesignPage> implements BeanInitiateInvoke {

    // Collection name
    public static final String COLLECTION = "design-page";

    @Inject
    protected DesignPageBO(MagicContentBF bf) {
        super(bf, COLLECTION);
    }

    /* Override */

    @Override
    public void init() {
        // Index order follows the query shapes: creator with created descending for listings, plus
        // type for queryByType, and name for loadByName.
        ensureIndex("name");
        ensureIndex("creator");
        ensureIndex("creator,-created");
        ensureIndex("creator,type,-created");
        ensureIndex("creator,name");
    }

    /* Managements */

    @Override
    public String add(DesignPage designPage) throws WebOSBOException {
        // The creator is defaulted before the lookup, so the duplicate check is scoped to the
        // effective owner.
        if (!StringUtils.hasLength(designPage.getCreator())) {
            designPage.setCreator(SecurityUtil.getPrincipal());
        }
        // Created is set even when an existing page is found, but in that case this object is
        // never saved.
        designPage.setCreated(new Date().getTime());
        // Only one page is kept per name and creator. An existing page's uuid is returned and its
        // stored record is not changed.
        DesignPage dp = loadByName(designPage.getName(), designPage.getCreator());
        if (dp == null) {
            return super.add(designPage);
        } else {
            return dp.getUuid();
        }
    }
    
    public List<String> typeOfPage() throws WebOSBOException{
        return (List<String>)super.distinct("type", new QueryImpl());
    }
    
    /**
     * transfer the designPage owner to newCreator..
     * 
     * @param oldCreator old designPage owner
     * @param newCreator the transfer person
     */
    public void transferOwner(String oldCreator, String newCreator) throws WebOSBOException{
        // Every page of the old owner is reassigned, whatever its type.
        QueryImpl query = new QueryImpl();
        query.field("creator").equal(oldCreator);
        super.update((UpdateImpl)new UpdateImpl().set("creator", newCreator),query);
    }
    
    /**
     * checking the designPage exist or not
     * @param pageName the designPage name
     * @param creator the creator
     * @return return true if exists.
     */
    public boolean existsByName(String pageName, String creator) throws WebOSBOException{
        QueryImpl query = new QueryImpl();
        query.field("creator").equal(creator);
        query.field("name").equal(pageName);
        return super.count(query) > 0;
    }
    
    /**
     * return the designPage instance without creator.
     * @param pageName the page name
     * @throws WebOSBOException 
     */
    public DesignPage loadByName(String pageName) throws WebOSBOException{
        // An empty creator skips the creator filter, so this matches the name across all creators.
        return loadPage("", pageName, "");
    }
    
    /**
     * return a designPage instance
     * @param pageName the page name
     * @param creator the creator
     * @return DesignPage if found, otherwise null.
     * @throws WebOSBOException 
     */
    public DesignPage loadByName(String pageName, String creator) throws WebOSBOException{
        return loadPage("", pageName, creator);
    }
    
    /**
     * return a designPage instance
     * @param id the page id
     * @param creator the creator
     * @return DesignPage if found, otherwise null
     * @throws WebOSBOException 
     */
    public DesignPage loadByCreator(String id, String creator) throws WebOSBOException{
        return loadPage(id, "", creator);
    }
    
    /**
     * return designPage instance
     * 
     * @param id the page id
     * @param pageName the page name
     * @param creator the creator
     */
    private DesignPage loadPage(String id, String pageName, String creator) throws WebOSBOException {
        // Each blank argument drops its filter. With all three blank, the load has no filter at
        // all.
        QueryImpl query = new QueryImpl();
        if(StringUtils.hasLength(creator)){
            query.field("creator").equal(creator);
        }
        if(StringUtils.hasLength(pageName)){
            query.field("name").equal(pageName);
        }
        if(StringUtils.hasLength(id)){
            query.field("_id").equal(BaseDBStore.getId(id));
        }
        return super.load(query);
    }
    
    /**
     * return the designPage {@link SearchDTO} instnace by creator
     * 
     * @param creator the page creator
     */
    public SearchDTO<DesignPage> queryByCreator(String creator) throws WebOSBOException{
        return queryByCreator(creator,"");
    }
    
    /**
     * return the designPage {@link SearchDTO} instance by ids
     * 
     * @param ids
     * @return 
     * @throws com.inet.xportal.web.exception.WebOSBOException 
     */
    public SearchDTO<DesignPage> queryPage(String ids) throws WebOSBOException{
        // A blank creator means pages of any creator, restricted only by the id list.
        return queryByCreator("",ids);
    }
    
    
    private QueryImpl<JSONDB> queryBuilder(String creator) throws WebOSBOException{
        return queryBuilder(creator, "");
    }
    
    private QueryImpl<JSONDB> queryBuilder(String creator, String type) throws WebOSBOException{
        QueryImpl query = new QueryImpl();
        // Listings leave out content, mcontent and design. Load a page on its own to get those
        // fields.
        query.retrievedFields(false, "content","mcontent","design");
        
        if (StringUtils.hasLength(creator)) {
            query.field("creator").equal(creator);
        }
        if(StringUtils.hasLength(type)) {
            query.field("type").equal(type);
        } else {
            // A blank type does not mean "any type": it matches only pages where type is absent or
            // empty.
            query.and(query.or((Criteria) query.criteria("type").doesNotExist(), 
                    (Criteria) query.criteria("type").equal("")));
        }
        
        //order by created desc
        query.order("-created");
        return query;
    }
    
    /**
     * return the designPage {@link SearchDTO} instnace by creator and ids
     * 
     * @param creator
     * @param ids
     * @return 
     * @throws com.inet.xportal.web.exception.WebOSBOException 
     */
    public SearchDTO<DesignPage> queryByCreator(String creator, String ids) throws WebOSBOException{
        QueryImpl query = queryBuilder(creator);
        //append the ids in the query
        if (StringUtils.hasLength(ids)) {
            // The ids are comma separated. For example, with "a1,,b2", the empty entry is skipped.
            List<ObjectId> ends = new ArrayList<>();
            String idSs[] = ids.split(",");
            for (String _id : idSs) {
                if (!StringUtils.hasLength(_id)) {
                    continue;
                }
                if (ObjectId.isValid(_id)) {
                    ends.add(BaseDBStore.getId(_id));
                } else {
                    // An invalid id becomes a fresh ObjectId that no stored page has, so it
                    // matches nothing and does not widen the result.
                    ends.add(new ObjectId());
                }
            }
            // If no entries remain (for example ",,"), no _id filter is added and all pages of the
            // creator are returned.
            if (!CollectionUtils.isEmpty(ends)) {
                query.field("_id").in(ends);
            }
        }

        return (SearchDTO<DesignPage>) super.query(query);
    }

    /**
     * return the designpage searchdto by creator and type;
     * @param creator
     * @param type
     * @return
     * @throws WebOSBOException 
     */
    public SearchDTO<DesignPage> queryByType(String creator, String type) throws WebOSBOException{
        return super.query(queryBuilder(creator, type));
    }
    
    /**
     * return the designpage searchdto by type and current principal;
     * @param type
     * @return
     * @throws WebOSBOException 
     */
    public SearchDTO<DesignPage> queryByType(String type) throws WebOSBOException{
        // Scoped to the currently logged-in principal.
        return queryByType(SecurityUtil.getPrincipal(), type);
    }
    
    /**
     * return the {@link DesignPage} list for the current logged in user
     * 
     * @return the {@link SearchDTO}
     */
    public SearchDTO<DesignPage> query() throws WebOSBOException{
        return queryByCreator(SecurityUtil.getPrincipal());
    }
    
    @Override
    protected Class<DesignPage> getClassConvetor() {
        return DesignPage.class;
    }
    
}
