/*
 * Web data service at cmsfirm/profile/mylist. converge fetches the principal's firms with
 * firmBO.firmOfMember and resets each firm's waiting count. For the firms the principal owns, it
 * asks memberBO for all counts in one batch keyed by prefix and writes them back onto the same
 * objects in the returned page. The HTTP service path and the converge entry both run converge, so
 * both return the same data.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ConvergeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanConverge;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

/**
 * Lists the firms of the current user; firms owned by the user carry their waiting member count.
 */
@Named("cmsfirmprofilemylist")
@XPortalDataService(roles = { "$community" }, description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/profile/mylist", inherit = true, result = "json-xstream")
public class CMSFirmMyListDataservice extends DataServiceMarker implements BeanConverge {

    @Inject
    private CMSFirmBO firmBO;

    @Inject
    private CMSMemberBO memberBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        return new ObjectWebDataservice(this.converge(action, params));
    }

    @Override
    public SearchDTO<CMSFirm> converge(AbstractBaseAction action, Map<String, Object> properties)
            throws WebOSBOException {
        SearchDTO<CMSFirm> weblogPage = null;

        String principal = SecurityUtil.getPrincipal();
        weblogPage = firmBO.firmOfMember(principal);
        // A null page is replaced by an empty SearchDTO, so the caller always receives an object.
        if (weblogPage == null) {
            weblogPage = new SearchDTO<CMSFirm>();
        } else {
            Map<String, CMSFirm> firms = new HashMap<String, CMSFirm>();
            for (CMSFirm weblog : weblogPage.getItems()) {
                // The reset runs before the owner check, so firms the principal does not own, and
                // owned firms missing from the count map, report 0.
                weblog.setWaitingNo(0);
                if (weblog.getOwner().equals(principal)) {
                    // The map is keyed by prefix, so if two owned firms share a prefix only the
                    // later one receives the count.
                    firms.put(weblog.getPrefix(), weblog);
                }
            }

            if (firms.size() > 0) {
                Map<String, Integer> waitingCountMap = memberBO.waitingCount(new ArrayList<String>(firms.keySet()));
                if (!CollectionUtils.isEmpty(waitingCountMap)) {
                    Iterator<String> iterator = waitingCountMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String prefix = iterator.next();
                        // The counts land on the objects still held in weblogPage. For example,
                        // owned firms a and b with counts {a:3} return a with 3 and b with 0.
                        firms.get(prefix).setWaitingNo(waitingCountMap.get(prefix));
                    }
                }
            }
        }
        return weblogPage;
    }

    /**
     * Converge entry, registered by the data service scanner; the guid is not read, the
     * list always comes from the logged in principal.
     */
    @ConvergeAnnotation(application = "sphere")
    public SearchDTO<CMSFirm> profilelist(String guid, Map<String, Object> parameters) throws WebOSBOException {
        // A null action is passed, which converge accepts because it never reads it.
        return converge(null, parameters);
    }
}
