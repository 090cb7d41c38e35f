package com.inet.xportal.framecore.bo;

import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.framecore.model.AdditionalRequest;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 附加申请服务<br>
 */
@Named("AdditionalRequestBO")
public class AdditionalRequestBO extends MagicContentBO<AdditionalRequest> {

    /* Children转换 */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        // When records load, the "author" subdocument is converted to SignerInfo.
        childrenConvert.put("author", SignerInfo.class);
    }

    /**
     * 附加申请服务
     */
    @Inject
    protected AdditionalRequestBO(MagicContentBF magicContentBF) {
        super(magicContentBF, "expway-additional-request");
    }

    /**
     * 根据ObjectID加载
     *
     * @param uuid    UUID
     * @param organId 机构ID
     * @return 申请资料
     * @throws WebOSBOException
     */
    public AdditionalRequest loadByUUID(String uuid, String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // The uuid is turned into a store id. The organId filter means a uuid from another organ
        // loads null.
        query.field("_id").equal(BaseDBStore.getId(uuid));
        return super.load(query);
    }

    /**
     * 根据OBJECTID 查询
     *
     * @param organId  机构ID
     * @param targetId OBJECTID
     * @return 资料
     * @throws WebOSBOException
     */
    public AdditionalRequest loadByTarget(String organId, String targetId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("targetID").equal(targetId);
        return super.load(query);
    }

    /**
     * 根据流程实例ID 查询
     *
     * @param organId  机构ID
     * @param ticketId 流程实例
     * @return 资料集
     * @throws WebOSBOException
     */
    public SearchDTO<AdditionalRequest> queryByTicket(String organId, String ticketId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("ticketID").equal(ticketId);
        return super.query(query);
    }

    /**
     * 模糊 查询
     *
     * @param organId  机构ID
     * @param keyword  自定义关键词
     * @param serialNo 序号
     * @throws WebOSBOException
     */
    public SearchDTO<AdditionalRequest> query(String organId, String keyword, String serialNo)
            throws WebOSBOException {
        // This shares queryBuilder with countAdditional, so the list and the count use the same
        // filter.
        return super.query((QueryImpl) queryBuilder(organId, keyword, serialNo));
    }

    /**
     * 拼接 Query
     *
     * @param organId  机构ID
     * @param keyword  关键词 ，针对 主题/申请人/序号/说明/办事代码/办事名称进行 模糊搜索
     * @param serialNo 序号
     * @return 查询内容
     */
    public Query<JSONDB> queryBuilder(String organId, String keyword, String serialNo) {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        if (StringUtils.hasLength(keyword)) {
            // The keyword is OR-matched with like across six fields, and that group is ANDed with
            // the organ filter. For example, keyword "abc" and serialNo "12" give organ AND (any
            // field like "abc") AND serialNo = "12".
            query.or(new Criteria[] { (Criteria) query.criteria("subject").like(keyword),
                    (Criteria) query.criteria("author.fullName").like(keyword),
                    (Criteria) query.criteria("serialNo").like(keyword),
                    (Criteria) query.criteria("brief").like(keyword),
                    (Criteria) query.criteria("requestCode").like(keyword),
                    (Criteria) query.criteria("requestName").like(keyword) });
        }
        // The serial number is an exact match, applied on top of any keyword match on serialNo.
        if (StringUtils.hasLength(serialNo)) {
            query.field("serialNo").equal(serialNo);
        }
        return query;
    }

    /**
     * 查询申请附加资料
     *
     * @param organId 机构ID
     * @return 申请附加资料
     * @throws WebOSBOException
     */
    public SearchDTO<AdditionalRequest> query(String organId) throws WebOSBOException {
        // Empty strings skip both optional filters, so every record of the organ is returned.
        return query(organId, "", "");
    }


    /**
     * 根据OBJECTID 删除
     *
     * @param organId  机构ID
     * @param targetId OBJECTID
     * @throws WebOSBOException
     */
    public void removeByTarget(String organId, String targetId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        query.field("targetID").equal(targetId);
        // Every record of the organ with this target is removed.
        super.remove(query);
    }

    /**
     * 统计机构的申请附加资料
     *
     * @param organId   机构ID
     * @param isReceipt 未使用
     * @return 数量
     * @throws WebOSBOException
     */
    public long countAdditional(String organId, boolean isReceipt) throws WebOSBOException {
        // isReceipt is not used; this counts all of the organ's records.
        return super.count((QueryImpl) queryBuilder(organId, "", ""));
    }


    /**
     * @see com.inet.xportal.xdb.business.BaseDBStore#getClassConvetor()
     */
    @Override
    protected Class<AdditionalRequest> getClassConvetor() {
        return AdditionalRequest.class;
    }

    /**
     * 子类集
     *
     * @see com.inet.xportal.xdb.business.BaseDBStore#childrenConvertMap()
     */
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

}
