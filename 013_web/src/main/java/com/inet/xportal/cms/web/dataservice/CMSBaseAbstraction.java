/*
 * Base for CMS services that resolve category lists from request parameters. It combines the
 * "group" and "category" parameters, the "allcategrp" flag (default true) and an internal marker
 * into a cache key. It looks categories up in the shared web content cache before asking
 * CMSCategoryBO. Results are cached as JSON strings and read back as lists of strings. Subclasses
 * can override requiredCateGrp, internal, getGroup and getCategory, and these change both the
 * cache key and the query.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.xportal.cms.web.bo.CMSCategoryBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class CMSBaseAbstraction extends CMSContextAbstraction {

    @Inject
    protected CMSCategoryBO cateBO;
    protected boolean requiredCateGrp(Map<String, Object> sysdataMap){
       return  XParamUtils.getBoolean("allcategrp",sysdataMap,Boolean.TRUE);
    }

    /**
     * Returning true adds an "INTERNAL" prefix to the cache path, keeping internal and public
     * results in separate cache entries.
     */
    protected boolean internal(AbstractBaseAction action){
        return false;
    }
    /**
     * The path encodes every input that changes the query result. Take internal false, allcategrp
     * true, group "news" and category "sport": the path is "/required/news/sport". Empty group and
     * category add no segments.
     */
    protected final String cateCacheID(CMSFirm firm,String group,String category, AbstractBaseAction action,Map<String, Object> sysdataMap){
        String type=internal(action)?"INTERNAL":"";
        String path="";
        if(requiredCateGrp( sysdataMap)){
            path=type+"/required";
        }else{
            path=type+"/optional";
        }
        if(StringUtils.hasLength( group)){
            path+="/"+group;
        }
        if(StringUtils.hasLength( category)){
            path+="/"+category;
        }
        return  CMSCategoryBO.cateCacheID(getCMSPrefix(firm), getLanguage(action, sysdataMap), path);
    }
    protected String getGroup(Map<String, Object> sysdataMap){
        return XParamUtils.getString("group",sysdataMap,"");
    }
    protected String getCategory(Map<String, Object> sysdataMap){
        return XParamUtils.getString("category",sysdataMap,"");
    }
    protected final List<String> categories(CMSFirm firm, AbstractBaseAction action,Map<String, Object> sysdataMap)throws WebOSBOException {
        String appID = getCMSPrefix(firm);
        String lang = getLanguage(action, sysdataMap);
        String category=getCategory(sysdataMap);
        String group=getGroup(sysdataMap);
        String cacheKey =cateCacheID( firm,group,category,action,sysdataMap);
        // The cache is read before the empty-filter check, so a cached entry for this key always
        // wins.
        if(WebContentManager.INSTANCE.cache().contains(cacheKey)){
            return JSONUtils.transfer(WebContentManager.INSTANCE.cache().getItem(cacheKey),String.class);
        }
        // With the optional mode and no group or category, nothing is queried. The empty list is
        // returned without being cached.
        if(!requiredCateGrp( sysdataMap) && !StringUtils.hasLength( category) && !StringUtils.hasLength( group)){
            return new ArrayList<>();
        }
        List<String> item= cateBO.categories(action.getSiteID(), appID,group,lang,category);
        if(item == null) {
            // An empty result is cached too, so the next identical request does not query again.
            item=new ArrayList<>();
        }
        WebContentManager.INSTANCE.cache().setItem(cacheKey, JSONUtils.toString(item));
        return item;
    }

    /**
     * This overload takes explicit category groups and neither reads nor writes the cache. A null
     * result becomes an empty list.
     */
    protected final List<String> categories(List<String> categorygrps, AbstractBaseAction action,Map<String, Object> sysdataMap) throws WebOSBOException{
        List<String> item= cateBO.categories(action.getSiteID(), categorygrps,getGroup(sysdataMap),getLanguage(action,  sysdataMap),getCategory(sysdataMap));
        if(item == null) {
            return new ArrayList<>();
        }
        return item;
    }

}
