package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.FirmDurtyTable;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import com.inet.xportal.xdb.persistence.JSONDB;
/**
 * The type Firm durty table bo.
 */
@Named("FirmDurtyTableBO")
public class FirmDurtyTableBO extends MagicContentBO<FirmDurtyTable> implements BeanInitiateInvoke {

    /**
     * Instantiates a new Firm durty table bo.
     *
     * @param bf the bf
     */
    @Inject
    protected FirmDurtyTableBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
        super(bf, "icloudplatform-firm-mapgroup");
    }

    /**
     * Pop organ id string.
     *
     * @return the string
     */
    public String popOrganId() {
        // Takes whichever record the empty query loads first, deletes it and returns its organ id.
        // An empty string means nothing is queued.
        FirmDurtyTable group = super.load(new QueryImpl<>());
        if (group != null) {
            super.remove(group.getUuid());
            return group.getOrganId();
        }
        return "";
    }

    public void removeByOrgId(String orgId) {
        Query query = new QueryImpl<>().field("organId").equal(orgId);
        super.remove((QueryImpl<JSONDB>) query);
    }

    /**
     * 组织机构标识发生改变
     *
     * @param fromOrgId the previous organ id
     * @param toOrgId   the new organ id
     * @throws WebOSBOException the web os bo exception
     */
    @ActionDependAnnotation(type = "firmReplaceOrganId")
    public void replaceOrganId(String fromOrgId, String toOrgId) throws WebOSBOException {
        // When an organ id changes, only entries queued under the new id are removed. Entries
        // under the old id stay queued.
        Query query = new QueryImpl<>().field("organId").equal(toOrgId);
        super.remove((QueryImpl<JSONDB>) query);
    }

    /**
     * 当删除组织机构时讲其添加到待删除列表中
     *
     * @param organId the organ id
     * @throws WebOSBOException the web os bo exception
     */
    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeByOrganId(String organId) throws WebOSBOException {
        // Queues the organization for later deletion. There is no duplicate check, so repeated
        // removals queue it more than once.
        FirmDurtyTable group = new FirmDurtyTable();
        group.setOrganId(organId);
        super.add(group);
    }

    @Override
    public void init() {
        // Backs removeByOrgId and replaceOrganId.
        ensureIndex("organId");
    }

    @Override
    protected Class<FirmDurtyTable> getClassConvetor() {
        return FirmDurtyTable.class;
    }
}
