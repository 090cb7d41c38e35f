/*
 * Moves dynamic plugin records read raw from "cms-plugin-dynamic" into CMSPluginDynamicBO, copying
 * each one only when the target has no record for the same firm, theme, plugin and page. The
 * matched source records are then deleted. An empty firm selects records of every firm.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("CMSMigrateDynBO")
public class CMSMigrateDynBO extends MagicContentBO<CMSPluginDynamic> {
    
    @Inject
    private CMSPluginDynamicBO dynamicBO;
    
    @Inject
    public CMSMigrateDynBO(@ContentContext(context="CMSContext") MagicContentBF bf) {
        super(bf, "cms-plugin-dynamic");
    }
    
    public void migration(String firm) {
        Query<?> query = new QueryImpl();
        if (StringUtils.hasLength(firm))
            query.field("firm").equal(firm);        
        // Raw JSON records are read, so fields are taken by name rather than through model
        // conversion.
        SearchResult<JSONDB> sr = this.rawQuery((QueryImpl) query);
        if (sr != null && sr.getTotal() > 0) {
            for(JSONDB item : sr.getItems()) {
                String theme =  item.getString("theme");
                String plug = item.getString("plugin");
                String area = item.getString("area");
                String page = item.getString("page");
                String firmn = item.getString("firm");
                // Records already present in the target are not copied, yet they are still removed
                // from this collection below.
                if (!(dynamicBO.load(firmn, theme, plug, page) != null)) {
                    CMSPluginDynamic d = new CMSPluginDynamic();
                    d.setFirm(firmn);
                    d.setTheme(theme);
                    d.setPlugin(plug);
                    // An empty area or page is stored as "--".
                    d.setArea(StringUtils.hasLength(area)?area:"--");
                    d.setPage(StringUtils.hasLength(page)?page:"--");
                    if (item.containsKey("pluginKeys")) {
                        d.setPluginKeys(JSONObject.fromObject(item.get("pluginKeys")));
                        // The plugin keys are also placed under the "vi" key of the content map.
                        d.getContent().put("vi", d.getPluginKeys());
                    }
                    if (item.containsKey("pluginTypes"))
                        d.setPluginTypes((List<String>)item.get("pluginTypes"));
                    if (item.containsKey("asset"))
                        d.setAsset((Map<String, List<String>>)item.get("asset"));
                    dynamicBO.add(d);
                }
            }
            // Removal reuses the same query, so it deletes every matched record, including those
            // not copied; nothing is removed when the query found none.
            super.remove((QueryImpl) query);
        }        
    }
    
    @Override
    protected Class<CMSPluginDynamic> getClassConvetor() {
        return CMSPluginDynamic.class;
    }    

}
