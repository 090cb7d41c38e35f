/*
 * Seeds access-control rules for every site from the ACL.json resource, which is parsed as a JSON
 * array of rule entries. For each site returned by SiteBO.query, each entry becomes a FirmACLModel
 * scoped to that site's firm context and prefix. Its maps come from the entry's comma-separated
 * "maps" string. A rule is saved only when none with the same name exists there. Then every stored
 * rule of that site that grants workflow_admin but not xgate_admin has xgate_admin appended and is
 * saved again. FrameCoreInitBO runs this before template initialisation.
 */
package com.inet.xportal.framecore.bo;

import com.inet.base.util.StringUtils;
import com.inet.xportal.nosql.web.bo.FirmACLBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmACLModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ACL 初始化<br>
 */
@Named("ACLInitBO")
public class ACLInitBO {

    /* 日志 */
    private static final Logger logger = LoggerFactory.getLogger(ACLInitBO.class);

    /* ACL Service */
    @Inject
    private FirmACLBO aclBO;


    /**
     * 初始化
     */
    public void init() {
        // 规则
        String configContext = ResourceUtil.getResourceAsString("ACL.json");
        // 配置
        if (StringUtils.hasLength(configContext)) {
            // Reached only when the resource text is non-empty; an empty array skips all work
            // below, including the xgate_admin pass.
            JSONArray config = ResourceUtil.getJsonAsArray(configContext);
            // 存在数据
            if (config.size() > 0) {
                // 站点服务
                SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
                // 查询
                SearchDTO<SiteDataModel> result = siteBO.query();
                // A null result or a zero total means no site gets rules or the xgate_admin pass.
                if (result != null && result.getTotal() > 0) {
                    for (SiteDataModel site : result.getItems()) {
                        // 循环配置
                        for (int idx = 0; idx < config.size(); idx++) {
                            // The cast sits outside the try, so an element that is not a JSON
                            // object ends init with an exception rather than a warning.
                            JSONObject item = (JSONObject) config.get(idx);
                            try {
                                // 匹配
                                String[] arr = item.getString("maps").split(",");
                                // Splitting "a,b" gives the list [a, b]; nothing is trimmed, so
                                // "a, b" gives "a" and " b".
                                List<String> maps = new ArrayList<String>();
                                for (int m = 0; m <= (arr.length - 1); m++) {
                                    maps.add(arr[m]);
                                }
                                // 权限规则
                                FirmACLModel acl = new FirmACLModel();
                                acl.setName(item.getString("name"));
                                acl.setDescription(item.getString("description"));
                                // Firm context and prefix come from the current site, so the same
                                // config entry yields one rule per site.
                                acl.setFirmContext(site.getFirmContext());
                                acl.setPrefix(site.getPrefix());
                                acl.setMaps(maps);
                                // 不存在规则则新增
                                if (acl != null && aclBO.loadByName(acl.getFirmContext(), acl.getPrefix(),
                                        acl.getName()) == null) {
                                    // Saved only when loadByName finds nothing for this firm
                                    // context, prefix and name, so reruns add no duplicates and
                                    // never overwrite the maps of a rule already stored.
                                    aclBO.add(acl);
                                }
                                // Logged for every entry that got this far, whether or not a rule
                                // was added.
                                logger.debug("init success acl: {}", item);
                            }
                            catch (Exception e) {
                                // An exception while building or saving one entry, for example
                                // from reading a key it lacks, is logged with the entry and the
                                // loop moves to the next entry.
                                logger.warn("init error acl: {}", item);
                            }
                        }
                        // 兼容
                        SearchDTO<FirmACLModel> aclResult = aclBO.query(site.getFirmContext(), site.getPrefix());
                        // Runs for each site after its config entries, so rules added just above
                        // are included.
                        if (aclResult != null && aclResult.getItems() != null) {
                            for (FirmACLModel acl : aclResult.getItems()) {
                                // The contains check on xgate_admin keeps this idempotent: a
                                // second run finds it present and writes nothing.
                                if (acl.getMaps().contains("workflow_admin")
                                        && !acl.getMaps().contains("xgate_admin")) {
                                    // The list is changed in place and then persisted by uuid;
                                    // without the update call the change would be lost.
                                    acl.getMaps().add("xgate_admin");
                                    aclBO.update(acl.getUuid(), acl);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
