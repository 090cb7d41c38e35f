/*
 * Keeps per-item view counts in the "cms-analytics" collection, bucketed by the value
 * AnalyticsUtil.densityPeriod returns for the configured popular period. incView adds to one
 * record per firm, item and bucket. The queryPopular variants read records from the current bucket
 * onward, group them by itemID summing count, sort by that sum descending and cap the result at
 * limit. expiredPeriod deletes records from earlier buckets. Each of these methods asks configBO
 * for the period on every call, so the bucket boundary is recomputed each time.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.CMSConstants;
import com.inet.xportal.cms.web.config.CMSConfigManager;
import com.inet.xportal.cms.web.model.CMSAnalyticsModel;
import com.inet.xportal.cms.web.util.AnalyticsUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("CMSAnalyticsBO")
public class CMSAnalyticsBO extends MagicContentBO<CMSAnalyticsModel> implements BeanInitiateInvoke
{
    /**
     * Source of the popular period; it is read on each call, not stored in this class.
     */
    @Inject
    private CMSConfigManager configBO;
    
    @Inject
    public CMSAnalyticsBO(@ContentContext(context = CMSConstants.DB_CONTEXT) MagicContentBF bf)
    {
        super(bf, "cms-analytics");
    }
  
    /**
     * Remove all records older than the popular period from the database
     * 
     */
    public void expiredPeriod()
    {
        // Uses a strict lessThan, so records whose densityTime equals the current bucket are kept.
        super.remove((QueryImpl)new QueryImpl().field("densityTime").lessThan(AnalyticsUtil.densityPeriod(configBO.getPopularPeriod())));

    }
    
    /**
     * Remove all records by itemId
     * 
     */
    public void removeByItemID(String itemId)
    {
        // Matches on itemID alone, so it deletes the item's records for every firm and bucket.
        super.remove(new QueryImpl().field("itemID").equal(itemId));
    }
    
    /**
     * Increase the view count of an item in the current density period
     * 
     */
    public void incView(String docId, String firm, List<String> categories, String itemId, int count)
    {
        // All views in the same bucket for one firm and item share this key and accumulate in a
        // single record.
        int densityTime = AnalyticsUtil.densityPeriod(configBO.getPopularPeriod());
        
        Query query = new QueryImpl().field("firm").equal(firm).field("itemID").equal(itemId).field("densityTime").equal(densityTime);
        
        // count goes up by the given amount, so two calls with 1 and 3 in one bucket raise it by
        // 4. categories is replaced with the latest list, not merged.
        super.update((UpdateImpl)new UpdateImpl().inc("count", count).set("categories", categories), (QueryImpl)query, true); 
       
    }
    
    /**
     * Query popular items of a firm
     * 
     */
    public Map<String, Integer> queryPopular(String docId, String firm, int limit)
    {
        // greaterThanOrEq is the complement of expiredPeriod's lessThan, so this reads exactly the
        // records a purge would keep.
        Query query = new QueryImpl().field("densityTime").greaterThanOrEq(AnalyticsUtil.densityPeriod(configBO.getPopularPeriod())).field("firm").equal(firm);
        
        // Example: records (A,2), (A,3) and (B,4) group to A=5 and B=4, with A first; limit then
        // keeps at most that many groups.
        query.projection("itemID", "count").group(GroupOperator.FIRST, "itemID").group(GroupOperator.SUM, false, "count").order("-count").limit(limit);
      
        // A HashMap does not keep the descending order of the query result, so callers that need
        // the ranking must sort again.
        Map<String, Integer> popular = new HashMap<String, Integer>();
        
        SearchResult result = super.rawQuery((QueryImpl)query);
        
        if (result != null)
        { 
            // Each item is one grouped row carrying itemID and the summed count.
            for (JSONDB js : (List<JSONDB>)result.getItems())
            {
                popular.put(js.getString("itemID"), js.getInteger("count"));
            } 
        }
        
        return popular;
    }
    
    /**
     * Same grouping as the firm variant but with no firm condition. The conditions come from
     * filters through AnalyticsUtil.groupBuilder, called after the projection and grouping are
     * set.
     */
    public Map<String, Integer> queryPopular(String docId, Map<String, List<String>> filters, int limit)
    {
        Query query = new QueryImpl().field("densityTime").greaterThanOrEq(AnalyticsUtil.densityPeriod(configBO.getPopularPeriod())); 
        
        query.projection("itemID", "count").group(GroupOperator.FIRST, "itemID").group(GroupOperator.SUM, false, "count").order("-count").limit(limit);
        
        AnalyticsUtil.groupBuilder(query, filters);
        
        Map<String, Integer> popular = new HashMap<String, Integer>();
        
        SearchResult result = super.rawQuery((QueryImpl)query);
        
        if (result != null)
        { 
            for (JSONDB js : (List<JSONDB>)result.getItems())
            {
                popular.put(js.getString("itemID"), js.getInteger("count"));
            } 
        }
        
        return popular;
    }
    
    /**
     * Query popular items of the given firms, optionally restricted to categories
     * 
     */
    public Map<String, Integer> queryPopular(String docId, List<String> firms, List<String> categories,  int limit)
    {
        // Restricts to any of the given firms rather than one.
        Query query = new QueryImpl().field("densityTime").greaterThanOrEq(AnalyticsUtil.densityPeriod(configBO.getPopularPeriod())).field("firm").in(firms);  
        
        query.projection("itemID", "count").group(GroupOperator.FIRST, "itemID").group(GroupOperator.SUM, false, "count").order("-count").limit(limit);
        
        // A null or empty categories list adds no category condition, so all categories count.
        if(!CollectionUtils.isEmpty(categories))
        {
            query.field("categories").in(categories);
        }
        
        Map<String, Integer> popular = new HashMap<String, Integer>();
        
        SearchResult result = super.rawQuery((QueryImpl)query);
        
        if (result != null)
        { 
            for (JSONDB js : (List<JSONDB>)result.getItems())
            {
                popular.put(js.getString("itemID"), js.getInteger("count"));
            } 
        }
        
        return popular;
    }
    
    @Override
    protected Class<CMSAnalyticsModel> getClassConvetor()
    {
        return CMSAnalyticsModel.class;
    }

    @Override
    public void init()
    {
        // A single compound index led by firm, itemID and densityTime, the fields incView matches
        // on.
        ensureIndex("firm,itemID,densityTime,count,categories");
    }
}
