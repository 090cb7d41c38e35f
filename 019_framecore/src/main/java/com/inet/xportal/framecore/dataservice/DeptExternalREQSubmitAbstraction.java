/*
 * Records which additional fields a firm user asks for on a package and reports them to the
 * expressway service. service builds a request from the package, the logged-in user and the
 * request parameters. It then either creates that request or rewrites the one already stored for
 * the same organ and package, using the package UUID as the target. After saving, it calls the
 * overridable biz hook and then expwayUpdate, which sends one form per requested field for the
 * package ticket. Nothing is stored or sent unless the dictionary search has items.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.AdditionalForm;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalRequestBO;
import com.inet.xportal.framecore.model.AdditionalDictionary;
import com.inet.xportal.framecore.model.AdditionalRequest;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class DeptExternalREQSubmitAbstraction extends DeptExternalAbstraction {
    /**
     * Stores and looks up additional requests; loadByTarget decides between insert and update.
     */
    @Inject
    private AdditionalRequestBO requestBO;
    @Inject
    private ExpwayUtilBO utilBO;

    @Override
    protected final WebDataService service(final FirmRegisterDTO dto, final FirmProfileModel fconf,
            final AdditionalPackage pack, final SearchDTO<AdditionalDictionary> dictionarysearch,
            final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        AdditionalRequest vo = new AdditionalRequest();
        // With no dictionary or a zero total, the empty request built above is returned without
        // anything being saved.
        if (dictionarysearch != null && dictionarysearch.getTotal() > 0) {
            vo.setOrganId(dto.getOrganiId());
            vo.setSubject(pack.getSubject());
            vo.setAuthor(pack.getAuthor());
            vo.setBrief(XParamUtils.getString("brief", params));
            vo.setCreated(System.currentTimeMillis());
            // The requester is the logged-in principal and alias, never a value taken from params.
            vo.setRequestCode(SecurityUtil.getPrincipal());
            vo.setRequestName(SecurityUtil.getAlias());
            vo.setTargetID(pack.getUuid());
            vo.setRequestID(XParamUtils.getString("requestID", params));
            vo.setTicketID(PackageUtil.getTicketID(pack.getRequestData()));
            vo.setSerialNo(PackageUtil.getTicketSerial(pack.getRequestData()));
            vo.setExpiredTime(XParamUtils.getLong("expiredTime", params, 0L));

            // submit new field
            AdditionalRequest existedReq = requestBO.loadByTarget(dto.getOrganiId(), vo.getTargetID());
            // At most one request per organ and package is kept. An existing one is reused: its
            // field map is emptied so it holds only this submission's fields, and its requester
            // and expiry are replaced.
            if (existedReq != null) {
                existedReq.getFiles().clear();
                if (StringUtils.hasLength(vo.getBrief()))
                    existedReq.setBrief(vo.getBrief());
                existedReq.setRequestCode(vo.getRequestCode());
                existedReq.setRequestName(vo.getRequestName());
                existedReq.setExpiredTime(vo.getExpiredTime());
            }
            // Only dictionary fields whose name is a key in params are requested, and an empty
            // value falls back to the dictionary brief. For example, params {license: ""} with a
            // dictionary entry license give files[license] = that entry's brief.
            for (AdditionalDictionary dic : dictionarysearch.getItems()) {
                if (params.containsKey(dic.getFieldName())) {
                    String fielname = XParamUtils.getString(dic.getFieldName(), params);
                    if (!StringUtils.hasLength(fielname))
                        fielname = dic.getBrief();
                    if (existedReq == null)
                        vo.getFiles().put(dic.getFieldName(), fielname);
                    else
                        existedReq.getFiles().put(dic.getFieldName(), fielname);
                }
            }
            if (existedReq == null) {
                // The generated UUID is set before biz, so the hook and the returned result carry
                // the stored identity.
                String uuid = requestBO.add(vo);
                vo.setUuid(uuid);
                biz(dto, fconf, vo, action, params);
                expwayUpdate(dto, vo.getTicketID(), vo);
                return new ObjectWebDataservice(vo);
            } else {
                // update existed
                if (StringUtils.hasLength(vo.getRequestID()))
                    existedReq.setRequestID(vo.getRequestID());
                if (StringUtils.hasLength(vo.getBrief()))
                    existedReq.setBrief(vo.getBrief());
                // requestID and brief overwrite the stored values only when non-empty, so an
                // omitted parameter keeps the earlier value.
                requestBO.update(existedReq.getUuid(), existedReq);
                biz(dto, fconf, existedReq, action, params);
                expwayUpdate(dto, existedReq.getTicketID(), existedReq);
                return new ObjectWebDataservice(existedReq);
            }
        }
        return new ObjectWebDataservice(vo);
    }

    /**
     * Extension hook that runs after the request is saved and before the expressway update. It is
     * empty here, and any exception it throws stops the expressway call.
     */
    protected void biz(FirmRegisterDTO dto, FirmProfileModel fconf, AdditionalRequest vo,
            AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

    }

    /**
     * Skips when the package has no ticket or the request has no fields. Otherwise it sends one
     * form per field, with the package UUID as request ID and the request's creation time as the
     * requested time.
     */
    private void expwayUpdate(FirmRegisterDTO dto, String ticket, AdditionalRequest vo) {
        if (!StringUtils.hasLength(ticket) || CollectionUtils.isEmpty(vo.getFiles()))
            return;
        List<AdditionalForm> forms = new ArrayList<>();
        for (String key : vo.getFiles().keySet()) {
            AdditionalForm form = new AdditionalForm();
            form.setRequestID(vo.getTargetID());
            form.setOrgAddress(dto.getProfileAddress());
            form.setOrgID(dto.getOrganiId());
            form.setOrgName(dto.getProfileName());
            form.setFieldName(key);
            form.setBrief(vo.getFiles().get(key));
            form.setRequested(vo.getCreated());
            forms.add(form);
        }
        utilBO.additionRequest(ticket, forms);
    }

}
