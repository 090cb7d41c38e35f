/*
 * Keeps the procedures an organ offers in the "expway-firm-procedure" store, one record per organ
 * and procedure id. The expway flag separates records copied from the platform (true) from locally
 * kept ones (false). synExpwayProcedure replaces an organ's platform records: it removes every
 * expway record of the organ, fetches the platform's procedures through ExpwayUtilBO, and adds
 * each as a new expway record. Local records are never touched by the sync. procedures and
 * queryByOrganId cover both kinds.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 部门办事<br>
 */
@Named("FirmProcedureBO")
public class FirmProcedureBO extends MagicContentBO<FirmProcedure> {

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(FirmProcedureBO.class);

    /**
     * 平台服务
     */
    @Inject
    private ExpwayUtilBO utilBO;

    /**
     * 构造函数
     */
    @Inject
    protected FirmProcedureBO(MagicContentBF magicContentBF) {
        // Store name for all organ procedure records.
        super(magicContentBF, "expway-firm-procedure");
    }

    /**
     * 新增
     */
    public String add(FirmProcedure model) throws WebOSBOException {
        // Passes "organId" and "procedureID", the pair the loader below matches on, to the
        // inherited add.
        return super.add(model, "organId", "procedureID");
    }

    /**
     * 根据机构和办事代码(UUID) 获取，确定唯一
     *
     * @param organId     机构ID
     * @param procedureId 流程ID
     * @throws WebOSBOException
     */
    public FirmProcedure loadByProcedureID(String organId, String procedureId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("procedureID").equal(procedureId);
        // Organ and procedure id together pick one record.
        return super.load(query);
    }

    /**
     * 删除平台流程
     *
     * @param organId 机构ID
     */
    public void removeExpwayProcedure(String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // Only platform-synced records are removed, so local procedures survive a sync.
        query.field("expway").equal(true);
        super.remove(query);
    }

    /**
     * 查询
     *
     * @param organId 机构ID
     * @return FirmProcedure
     */
    public SearchDTO<FirmProcedure> queryByOrganId(String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // Returns both platform and local procedures of the organ.
        return super.query(query);
    }

    /**
     * 确定ID
     *
     * @param organId 机构ID
     * @return procedureIDs
     */
    public List<String> procedures(String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // Distinct procedure ids across platform and local records, so an id present in both
        // appears once.
        return super.distinct("procedureID", query);
    }

    /**
     * 查询本地流程
     *
     * @param organId 机构ID
     * @return FirmProcedure
     */
    public SearchDTO<FirmProcedure> localByOrganId(String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("expway").equal(false);
        // expway false selects the organ's local procedures only.
        return super.query(query);
    }

    /**
     * 同步平台流程
     *
     * @param firmProfile 机构客户服务参数
     * @param firm        注册部门
     * @return 成功条数
     */
    public int synExpwayProcedure(FirmProfileModel firmProfile, FirmRegisterDTO firm) {
        // Stays 0 when the platform returns nothing.
        int procedCount = 0;
        // 删除
        removeExpwayProcedure(firm.getOrganiId());
        // 获取 所有流程
        SearchDTO<ProcedureMaterial> result = utilBO.procedure(firmProfile, firm.getProfileID());
        // Removal has already run, so a null or empty result leaves the organ with no platform
        // procedures at all.
        if (result != null && result.getTotal() > 0) {
            // The count is the total reported by the result, taken before any add runs.
            procedCount = result.getTotal();
            for (ProcedureMaterial material : result.getItems()) {
                FirmProcedure model = new FirmProcedure();

                // Logs each platform procedure id with its maximum waiting time as it is copied.
                logger.debug("sync expway procedure {}, maxTimeWait {}", material.getUuid(), material.getMaxTimeWait());

                // Flagged as a platform record so the next sync removes it again.
                model.setExpway(true);
                model.setIndustry(material.getIndustry());
                model.setOrganId(firm.getOrganiId());
                // The platform material's uuid becomes the procedureID.
                model.setProcedureID(material.getUuid());
                model.setProcedureName(material.getSubject());
                model.setMaxTimeWait(material.getMaxTimeWait());
                // WebOSBOException must be unchecked, since this method declares no throws clause;
                // a failure here stops the loop after removal, leaving only the procedures added
                // so far.
                add(model);
            }
        }
        return procedCount;
    }


    /**
     * @see com.inet.xportal.xdb.business.BaseDBStore#getClassConvetor()
     */
    @Override
    protected Class<FirmProcedure> getClassConvetor() {
        // Class used to build FirmProcedure objects from stored records.
        return FirmProcedure.class;
    }

}
