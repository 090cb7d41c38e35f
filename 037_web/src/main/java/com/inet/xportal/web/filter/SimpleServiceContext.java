/*
 * Default service context for the portal. Most methods are hooks that do nothing or return fixed
 * values (null, false, empty lists, the configured system email or account domain), and the class
 * is open for subclasses to override them. A few carry real logic: serviceEnabled rejects work
 * once the registration has expired, microservice and externalAccount decide simple matches, and
 * captchaValidation checks a submitted captcha against the token and timestamp kept in the HTTP
 * session. The business flag is the only mutable state, read and written through final accessors.
 */
package com.inet.xportal.web.filter;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.DelegatorDTO;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.ExpiredContractException;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.license.ExpiredRegistration;
import com.inet.xportal.web.model.CaptchaMarkerModel;
import com.inet.xportal.web.model.NotifyTemplate;
import com.inet.xportal.web.model.SystemLogMessage;
import com.inet.xportal.web.smtp.SessionFactory;
import com.inet.xportal.web.util.OauthProfileUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.profile.CommonProfile;

public class SimpleServiceContext
{

    /**
     * enable feature business
     */
    private boolean enabledBusiness = false;

    /**
     * Resolved from the WebContext bean cache when the context is constructed; serviceEnabled
     * consults it on every call.
     */
    private final ExpiredRegistration expiredBO =
        (ExpiredRegistration) WebContext.INSTANCE.cache().getBean( ExpiredRegistration.class );

    public void started( List<String> apps )
    {
    }

    public void stopped()
    {
    }

    /**
     * Hook called after a firm's prefix, cloud domain or organization changed, so a service
     * context can refresh the keys it holds for the firm. Does nothing here.
     */
    public void updateKeys( String firmPrefix, String cloudDomain, String organId, String accountDomain, String orgDomain )
    {
    }

    public void clearSession( String sessionId )
    {
    }

    public String broadcast()
    {
        // Builds the address from this host's address on the fixed port 8080.
        return "http://" + WebContext.INSTANCE.hostAddress() + ":8080";
    }

    public JSONObject pushProfile()
    {
        return null;
    }

    public List<String> dataSecurity( String userId, String module, String fileId, String location )
    {
        // Grants access to the named module only, whatever the user, file or location.
        return Arrays.asList( new String[] { module } );
    }

    public boolean isMngmServer()
    {
        return false;
    }

    public String collaborataion()
    {
        return "collaboration";
    }

    public String applicationEmail()
    {
        return ConfigureLoader.INSTANCE.ini().getSystemEmail();
    }

    public SessionFactory smtpBuilder( String application )
    {
        return null;
    }

    public String masterSocket()
    {
        return "";
    }

    public void systemLog( SystemLogMessage message )
    {
    }

    public List<DelegatorDTO> delegation( AbstractBaseAction action, String userId )
    {
        return null;
    }

    public List<String> getOverseeUser( String organizationId, String applicationId, String userId )
    {
        return new ArrayList<String>();
    }

    public void serviceEnabled( HttpServletRequest request, String organizationId, String applicationId )
        throws WebOSBOException
    {
        // Only registration expiry is checked; the request and the organization and application
        // ids are not used.
        if ( this.expiredBO.expired() )
        {
            throw new ExpiredContractException( "This site is expired registration" );
        }
    }

    public void serviceEnabled( HttpServletRequest request, Subject subject )
        throws WebOSBOException
    {
        // do nothing :)
    }

    public boolean microservice( HttpServletRequest request, String microService, String version )
    {
        // True only when the requested name equals this node's application and configuration marks
        // that application as a community one; the version is ignored. For example, app crm asking
        // for crm gets the configured flag, while asking for hr gets false.
        return WebContext.INSTANCE.cache().getApplication().equals( microService ) ? ConfigureLoader.INSTANCE.appCommunity( microService )
                                                                                  : false;
    }

    public void profileRegister( Object userId )
    {

    }

    public String oauthAccount( CommonProfile profile )
    {
        return OauthProfileUtil.oauthUsername( "", profile );
    }

    public boolean externalAccount( CommonProfile profile, String username )
    {
        // With no expected username, any profile is accepted; otherwise the name derived from the
        // profile must equal it exactly.
        return StringUtils.hasLength( username ) ? username.equals( OauthProfileUtil.oauthUsername( "", profile ) ) : true;
    }

    public String accountDomain( String clientId )
    {
        return WebContext.INSTANCE.cache().getAccountDomain();
    }

    public OrganizationDTO organization( String clientId, String acccountDomain )
    {
        return null;
    }

    public String clientBusiness( String clientId, String account )
    {
        return "";
    }

    public final boolean enabledBusiness()
    {
        return this.enabledBusiness;
    }

    public final void setEnableBusiness( boolean enabled )
    {
        this.enabledBusiness = enabled;
    }

    public String serviceContextPath( String serviceName, String organizationId, String userId )
    {
        return null;
    }

    public List<ApplicationDTO> application( String organizationId, String userId )
    {
        return null;
    }

    public ApplicationDTO appByOrganId( String organizationId, String domainId, String userId )
    {
        return null;
    }

    public List<String> dnsPrefectching()
    {
        return new ArrayList<String>();
    }

    public void accountCreate( String domain, List<String> userInfo )
    {

    }

    public void accountRemove( String domain, List<String> userInfo )
    {

    }

    public Map<String, String[]> oauthClients()
    {
        return null;
    }

    public NotifyTemplate template( String app, String type, String option, String prefix )
    {
        return null;
    }

    public String openServerUrl( String provider, String url )
    {
        // Avoids a doubled or missing slash when joining, so /login and login yield the same URL.
        if ( url.startsWith( "/" ) )
        {
            return "http://openid-server.example/cloud-openid" + url;
        }
        else
        {
            return "http://openid-server.example/cloud-openid/" + url;
        }
    }

    public boolean captchaVisible( AbstractBaseAction action )
    {
        // Visible when the action's model is a captcha marker model.
        return action.getModel() instanceof CaptchaMarkerModel;
    }

    /**
     * Returns false only when a captcha should be shown but the session holds no token. When there
     * is a token and a captcha model, a new unique token is handed to the action's captchaUpdate
     * before the comparison. Without an HTTP request, or without a token when no captcha is
     * visible, the check passes.
     */
    public final boolean captchaValidation( String value, AbstractBaseAction action )
    {

        if ( action.getHttpServletRequest() != null )
        {
            HttpSession session = action.getHttpServletRequest().getSession();
            String serverToken = XParamUtils.getString( session.getAttribute( ".captcha" ) );
            if ( StringUtils.hasLength( serverToken ) && action.getModel() instanceof CaptchaMarkerModel )
            {
                Object serverTimestamp = session.getAttribute( ".captchaTime" );
                action.captchaUpdate( StringUUID.uniqueToken() );
                return captchaValidation( value, serverToken, serverTimestamp, action );
            }
            else if ( !StringUtils.hasLength( serverToken ) && captchaVisible( action ) )
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        return true;
    }

    protected boolean captchaValidation( String value, String serverToken, Object serverTimestamp,
                                         AbstractBaseAction action )
    {
        // Answers that arrive within 2000 ms of the stored timestamp are rejected. For example,
        // stored at 10000 and checked at 11500 gives 12000 > 11500, so false; checked at 12500,
        // the token comparison decides.
        if ( serverTimestamp != null &&
             XParamUtils.getLong( serverTimestamp ) + 2000L > System.currentTimeMillis() )
        {
            return false;
        }

        // Exact, case-sensitive comparison; a null value fails.
        return serverToken.equals( value );
    }

}
