/*
 * Keeps platform organisations in the "expway-orgnization" store, with organId as the field used
 * to load a single organisation. query returns every stored record ordered by organName. loadByID
 * matches on organId rather than on the record id.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.framecore.model.ExpwayOrganization;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 平台机构<br>
 */
@Named("ExpwayOrganizationBO")
public class ExpwayOrganizationBO extends MagicContentBO<ExpwayOrganization> {

    /**
     * 构造函数
     */
    @Inject
    protected ExpwayOrganizationBO(MagicContentBF magicContentBF) {
        // Store name used for all organisation records.
        super(magicContentBF, "expway-orgnization");
    }

    /**
     * 新增
     */
    public String add(ExpwayOrganization model) throws WebOSBOException {
        // Passes "organId" as the field argument of the inherited add.
        return super.add(model, "organId");
    }

    /**
     * 查询所有
     */
    public SearchDTO<ExpwayOrganization> query() throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // Only an ordering is set, so every organisation is returned, sorted by organName.
        query.order("organName");
        return super.query(query);
    }

    /**
     * 加载部门
     *
     * @param organId 机构ID
     * @return 部门
     * @throws WebOSBOException
     */
    public ExpwayOrganization loadByID(String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // Matches organId, not the record's own id.
        query.field("organId").equal(organId);
        return super.load(query);
    }

    /**
     * @see com.inet.xportal.xdb.business.BaseDBStore#getClassConvetor()
     */
    @Override
    protected Class<ExpwayOrganization> getClassConvetor() {
        return ExpwayOrganization.class;
    }
}
