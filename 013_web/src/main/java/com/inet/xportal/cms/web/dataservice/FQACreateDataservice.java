/*
 * Creates an FAQ question from the request model. service stamps the language, site, firm prefix,
 * configured initial status and creation time, and fills owner and email from the logged-in user
 * when they are missing. It then rejects requests lacking owner, subject or question, copies the
 * group of the chosen category and stores the item through FQAItemBO. The stored model, now
 * carrying its uuid, is returned.
 */
package com.inet.xportal.cms.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.bo.FQACategoryBO;
import com.inet.xportal.cms.web.bo.FQAItemBO;
import com.inet.xportal.cms.web.config.CMSConfigManager;
import com.inet.xportal.cms.web.model.FQACategoryModel;
import com.inet.xportal.cms.web.model.FQAItemModel;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "cmsfaqitemcreate")
@XPortalDataService(description = "FQA creative")
@XPortalPageRequest(uri = "cmsfaq/create", transaction = true, inherit = true, result = "json-xstream", model = "com.inet.xportal.cms.web.model.FQAItemModel")
public class FQACreateDataservice extends CMSContextAbstraction {

    @Inject
    private FQAItemBO fqaBO;

    @Inject
    private FQACategoryBO categoryBO;

    @Inject
    private CMSConfigManager configManager;

    @Override
    protected WebDataService service(CMSFirm firm, AbstractBaseAction action, Map<String, Object> serviceData) throws WebOSBOException {

        // The model is bound from the request as FQAItemModel, as declared in the page request
        // annotation.
        FQAItemModel data = action.getModel(FQAItemModel.class);
        data.setLanguage(getLanguage(action, serviceData));
        data.setSite(action.getSiteID());
        data.setFirm(getCMSPrefix(firm));

        // The initial status comes from CMS configuration, not from the request; created is in
        // epoch milliseconds.
        data.setStatus(configManager.fqaCreated());
        data.setCreated(new Date().getTime());

        // Runs before validation so a logged-in user need not send an owner; an owner given in the
        // request is kept.
        if (SecurityUtil.isAuthenticated() && !StringUtils.hasLength(data.getOwner())) {
            data.setOwner(SecurityUtil.getAlias());

            if (!StringUtils.hasLength(data.getEmail())) {
                data.setEmail(SecurityUtil.getPrincipal());
            }
        }

        // Missing fields are answered with an IdentityDTO "MISSING-FIELDS" rather than an
        // exception, and nothing is stored.
        if (!StringUtils.hasLength(data.getOwner()) || !StringUtils.hasLength(data.getSubject()) || !StringUtils.hasLength(data.getQuestion())) {
            logger.warn("Owner, Adrress, subject and question are required fields.");
            return new ObjectWebDataservice(new IdentityDTO("MISSING-FIELDS"));
        }

        if (StringUtils.hasLength(data.getCategory())) {
            FQACategoryModel category = categoryBO.load(data.getCategory());

            // An unknown category id leaves the group unset instead of failing.
            if (category != null) {
                data.setGroup(category.getGroup());
            }
        }

        // add returns the new id, which is written back into the response model.
        data.setUuid(fqaBO.add(data));

        return new ObjectWebDataservice(data);
    }
}
