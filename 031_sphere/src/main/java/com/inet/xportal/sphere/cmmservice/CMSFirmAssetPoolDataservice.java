/*
 * Resolves which cloud application a billing asset-pool request is charged against. The firm
 * record is looked up by the request's firm prefix, and its deployed services are scanned for one
 * that reports itself available in the current application. The application named by that service
 * is then loaded through the payment base class's shared serviceBO. When the matching service also
 * names another application, that one is loaded instead of its own.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.FirmService;
import com.inet.xportal.module.web.plugin.dataservice.ThemePluginPaymentAbstraction;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.provider.PrefixMemberRole;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("cmsfirmassetpool")
@XPortalDataService(roles = "$billing", description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/assetpool", inherit = true, transaction = true, result = "json-xstream")
public class CMSFirmAssetPoolDataservice extends ThemePluginPaymentAbstraction implements PrefixMemberRole {

    /**
     * Firm store used to turn the request's firm prefix into the firm's registered record.
     */
    @Inject
    private CMSFirmBO firmBO;

    @Override
    protected final CloudApplication getBiz(FirmInformation firm, FirmService service, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        CMSFirm cMSFirm = firmBO.loadByPrefix(action.getFirmPrefix());
        if (cMSFirm == null) {
            logger.error("CMSFirm is not registered.");
            action.fieldError("CMSFIRM", "CMSFIRM_MISSED");
        }
        // When several services report available, the last one in the list wins, because the loop
        // keeps overwriting matched and never breaks.
        ServiceDTO matched = null;
        if (!CollectionUtils.isEmpty(cMSFirm.getApplication())) {
            for (ServiceDTO dto : cMSFirm.getApplication()) {
                if (dto.available(action.getApplication())) {
                    matched = dto;
                }
            }
        }
        if (matched == null) {
            logger.error("Firm service is not deployed int {} application.", action.getApplication());
            action.fieldError("SERVICE", "SERVICE_NOT_DEPLOYED");
        }
        // An otherapp value with at least one character takes precedence over the service's own
        // application name; null or empty falls through to the service's own application.
        if (StringUtils.hasLength(matched.getOtherapp())) {
            return serviceBO.getApplicationBO().loadByName(matched.getOtherapp());
        }
        return serviceBO.getApplicationBO().loadByName(matched.getApplication());
    }

}
