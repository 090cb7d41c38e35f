/*
 * Stores one entry per exposed REST path of an application, keyed by a code derived from the app
 * name and path. register rebuilds an app's entries from the in-memory RESTful cache. It deletes
 * the old entries, then re-adds one entry per cached service path, carrying over price and thread
 * from any old entry with the same code. The organisation lookups join each entry to
 * application-redirect records on appname under ref, so they can filter on ref.organId.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.RestApiExpose;
import com.inet.xportal.module.web.util.CommonUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.RESTfulManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.data.RestExpose;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("RestApiExposeBO")
public class RestApiExposeBO extends MagicContentBO<RestApiExpose> implements BeanInitiateInvoke{

    @Inject
    protected RestApiExposeBO(@ContentContext(context="CloudMngm")MagicContentBF bf) {
        super(bf,"restapi-service");
        
    }

    /**
     * Matches on code alone, with no organisation join; the two-argument overload below adds that
     * filter.
     */
    public RestApiExpose loadByCode(String code) {
        return super.load(new QueryImpl().field("code").equal(code));
    }
    
    public void register(String appname){
        Query query = new QueryImpl().field("appname").equal(appname);
        SearchDTO<RestApiExpose> searchs = query((QueryImpl)query);
        
        // Old entries are indexed by code before deletion so their price and thread survive the
        // rebuild.
        Map<String,RestApiExpose> valued = new HashMap<String, RestApiExpose>();
        if(searchs != null && searchs.getTotal() > 0){
            // The delete happens only when old entries were found, and it always runs before any
            // new entry is added.
            super.remove((QueryImpl)query);
            for(RestApiExpose rae : searchs.getItems()){
                valued.put(rae.getCode(), rae);
            }
        }
        
        if(RESTfulManager.INSTANCE.restful().cacheSize() > 0){
            Iterator<String> restIter = RESTfulManager.INSTANCE.restful().getKeys().iterator();
            while(restIter.hasNext()){
                // the cache holds one RestDTO per service (no descriptions): its path is the one exposed path
                RestExpose restExpose = new RestExpose(0, java.util.Collections.singletonMap(RESTfulManager.INSTANCE.restful().getItem(restIter.next()).getPath(), (String) null));
                if(CollectionUtils.isEmpty(restExpose.getPaths())){
                    continue;
                }
                Iterator<String> pathIter  = restExpose.getPaths().keySet().iterator();
                while(pathIter.hasNext()){
                    String path = pathIter.next();
                    RestApiExpose restApiExpose = new RestApiExpose();
                    restApiExpose.setAppname(appname);
                    restApiExpose.setDescription(restExpose.getPaths().get(path));
                    restApiExpose.setUri(path);
                    // Because the code depends only on appname and uri, the same path gets the
                    // same code on every run, which is what lets the lookup below find its earlier
                    // price and thread.
                    restApiExpose.setCode(CommonUtil.restApiCode(restApiExpose.getAppname(), restApiExpose.getUri()));
                    // A path with no earlier entry is added without price or thread set.
                    if(valued.containsKey(restApiExpose.getCode())){
                        restApiExpose.setPrice(valued.get(restApiExpose.getCode()).getPrice());
                        restApiExpose.setThread(valued.get(restApiExpose.getCode()).getThread());
                    }
                    super.add(restApiExpose);
                }
            }
        }
    }
    
    public RestApiExpose loadByCode(String organId, String code){
        Query query = new QueryImpl().field("ref.organId").equal(organId).field("code").equal(code);
        // Only the first joined match is returned; with no match the method returns null.
        SearchDTO<RestApiExpose> searchs = super.lookups((QueryImpl)query, new String[][]{{"application-redirect", "appname", "appname","ref"}});
        if(searchs != null && searchs.getTotal() > 0){
            return searchs.getItems().get(0);
        }
        return null;
    }
    
    public SearchDTO<RestApiExpose> queryByOrgId(String organId, String appname, int skip, int size){
        QueryImpl queryImpl = new QueryImpl();
        Query query = queryImpl.field("ref.organId").equal(organId);
        if(StringUtils.hasLength(appname)){
            query.field("appname").equal(appname);
        }
        // A negative skip or size leaves offset or limit unset, so skip -1 and size -1 return
        // every matching entry.
        if(skip >= 0){
            query.offset(skip);
        }
        if(size >= 0){
            query.limit(size);
        }
        return super.lookups((QueryImpl)query, new String[][]{{"application-redirect", "appname", "appname","ref"}});
    }
    
    /**
     * An empty or null appname drops the app filter, so the query spans all applications.
     */
    public SearchDTO<RestApiExpose> query(String appname, int skip, int size){
        Query query = new QueryImpl();
        if(StringUtils.hasLength(appname)){
            query.field("appname").equal(appname);
        }
        if(skip >= 0){
            query.offset(skip);
        }
        if(size >= 0){
            query.limit(size);
        }
        return super.query((QueryImpl)query);
    }

    @Override
    protected Class<RestApiExpose> getClassConvetor() {
        return RestApiExpose.class;
    }

    @Override
    public void init() {
        ensureIndex("code");
        ensureIndex("appname");
    }

}
