package com.inet.xportal.web.security.authc;

import com.inet.xportal.web.analytics.LogAnalyticBO;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.model.SystemLogMessage;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.security.SecurityRequestWraper;
import com.inet.xportal.web.security.config.ClientOauthConfig;
import com.inet.xportal.web.security.config.ShiroProfileManager;
import com.inet.xportal.web.security.oauth.OauthSecuredRequest;
import com.inet.xportal.web.security.oauth.OauthSecurityLogic;
import com.inet.xportal.web.security.realm.CasRealm;
import com.inet.xportal.web.security.token.CasToken;
import com.inet.xportal.web.security.token.OAuthToken;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.apache.shiro.web.util.WebUtils;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.engine.SecurityLogic;
import org.pac4j.oauth.profile.OAuth20Profile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudCASAuthenticationFilter extends AuthenticatingFilter implements CloudAuthentication {
    private static final Logger logger = LoggerFactory.getLogger(CloudCASAuthenticationFilter.class);

    /**
     * The URL to which to direct the user if authentication fails.
     */
    private String failureUrl;

    /**
     * The Configuration Parameter name for the Ticket.
     */
    public static final String TICKET_PARAMETER = "ticket";

    private final SecurityLogic<Object, J2EContext> securityLogic;

    private CasRealm realm;

    /** The login path of the request on this thread: the filter instance is shared by all requests. */
    private final ThreadLocal<Integer> oauthClient = ThreadLocal.withInitial(() -> 0);

    /**
     * Creates new CAS filter with default parameters.
     */
    public CloudCASAuthenticationFilter() {
        this.securityLogic = new OauthSecurityLogic<Object, J2EContext>();
    }

    /**
     * Creates a CAS token from the ticket parameter of the request.
     * 
     * @param request the ServletRequest to check, expecting an HttpServletRequest instance.
     * @param response the current web response. unused.
     * @return the CAS token, with the user id of the ticket's principal if it could be resolved.
     */
    @Override
    protected AuthenticationToken createToken(final ServletRequest request, final ServletResponse response)
            throws Exception {
        boolean rememberMe = false;
        String ticket = request.getParameter(TICKET_PARAMETER);
        AttributePrincipal assertion = getRealm().ensureTicket((HttpServletRequest) request, ticket);
        if (assertion != null) {
            Map attributes = assertion.getAttributes();
            if (!CollectionUtils.isEmpty(attributes)) {
                String rememberMeAttributeName = getRealm().getRememberMeAttributeName();
                if (StringUtils.hasLength(rememberMeAttributeName)) {
                    rememberMe = XParamUtils.getBoolean(rememberMeAttributeName, attributes, false);
                }
            }
        }

        String host = HttpRequestUtil.getFirmPrefix((HttpServletRequest) request);
        CasToken casToken =
                new CasToken(host, ticket, HttpRequestUtil.getSaveRequest((HttpServletRequest) request), rememberMe);
        if (assertion != null) {
            casToken.setUserId(assertion.getName());
        }

        return casToken;
    }

    @Override
    public void doFilterInternal(ServletRequest request, ServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        oauthClient.set(0);
        String ticket = request.getParameter(TICKET_PARAMETER);
        logger.debug("doFilterInternal : {}", ticket);

        if (getRealm() != null && StringUtils.hasLength(ticket)) {
            HttpServletRequest subRequest = (HttpServletRequest) request;
            AttributePrincipal assertion = getRealm().ensureTicket(subRequest, ticket);
            String clientName = null;
            if (assertion != null) {
                clientName = assertion.getName();
            }
            logger.debug("Client : {}", clientName);

            String service = HttpRequestUtil.getCASServiceUrl(subRequest);
            if (StringUtils.hasLength(service)) {
                setSuccessUrl(service);
            }

            if (StringUtils.hasLength(clientName) && ClientOauthConfig.clientExists(clientName)) {
                logger.debug("Loggin with oauth of {}", clientName);
                if (oauthSecurityLogic(clientName, ticket, new OauthSecuredRequest(subRequest),
                        (HttpServletResponse) response, chain)) {
                    oauthClient.set(1);
                } else {
                    oauthClient.set(2);
                }
                logger.debug("Loggin with client number {}", oauthClient.get());
            }
        }

        super.doFilterInternal(new SecurityRequestWraper((HttpServletRequest) request), response, chain);
    }

    /**
     * Always denies, so that the request is handled by onAccessDenied.
     */
    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        return false;
    }

    /**
     * Logs in with the CAS token, unless the request was already handled by the OAuth flow.
     */
    @Override
    protected boolean executeLogin(ServletRequest request, ServletResponse response) throws Exception {
        AuthenticationToken token = createToken(request, response);
        if (token == null) {
            String msg = "createToken method implementation returned null. A valid non-null AuthenticationToken "
                    + "must be created in order to execute a login attempt.";
            logger.warn(msg);
            throw new IllegalStateException(msg);
        }

        if (oauthClient.get() == 0) {
            try {
                Subject subject = getSubject(request, response);
                subject.login(token);

                return onLoginSuccess(token, subject, request, response);
            } catch (AuthenticationException e) {
                return onLoginFailure(token, e, request, response);
            }

        } else if (oauthClient.get() == 1) {
            /* when login with oauth so no save request needed */
            return false;
        }

        return onLoginFailure(token, null, request, response);
    }

    @Override
    public void removePathConfig(String pathName) {
        appliedPaths.remove(pathName);
    }

    /**
     * Saves the request, sets the login URL to the CAS login (of the request's CAS domain if there is one) and
     * attempts the login.
     * 
     * @param request the incoming request
     * @param response outgoing response
     * @return {@code true} if the request should be allowed to continue, {@code false} if a redirect is being issued.
     * @throws Exception if there is any error
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        String authForward = HttpRequestUtil.getAuthForward((HttpServletRequest) request);
        logger.debug("Authentication forward : {}", authForward);

        HttpRequestUtil.setSaveRequest((HttpServletRequest) request);

        // firm or default login form

        String clientId = HttpRequestUtil.getCASDomain((HttpServletRequest) request);
        if (StringUtils.hasLength(clientId)) {
            setLoginUrl(CloudSecurityContext.redirectBuilder(clientId, authForward));
        } else {
            setLoginUrl(CloudSecurityContext.redirectBuilder(authForward));
        }

        logger.debug("Path of login: {}", getLoginUrl());
        return executeLogin(request, response);
    }

    /**
     * It is called when the login operation is successfully.
     * 
     * Redirects to the CAS service url if the request has one, otherwise logs the analytics and redirects to the
     * success url.
     * 
     * @param token the authenticationToken
     * @param subject the authenticated subject
     * @param request the request
     * @param response the response
     * @return always {@code false}, since a redirect is issued
     * @throws Exception if an error occurs.
     */
    @Override
    protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request,
            ServletResponse response) throws Exception {

        HttpServletRequest req = (HttpServletRequest) request;
        ConfigureLoader.INSTANCE.serviceContext().serviceEnabled(req, subject);

        String service = HttpRequestUtil.getCASServiceUrl(req);
        if (StringUtils.hasLength(service)) {
            WebUtils.issueRedirect(request, response, service, null, false);
        } else {
            logAnalytics(subject, req);
            issueSuccessRedirect(new SecurityRequestWraper(req), response);
        }

        return false;
    }

    /**
     * Logs the login request analytics and system log, once per session.
     * 
     * @param subject subject
     * @param req request
     */
    public static void logAnalytics(final Subject subject, final HttpServletRequest req) {
        // if not exist in session to compare
        Object attr = req.getSession().getAttribute("__RequestAnalysis");
        if (attr == null) {
            try {
                RequestAnalysisMessage requestAnalysisMessage =
                        HttpRequestUtil.analyticsBuilder(req, HttpRequestUtil.getLocation(req));
                requestAnalysisMessage.setLoginPage(true);
                String userLogin = SecurityUtil.getPrincipal(subject);
                requestAnalysisMessage.setUserLogin(userLogin);
                requestAnalysisMessage.setUserType(0);// system
                requestAnalysisMessage.setUri(HttpRequestUtil.analysisPageUri(SecurityUtil.getRequestUrl(subject)));
                requestAnalysisMessage.setApplication(
                        WebContext.INSTANCE.cache().getApplication(requestAnalysisMessage.getUri()));
                requestAnalysisMessage
                        .setFirmContext(HttpRequestUtil.analysisFirmContext(requestAnalysisMessage.getUri()));

                String organId = OrganizationManager.INSTANCE.getOrganId(requestAnalysisMessage.getFirmContext());
                if (StringUtils.hasLength(organId)) {
                    requestAnalysisMessage.setOrganId(organId);
                }
                String fullname = SecurityUtil.getAlias(subject);
                MemberManager.INSTANCE.member().setItem(requestAnalysisMessage.getUserLogin(), fullname);
                SystemLogMessage syslog = requestAnalysisMessage.logMessageBuilder();
                syslog.setFullname(fullname);
                syslog.setPageUrl("system/login");
                syslog.setServiceName("systemlogin");

                WebContext.INSTANCE.cache().getBean(LogAnalyticBO.class).submit(requestAnalysisMessage);
                ConfigureLoader.INSTANCE.serviceContext().systemLog(syslog);

                // Set to session
                req.getSession().setAttribute("__RequestAnalysis", true);
            } catch (Throwable e) {
                logger.warn("Login request analytics fail.", e);
            }

        }
    }

    // When failure in login
    @Override
    protected boolean onLoginFailure(AuthenticationToken token, AuthenticationException e, ServletRequest request,
            ServletResponse response) {
        logger.debug("Authentication exception : {}", e);
        if (SecurityUtil.isAuthenticated(getSubject(request, response))) {
            // Already logged in, go to the success url
            try {
                issueSuccessRedirect(request, response);
            } catch (Exception e1) {
                logger.error("Cannot redirect to the default success url", e1);
            }
        } else {
            try {
                WebUtils.issueRedirect(request, response, failureUrl);
            } catch (IOException e1) {
                logger.error("Cannot redirect to failure url : {}", failureUrl, e1);
            }
        }

        return false;
    }

    /**
     * @param failureUrl the failureUrl to set
     */
    public void setFailureUrl(final String failureUrl) {
        this.failureUrl = failureUrl;
        CloudAASService.INSTANCE.cache().setFailureUrl(failureUrl);
    }

    /**
     * @return the realm
     */
    public CasRealm getRealm() {
        return realm;
    }

    /**
     * @param realm the realm to set
     */
    public void setRealm(final CasRealm realm) {
        this.realm = realm;
        CloudSecurityContext.INSTANCE.cache().setRealm(realm);
    }

    /**
     * Filter OAuth logic.
     * 
     * @param clientName String
     * @param ticket String
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param chain FilterChain
     * @return true if should validation else false
     */
    protected final boolean oauthSecurityLogic(final String clientName, final String ticket,
            final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain) {

        if (!CloudAASService.INSTANCE.cache().isOauthClient()) {
            logger.warn("OAuth client.oauth parameter is not set with true value.");
            return false;
        }

        Map<String, String[]> oauthClients = ConfigureLoader.INSTANCE.ini().getServiceContext().oauthClients();
        if (CollectionUtils.isEmpty(oauthClients)) {
            logger.warn("oauthClients is empty! check from cloud.status service");
            return false;
        }

        if (!oauthClients.containsKey(clientName)) {
            logger.warn("oauthClient {} is not setup from management.", clientName);
            return false;
        }

        String[] oauthClient = oauthClients.get(clientName);
        if (oauthClient == null || oauthClient.length < 2) {
            logger.warn("oauthClient {} is not setup with parameter.", clientName);
            return false;
        }

        ClientOauthConfig configc = new ClientOauthConfig();

        Config cfg = configc.getConfig(clientName, oauthClient[0], oauthClient[1]);
        if (cfg == null) {
            logger.warn("ClientOauthConfig is not found with  {} and {} attributes.", oauthClient[0], oauthClient[1]);
            return false;
        }

        J2EContext ccontext = ShiroProfileManager.getJ2EContext(clientName, ticket, request, response);
        final String saveRequest = HttpRequestUtil.getSaveRequest(ccontext, request);

        // checking authentication
        Object result = securityLogic.perform(ccontext, cfg, (context, profiles, parameters) -> {
            if (chain != null) {
                chain.doFilter(request, response);
            }
            return true;
        }, (statusCode, context) -> {
            if (401 != statusCode) {

                OAuth20Profile profile =
                        (OAuth20Profile) context.getRequestAttribute("pac4jUserProfiles");
                if (profile == null || !StringUtils.hasLength(profile.getId())) {
                    return true;
                }
                String nuser = CloudAASService.INSTANCE.cache().getOauthService().verification(request, profile.getId(),
                        XParamUtils.getString(ccontext.getSessionStore().get(ccontext, "apikey")));
                if (StringUtils.hasLength(nuser)) {
                    OAuthToken atoken =
                            new OAuthToken(HttpRequestUtil.getFirmPrefix(request), nuser, saveRequest);
                    atoken.setUserId(nuser);
                    try {
                        // login with shiro
                        Subject subject = getSubject(request, response);
                        subject.login(atoken);
                    } catch (Throwable ex) {
                        return false;
                    }
                }

                return false;

            }
            return false;
        }, clientName, null, null, true);
        logger.debug("Authenticated {}", result);
        return result == null ? false : XParamUtils.getBoolean(result);
    }

}
