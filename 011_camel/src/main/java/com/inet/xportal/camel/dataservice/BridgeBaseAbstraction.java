/*
 * Registers a firm profile and its transfer endpoints with a remote bridge through JSON HTTP
 * posts, and gives subclasses a single entry point for each request. service(action, param) loads
 * the site, then the firm profile, and only then hands both to the subclass's own service
 * implementation. Subclasses call bridgeRegister or endpointRegister, which build a FirmRegister
 * payload in firmBuilder from the profile, the client key pair and an endpoint map that
 * endpointQuery gathers by scanning annotated classes. Each failure adds a ViolationDTO to the
 * action and then throws WebOSBOException, so callers get both the violation list and the
 * exception.
 */
package com.inet.xportal.camel.dataservice;

import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.camel.data.DeliveryStatus;
import com.inet.xportal.camel.data.EndpointConstract;
import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.camel.scanner.impl.CamelTransferScannerImpl;
import com.inet.xportal.camel.util.CamelUtil;
import com.inet.xportal.cloud.bo.ClientApplicationBO;
import com.inet.xportal.cloud.bo.ClientPairKeyBO;
import com.inet.xportal.cloud.model.ClientApplication;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.module.web.util.CommonUtil;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.SecurityUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BridgeBaseAbstraction extends DataServiceMarker {

    protected final static Logger logger = LoggerFactory.getLogger(BridgeBaseAbstraction.class);

    @Inject
    protected SiteBO siteBO;
    @Inject
    protected FirmProfileBO profileBO;
    @Inject
    protected CamelUtilBO camelUtilBO;

    @Inject
    private ClientPairKeyBO oauthBO;

    @Inject
    private ClientApplicationBO applBO;

    /**
     * Works like the overload below but passes an empty server URL, so firmBuilder derives the
     * address from the local IPv4 address and HTTP port whenever endpoints were found.
     */
    protected final DeliveryStatus bridgeRegister(FirmProfileModel firmProfile, Map<String, String> authen, AbstractBaseAction action) throws WebOSBOException {
        // The authen map is used for the path and as the request's second argument, as in the
        // other overload. The endpoint list in the body always comes from endpointQuery.
        String serviceRequest = camelUtilBO.camelFirmPath(null, authen, "register");
        logger.debug("Service request : {}", serviceRequest);

        try {

            // endpointQuery runs inside this try, so a scanning failure records ENDPOINT_FAIL and
            // then, when its exception lands in the catch below, PROFILE_FAIL as well.
            String json = RestEasy3Util.postJson(serviceRequest, authen, firmBuilder(firmProfile, clientPairKeys(firmProfile), endpointQuery(action), ""));

            logger.debug("Data return : {}", json);
            return (DeliveryStatus) JSONUtils.toObject(json, DeliveryStatus.class);

        } catch (Throwable ex) {
            // Throwable is caught, so any failure, including a reply that cannot be parsed into
            // DeliveryStatus, becomes a PROFILE_FAIL violation plus a new WebOSBOException; the
            // original cause is only logged.
            logger.error("Firm registered fail: {}", ex);
            action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * A non-empty serverUrl becomes the base of every endpoint address; a null or empty one falls
     * back to the derived local address in firmBuilder.
     */
    protected final DeliveryStatus bridgeRegister(FirmProfileModel firmProfile, Map<String, String> authen, String serverUrl, AbstractBaseAction action) throws WebOSBOException {
        String serviceRequest = camelUtilBO.camelFirmPath(null, authen, "register");
        logger.debug("Service request : {}", serviceRequest);

        try {

            String json = RestEasy3Util.postJson(serviceRequest, authen, firmBuilder(firmProfile, clientPairKeys(firmProfile), endpointQuery(action), serverUrl));
            logger.debug("Data return : {}", json);
            return (DeliveryStatus) JSONUtils.toObject(json, DeliveryStatus.class);

        } catch (Throwable ex) {
            logger.error("Firm registered fail: {}", ex);
            action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Returns a map from transfer factory name to endpoint path, the shape firmBuilder reads,
     * built by scanning the servlet context's web URLs for classes annotated with CamelTransfer
     * and feeding each found bean id to a fresh scanner.
     */
    protected final Map<String, String> endpointQuery(AbstractBaseAction action) throws WebOSBOException {
        URL[] urls = AnnotationUtil.scanWebURL(action.getServletContext());
        CamelTransferScannerImpl transferScanner = new CamelTransferScannerImpl();
        try {
            HashMap definitions = AnnotationUtil.classFinder(urls, new String[]{"com.inet.xportal.camel.annotation.CamelTransfer"});

            // With no annotated classes nothing is analysed and the scanner's map is returned as
            // it stands.
            if (!CollectionUtils.isEmpty(definitions)) {
                Set<String> beans = definitions.keySet();
                for (String beanId : beans) {
                    transferScanner.analysis(beanId);
                }
            }

            return transferScanner.getEndpoints();
        } catch (Throwable ex) {
            logger.error("Error when scanning services: {}", ex);
            action.getViolation().add(new ViolationDTO("ENDPOINT", "ENDPOINT", 1, "ENDPOINT_FAIL"));
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Posts the payload to the profile/firmupdate service path; a null or empty endpoint map skips
     * the call entirely and returns a newly constructed DeliveryStatus.
     */
    protected final DeliveryStatus endpointRegister(FirmProfileModel firm, Map<String, String> endpoints, String serverUrl, Map<String, String> authen, AbstractBaseAction action) throws WebOSBOException {

        if (!CollectionUtils.isEmpty(endpoints)) {

            FirmRegister model = firmBuilder(firm, clientPairKeys(firm), endpoints, serverUrl);
            try {
                String json = RestEasy3Util.postJson(camelUtilBO.camelServicePath(firm, authen, "profile/firmupdate"), authen, model);
                logger.debug("Value :{}", json);
                return (DeliveryStatus) JSONUtils.toObject(json, DeliveryStatus.class);
            } catch (Throwable e) {
                logger.error("Firm registered fail: {}", e);
                action.getViolation().add(new ViolationDTO("ENDPOINT", "ENDPOINT", 1, "ENDPOINT_FAIL"));
                throw new WebOSBOException("Bad request!");
            }

        }
        return new DeliveryStatus();
    }

    /**
     * param is not read; a missing profile for the site's firm context and cloud domain records
     * PROFILE_MISSED and throws, so the abstract service never receives a null firm from
     * service(action, param).
     */
    protected FirmProfileModel loadFirmProfile(SiteDataModel site, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        final FirmProfileModel firm = profileBO.loadByDomain(site.getFirmContext(), site.getCloudDomain());
        if (firm == null) {
            logger.error("Firm profile is not registered!");
            action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return firm;
    }

    /**
     * Finds the application registered for the site's firm context and cloud domain, then its key
     * pair for the current principal; returns null when no application exists.
     */
    protected final ClientPairKey clientPairKeys(SiteDataModel site) {
        ClientApplication app = applBO.existedApplication(site.getFirmContext(), site.getCloudDomain());
        if (app == null) {
            return null;
        }
        return oauthBO.loadByClientID(app.getUuid(), SecurityUtil.getPrincipal());
    }

    protected abstract WebDataService service(SiteDataModel site, FirmProfileModel firm, Map<String, String> headers, AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException;

    /**
     * Passes an empty headers map; subclasses get endpoints only through the calls they make
     * themselves.
     */
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
        // The site is chosen by the action's site ID, and the firm lookup must succeed before the
        // subclass runs.
        SiteDataModel site = siteBO.load(action.getSiteID());
        return service(site, loadFirmProfile(site, action, param), new HashMap<>(), action, param);
    }

    /**
     * Starts from the model CamelUtil.firmBuilder produces, marks it activated and, only for a
     * non-empty endpoint map, appends one EndpointConstract per map entry.
     */
    private FirmRegister firmBuilder(FirmProfileModel firm, ClientPairKey clientKey, Map<String, String> endpoints, String serverURI) {
        FirmRegister model = CamelUtil.firmBuilder(firm);
        model.setActivated(true);

        if (!CollectionUtils.isEmpty(endpoints)) {
            if (!StringUtils.hasLength(serverURI)) {
                try {
                    serverURI = "http://" + NetworkUtil.getIP4Address() + ":" + CommonUtil.getJBossHttpPort();
                } catch (Throwable ex) {
                    logger.warn("The IP address is not reached.", ex);
                }
            }
            String rootURI;
            if (serverURI.endsWith("/")) {
                rootURI = serverURI + WebContext.INSTANCE.cache().getWebContext();
            } else {
                rootURI = serverURI + "/" + WebContext.INSTANCE.cache().getWebContext();
            }
            for (String transferFactory : endpoints.keySet()) {
                EndpointConstract constract = new EndpointConstract();
                // Every contract gets the same key pair; when there is none, no key or secret is
                // set on any contract here.
                if (clientKey != null) {
                    constract.setKeyAPI(clientKey.getApikey());
                    constract.setSecret(clientKey.getSecretkey());
                }
                constract.setEndpoint(rootURI + endpoints.get(transferFactory));
                constract.setTransferFactory(transferFactory);
                model.getEndpoints().add(constract);
            }
        }
        return model;
    }

}
