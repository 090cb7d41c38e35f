/*
 * Keeps payment-on-behalf requests in the "expway-payment-request" store. A paidDate of 0 marks a
 * request as unpaid. unpaidByTicket returns all unpaid requests of one organ and ticket.
 * onpaymentTicket narrows that set to requests whose payprocess is above 0. resetPayProcess
 * updates exactly the set onpaymentTicket selects: it sets payprocess to 0 and paidDate to the
 * given time. init registers, for each site, desktop and mobile redirect entries that point to the
 * payment detail path.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.framecore.model.PaymentRequest;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 代缴费服务<br>
 */
@Named("ExpFramePaymentBO")
public class ExpFramePaymentBO extends MagicContentBO<PaymentRequest> implements BeanInitiateInvoke {

    /**
     * 重定向服务
     */
    @Inject
    private RedirectMapBO redirectBO;

    /**
     * 站点
     */
    @Inject
    private SiteBO siteBO;

    /**
     * 代缴费服务
     */
    @Inject
    protected ExpFramePaymentBO(MagicContentBF magicContentBF) {
        // Store name for all payment requests.
        super(magicContentBF, "expway-payment-request");
    }

    /**
     * 根据ID查询代缴费资料信息
     *
     * @param uuid    UUID
     * @param organId 机构ID
     * @return 代缴费资料
     * @throws WebOSBOException
     */
    public PaymentRequest loadByUUID(String uuid, String organId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("organId").equal(organId);
        // Both organ and id must match, so a uuid stored under another organ does not match.
        query.field("_id").equal(BaseDBStore.getId(uuid));
        return super.load(query);
    }

    /**
     * 根据流程实例ID 查询未缴费信息
     *
     * @param organId  机构ID
     * @param ticketId 流程实例ID
     * @return 代缴费资料
     * @throws WebOSBOException
     */
    public SearchDTO<PaymentRequest> unpaidByTicket(String organId, String ticketId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // Zero paidDate is the unpaid marker shared by every query in this class.
        query.field("paidDate").equal(0);
        query.field("organId").equal(organId);
        query.field("ticketID").equal(ticketId);
        return super.query(query);
    }

    /**
     * 查询 未缴费，但是已重定向或已设置过代支缴预付费信息
     *
     * @param organId  机构ID
     * @param ticketId 流程实例ID
     * @return 代缴费资料
     * @throws WebOSBOException
     */
    public SearchDTO<PaymentRequest> onpaymentTicket(String organId, String ticketId) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("paidDate").equal(0);
        query.field("organId").equal(organId);
        // payprocess above 0 selects requests already redirected to payment or given prepayment
        // settings.
        query.field("payprocess").greaterThan(0);
        query.field("ticketID").equal(ticketId);
        return super.query(query);
    }

    /**
     * 重置缴费过程状态
     *
     * @param organId  机构ID
     * @param ticketId 流程实例ID
     * @param paiddate 缴费成功时间
     * @throws WebOSBOException
     */
    public void resetPayProcess(String organId, String ticketId, long paiddate) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        // Same filter as onpaymentTicket, so the update touches exactly the records that method
        // returns.
        query.field("paidDate").equal(0);
        query.field("organId").equal(organId);
        query.field("payprocess").greaterThan(0);
        query.field("ticketID").equal(ticketId);
        UpdateImpl update = new UpdateImpl();
        update.set("payprocess", 0);
        // With a non-zero paiddate the records leave both unpaid queries; with paiddate 0 they
        // stay in unpaidByTicket but drop out of onpaymentTicket, because payprocess is now 0.
        update.set("paidDate", paiddate);
        super.update(update, query);
    }

    /**
     * @see com.inet.xportal.xdb.business.BaseDBStore#getClassConvetor()
     */
    @Override
    protected Class<PaymentRequest> getClassConvetor() {
        // Class used to build PaymentRequest objects from stored records.
        return PaymentRequest.class;
    }


    /**
     * 初始化
     */
    @Override
    public void init() {
        // 获取站点
        SearchDTO<SiteDataModel> siteResult = siteBO.query();
        // A null result or zero total registers no redirects.
        if (siteResult != null && siteResult.getTotal() > 0) {
            for (SiteDataModel site : siteResult.getItems()) {
                RedirectMapModel redirect1 = new RedirectMapModel();
                // Each redirect is tied to the site's uuid, so every site gets its own pair.
                redirect1.setSite(site.getUuid());
                redirect1.setFrompath("FRAMECORE_REDIRECT_PAYMENT");
                redirect1.setTopath("onegate/payment/detail");
                redirectBO.add(redirect1);

                RedirectMapModel redirect2 = new RedirectMapModel();
                redirect2.setSite(site.getUuid());
                redirect2.setFrompath("MOBILE_FRAMECORE_REDIRECT_PAYMENT");
                // Mobile entry uses its own from-path but the same target as the desktop entry.
                redirect2.setTopath("onegate/payment/detail");
                redirectBO.add(redirect2);
            }
        }
    }

}
