/*
 * Stores firm-group records in the "cms-firm-group" collection, each linking a source firm and
 * category to a list of destination group and name pairs. Lookups and removal filter by srcfirm,
 * optionally with srccate, which are the two indexes created in init. firmCategory folds every
 * record of a firm into one map from firm or group to its distinct names. childrenConvertMap tells
 * the base class to turn destfirm entries into PairValueGroup objects.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSFirmGroup;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSFirmGroupBO")
public class CMSFirmGroupBO extends MagicContentBO<CMSFirmGroup> implements BeanInitiateInvoke {
   
    /**
     * Maps a child field name to the class its entries are converted into; it is shared by every
     * instance and filled once by the static block below.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
    static {
        childrenConvert.put("destfirm", PairValueGroup.class);
    }  
    
    @Inject
    protected CMSFirmGroupBO(@ContentContext(context="CMSContext") MagicContentBF bf) {
        super(bf, "cms-firm-group");
    }    
    
    public void removeByCategory(String firm, String category) {
        // Source firm and category are matched together, so only records of this firm with this
        // category are removed.
        Query query = new QueryImpl().field("srcfirm").equal(firm).field("srccate").equal(category);
        super.remove((QueryImpl) query);
    }
    public CMSFirmGroup loadByCategory(String firm, String category) {
        Query query = new QueryImpl().field("srcfirm").equal(firm).field("srccate").equal(category);
        return super.load((QueryImpl) query);
    }
    public SearchDTO<CMSFirmGroup> query(String firm) {
        Query query = new QueryImpl().field("srcfirm").equal(firm);
        return super.query((QueryImpl) query);
    }    
    
    /**
     * Keys are the source firm and every destination group; values hold distinct names in
     * first-seen order. Example: one record with srcfirm A, srccate news and destfirm [{group B,
     * name sport}] gives {A:[news], B:[sport]}. A null search result gives an empty map.
     */
    public Map<String, List<String>> firmCategory(String firm) {
        Map<String, List<String>> map = new HashMap<String, List<String>>(); 
        SearchDTO<CMSFirmGroup> sr =  this.query(firm);
        if (sr != null) {
            for (CMSFirmGroup fg : sr.getItems()) {
                if (!map.containsKey(fg.getSrcfirm())) {
                    map.put(fg.getSrcfirm(), new ArrayList<>());
                }
                if (!map.get(fg.getSrcfirm()).contains(fg.getSrccate())) {
                    map.get(fg.getSrcfirm()).add(fg.getSrccate());
                }
                // Destination pairs go into the same map, so a group equal to the source firm adds
                // to that firm's list instead of replacing it.
                for (PairValueGroup pv : fg.getDestfirm()) {
                    if (!map.containsKey(pv.getGroup())) {
                        map.put(pv.getGroup(), new ArrayList<>());
                    }
                    if (!map.get(pv.getGroup()).contains(pv.getName())) {
                        map.get(pv.getGroup()).add(pv.getName());
                    }
                }
            }
        }        
        return map;
    }
    
    @Override
    public void init() {
        // These indexes match the srcfirm-only and srcfirm plus srccate filters used above.
        super.ensureIndex("srcfirm");
        super.ensureIndex("srcfirm,srccate");
    }
    
    @Override
    protected Class<CMSFirmGroup> getClassConvetor() {
        return CMSFirmGroup.class;
    }
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return CMSFirmGroupBO.childrenConvert;
    }    
}
