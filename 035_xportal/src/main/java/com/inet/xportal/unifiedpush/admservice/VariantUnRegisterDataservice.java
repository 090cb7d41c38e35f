/*
 * Admin endpoint that unregisters a variant inside a transaction. It requires a "variantID" that
 * exists, removes it through GenericVariantBO, triggers configReload for the current principal and
 * session, and returns the variant as it was loaded before removal.
 */
package com.inet.xportal.unifiedpush.admservice;

import com.inet.xportal.module.web.bo.GenericVariantBO;
import com.inet.xportal.unifiedpush.dataservice.AbstractBaseService;
import com.inet.xportal.module.web.model.Variant;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("unifiedvariantunregister")
@XPortalDataService(roles = "$firm_admin", description = "Unified push service")
@XPortalPageRequest(uri = "unipush/variant/unregister", transaction = true, result = "json-xstream")
public class VariantUnRegisterDataservice extends AbstractBaseService {
    private static final Logger logger = LoggerFactory.getLogger(VariantUnRegisterDataservice.class);

    @Inject
    private GenericVariantBO variantBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
        String variantID = XParamUtils.getString("variantID", params);
        // A missing or empty id is logged and rejected with a generic "Bad request!" error before
        // any store access.
        if (!StringUtils.hasLength(variantID)) {
            logger.error("The variant UUID is required.");
            throw new WebOSBOException("Bad request!");
        }
        // Loading first makes an unknown id fail without calling remove or reloading
        // configuration. It also keeps the record for the response.
        Variant app = variantBO.load(variantID);
        if (app == null) {
            logger.error("The variant ID {} is not found.", variantID);
            throw new WebOSBOException("Bad request!");
        }
        // The removal comes before configReload, so the reload runs only after remove has returned
        // and never runs for a rejected request.
        variantBO.remove(variantID);

        // reload configuration
        this.configReload(SecurityUtil.getPrincipal(), SecurityUtil.logginSession());

        // The returned variant is the copy loaded before removal, not a fresh read.
        return new ObjectWebDataservice(app);
    }
}
