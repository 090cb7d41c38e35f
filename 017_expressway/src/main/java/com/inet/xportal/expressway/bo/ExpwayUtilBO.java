/*
 * Wraps the remote expressway service behind one injectable bean, turning local calls into HTTP
 * requests and parsing the JSON replies into the module's data types. Every method that contacts
 * the service first calls online(), then builds a fresh header map and asks a path builder for the
 * request address. The path builder puts the API key and secret headers into that map as a side
 * effect, and the same map is then handed to RestEasy3Util for the request. Failures are caught
 * and logged. The value each method returns on failure differs: null, an empty string, "FAIL", or
 * a thrown WebOSBOException.
 */
package com.inet.xportal.expressway.bo;

import com.inet.base.util.FileUtils;
import com.inet.xportal.expressway.data.AdditionalForm;
import com.inet.xportal.expressway.data.FileTemplate;
import com.inet.xportal.expressway.data.PaymentData;
import com.inet.xportal.expressway.data.RecordNote;
import com.inet.xportal.expressway.data.TicketDTO;
import com.inet.xportal.expressway.model.AnalyticsRecord;
import com.inet.xportal.expressway.model.DeptProcedure;
import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.expressway.model.ProcedureUIForm;
import com.inet.xportal.expressway.model.SpecialDay;
import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.expressway.provider.CloudExpwayConfig;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under the name "ExpwayUtilBO". The only field is the injected configuration, and
 * every call builds its own header map, so nothing is kept between calls.
 */
@Named("ExpwayUtilBO")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ExpwayUtilBO
{

    private static final Logger logger = LoggerFactory.getLogger(ExpwayUtilBO.class);

    // Supplies the credentials, the service base URL returned by expwayService(), and a separate
    // base from expwayPath() that only the download-link builder uses.
    @Inject
    @ApplicationContext(context = "ExpwayConfig")
    private CloudExpwayConfig expwayCfgBO;

    /**
     * String[] {APIKey, Secret}
     * 
     * @return
     */
    public String[] getExpwayKey()
    {
        // Builds a new two-element array on each call: index 0 holds the API key and index 1 the
        // secret, both read from the configuration at call time.
        return new String[] { expwayCfgBO.getApiKey(), expwayCfgBO.getSecret() };
    }

    /**
     * Get service path for the current site context
     * 
     * @param header
     * @return
     */
    public final String expwayPath(Map<String, String> header)
    {

        // Both beans come from the web context cache, and the site is found from the web context
        // of the current request. The result therefore depends on which site is serving the call.
        SiteBO siteBO = WebContext.INSTANCE.cache().getBean(SiteBO.class);
        SiteDataModel siteData = siteBO.loadByContext(WebContext.INSTANCE.cache().getWebContext());

        // If no site matches the current context, no credential headers are added and only the
        // configured service URL is returned.
        if (siteData != null)
        {
            FirmProfileBO firmBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
            // The firm profile is looked up by the site's firm context and cloud domain. A null
            // result is passed on and handled by the overload, which then adds no headers.
            FirmProfileModel firm = firmBO.loadByDomain(siteData.getFirmContext(), siteData.getCloudDomain());

            return expwayPath(firm, header);
        }

        return expwayCfgBO.expwayService();
    }

    /**
     * Get cloud path
     * 
     * @param cloudProfile
     * @param header
     * @return
     */
    public final String expwayPath(FirmProfileModel cloudProfile, Map<String, String> header)
    {
        if (cloudProfile != null)
        {
            // These puts change the caller's map. Callers must compute the address before sending
            // the request, because that is the step that loads the credentials into the map.
            header.put("_apikey", cloudProfile.getCamelAPIKey());
            header.put("_seckey", cloudProfile.getSecretkey());
        }

        // The returned URL never depends on cloudProfile. A null cloudProfile only means no credential
        // headers are added.
        return expwayCfgBO.expwayService();
    }

    /**
     * Get service path
     * 
     * @return String
     */
    protected final String expwayFramecorePath(Map<String, String> header, String path)
    {
        // Joins the base URL, a single slash and the "framecore/" prefix. For example, base "svc"
        // with path "holiday/5" gives "svc/framecore/holiday/5", and base "svc/" gives the same
        // result with no doubled slash.
        String url = expwayPath(header);
        logger.debug("Get expway service path: {}", url);
        return url + (url.endsWith("/") ? "" : "/") + "framecore/" + path;
    }

    public final String expwayMaterialPathDownload(String profileID, String procedureID, String contentId)
    {
        // Uses the configuration's expwayPath() base instead of the service base used everywhere
        // else. It takes no header map because the link it builds carries no credential headers.
        String url = expwayCfgBO.expwayPath();
        logger.debug("Get expway service path: {}", url);
        String address = url + (url.endsWith("/") ? "" : "/") + "glbgate/prodmaterial/download.cpx?";
        //Set profile
        address = address + "profile=" + profileID;
        // The three values are joined in a fixed order. For example, profile "P1", procedure "X"
        // and content "C" end the link with "download.cpx?profile=P1&procedure=X&contentID=C".
        address = address + "&procedure=" + procedureID + "&contentID=" + contentId;
        return address;
    }

    /**
     * Get service path
     * 
     * @return String
     */
    public final String expwayFramecorePath(FirmProfileModel cloudProfile, Map<String, String> header, String path)
    {
        // Same joining as the context-based overload, but the credentials come from the given firm
        // profile instead of the site resolved from the current request.
        String url = expwayPath(cloudProfile, header);
        logger.debug("Get expway service path: {}", url);
        return url + (url.endsWith("/") ? "" : "/") + "framecore/" + path;
    }

    /**
     * Get service path
     * 
     * @param header
     * @return
     */
    protected final String expwayServicePath(Map<String, String> header, String path)
    {
        String url = expwayPath(header);
        logger.debug("Get expway service path: {}", url);
        // Same joining rule as the framecore builders, with the "ticket/" prefix. For example,
        // path "add" on base "svc" becomes "svc/ticket/add".
        return url + (url.endsWith("/") ? "" : "/") + "ticket/" + path;
    }

    /**
     * Get service path
     * 
     * @param header
     * @return
     */
    public final String expwayServicePath(FirmProfileModel cloudProfile, Map<String, String> header, String path)
    {
        String url = expwayPath(cloudProfile, header);
        logger.debug("Get expway service path: {}", url);
        return url + (url.endsWith("/") ? "" : "/") + "ticket/" + path;
    }

    /**
     * Get Holiday
     * 
     * @param date
     * @return
     */
    public SpecialDay loadByDate(long date)
    {
        // When the service probe fails, the method returns null at once without building an
        // address or sending a request. The other remote methods follow the same pattern.
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();

        // The date is written as a plain long in the path, for example "holiday/1700000000000".
        // The header map is filled with credentials during this call.
        String address = expwayFramecorePath(header, "holiday/" + date);
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.getJson(address, header);
            logger.debug("Value :{}", json);
            SpecialDay day = JSONUtils.toObject(json, SpecialDay.class);
            // A reply that parses to a day without a uuid is treated as "no special day". A null
            // parse result would throw here and also end in the catch, which returns null.
            if (!StringUtils.hasLength(day.getUuid()))
            {
                return null;
            }
            return day;
        }
        catch (Throwable e)
        {
            // Catching Throwable covers network errors, parse errors and null results alike, so
            // callers only ever see null and never an exception.
            logger.warn("The expway service {} fail! {}", address, e);
        }
        return null;
    }

    /**
     * All holidays in the year
     * 
     * @param year
     * @return
     */
    public SearchDTO<SpecialDay> yearHoliday(long year)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();

        // The year goes straight into the path. For example, 2024 requests
        // "framecore/yearholiday/2024".
        String address = expwayFramecorePath(header, "yearholiday/" + year);
        logger.debug("Request to server: {}", address);
        try
        {
            String result = RestEasy3Util.getJson(address, header);
            logger.debug("Value :{}", result);

            // The reply is converted into a search result of SpecialDay entries. On any failure
            // the method returns null, not an empty result, so callers must check for null.
            return SearchDTOUtil.convert(result, SpecialDay.class);
        }
        catch (Throwable e)
        {
            logger.warn("The expway service {} fail! {}", address, e);
        }
        return null;
    }

    /**
     * The user api
     * 
     * @param cri
     * @return
     */
    public UserProfile userProfile(String cri)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();

        // The criterion string is placed in the path unchanged and sent as a GET request.
        String address = expwayServicePath(header, "userprofile/" + cri);
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.getJson(address, header);
            logger.debug("Value :{}", json);
            return JSONUtils.toObject(json, UserProfile.class);
        }
        catch (Throwable e)
        {
            logger.warn("Profile {} load fail. {}", cri, e);
        }
        return null;
    }

    /**
     * The user query api
     * 
     * @param cri
     * @return
     */
    public UserProfile userProfile(UserProfile cri)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();

        String address = expwayServicePath(header, "user/profile");
        logger.debug("Request to server: {}", address);
        try
        {
            // Unlike the string overload, the criterion object is sent as the JSON body of a POST
            // to "ticket/user/profile".
            String json = RestEasy3Util.postJson(address, header, cri);
            logger.debug("Value :{}", json);
            return JSONUtils.toObject(json, UserProfile.class);
        }
        catch (Throwable e)
        {
            // The log reads the criterion's identity, so the criterion is dereferenced while
            // handling the failure.
            logger.warn("Profile {} load fail. {}", cri.getIdentity(), e);
        }
        return null;
    }

    /**
     * Search citizen
     * 
     * @param cri
     * @return
     */
    public SearchDTO<UserProfile> findCitizen(UserProfile cri)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();

        // The criterion profile is posted as the search filter, and the reply is converted into a
        // list of matching profiles.
        String address = expwayServicePath(header, "find/citizen");
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.postJson(address, header, cri);
            logger.debug("Value :{}", json);
            return SearchDTOUtil.convert(json, UserProfile.class);
        }
        catch (Throwable e)
        {
            logger.warn("find citizen fail. {}", e);
        }
        return null;
    }

    /**
     * update user profile api
     * 
     * @param profileID
     * @param target
     * @return
     */
    public UserProfile updateUserProfile(String profileID, UserProfile target)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();

        // The profile ID chooses the record through the path, and the target profile is posted as
        // the new data. The updated profile parsed from the reply is returned.
        String address = expwayServicePath(header, "update/userprofile/" + profileID);
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.postJson(address, header, target);
            logger.debug("Value :{}", json);
            return JSONUtils.toObject(json, UserProfile.class);
        }
        catch (Throwable e)
        {
            logger.warn("update profile fail. {}", e);
        }
        return null;
    }

    /**
     * The system service api
     * 
     * @param cri
     * @param path
     */
    public void execution(Object cri, String path)
    {
        // When offline, the method returns silently, so the caller cannot tell that nothing was
        // sent.
        if (!online())
        {
            return;
        }

        Map<String, String> header = new HashMap<String, String>();

        String address = expwayServicePath(header, path);
        logger.debug("Request to server: {}", address);
        try
        {
            String json = null;
            // A null criterion sends a POST with no body; any other value is posted as JSON.
            if (cri == null)
            {
                json = RestEasy3Util.postJson(address, header);
            }
            else
            {
                json = RestEasy3Util.postJson(address, header, cri);
            }
            // The reply is only logged. Neither success nor failure reaches the caller.
            logger.debug("Value :{}", json);
        }
        catch (Throwable e)
        {
            logger.warn("The expway service {} fail! {}", address, e);
        }
        return;
    }

    /**
     * detach Form UI
     * 
     * @param cloudProfile
     * @param account
     * @param procedureID
     * @return
     */
    public ProcedureUIForm formUIDetach(FirmProfileModel cloudProfile, String account, String procedureID)
    {
        if (!online())
        {
            return null;
        }

        // Edit profile params
        DeptProcedure cri = new DeptProcedure();
        // The procedure ID and account are wrapped as a DeptProcedure to form the request body.
        // procedureLoad, the three-argument procedureUIForm and deptRegistered send the same body
        // to their own endpoints.
        cri.setProcedureID(procedureID);
        cri.setProfileID(account);

        Map<String, String> header = new HashMap<String, String>();

        String address = expwayFramecorePath(cloudProfile, header, "formUIDetach");
        logger.debug("Request to server: {}", address);
        try
        {
            String cardTemplate = RestEasy3Util.postJson(address, header, cri);
            logger.debug("Value :{}", cardTemplate);
            return JSONUtils.toObject(cardTemplate, ProcedureUIForm.class);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure of {} load fail. {}", procedureID, e);
        }
        return null;
    }

    /**
     * Attach form UI
     * 
     * @param cloudProfile
     * @param postCri
     * @param procedureID
     * @return
     */
    public ProcedureUIForm formUIAttach(FirmProfileModel cloudProfile, ProcedureUIForm postCri,
            String procedureID)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();
        // The procedure ID goes in the path and the caller's form is posted as the body. The reply
        // is parsed back into a ProcedureUIForm.
        String address = expwayFramecorePath(cloudProfile, header, "formUIAttach/" + procedureID);
        logger.debug("Request to server: {}", address);
        try
        {
            String cardTemplate = RestEasy3Util.postJson(address, header, postCri);
            logger.debug("Value :{}", cardTemplate);
            return JSONUtils.toObject(cardTemplate, ProcedureUIForm.class);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure of {} load fail. {}", procedureID, e);
        }
        return null;
    }

    /**
     * The procedure api to load file
     * 
     * @param cloudProfile
     * @param account
     * @param procedureID
     * @return
     */
    public ProcedureMaterial procedureLoad(FirmProfileModel cloudProfile, String account, String procedureID)
    {
        if (!online())
        {
            return null;
        }

        // Edit profile params
        DeptProcedure cri = new DeptProcedure();
        cri.setProcedureID(procedureID);
        cri.setProfileID(account);

        Map<String, String> header = new HashMap<String, String>();

        String address = expwayFramecorePath(cloudProfile, header, "procedure/load");
        logger.debug("Request to server: {}", address);
        try
        {
            String cardTemplate = RestEasy3Util.postJson(address, header, cri);
            logger.debug("Value :{}", cardTemplate);
            // The class map tells the converter to build the "attachments" entries as FileTemplate
            // objects when it transfers the reply into a ProcedureMaterial.
            Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();
            classMap.put("attachments", FileTemplate.class);
            return JSONUtil.transfer(cardTemplate, ProcedureMaterial.class, classMap);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure of {} load fail. {}", procedureID, e);
        }
        return null;
    }

    /**
     * The procedure API
     * 
     * @param cri
     * @return SearchDTO<ProcedureMaterial>
     */
    public SearchDTO<ProcedureMaterial> procedure(FirmProfileModel cloudProfile, String cri)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();
        // The criterion is added to the path unchanged and sent as a GET request. The reply is
        // read as a list of ProcedureMaterial.
        String address = expwayFramecorePath(cloudProfile, header, "procedure/" + cri);
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.getJson(address, header);
            logger.debug("Value :{}", json);
            return SearchDTOUtil.convert(json, ProcedureMaterial.class);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure query fail. {}", e);
        }
        return null;
    }

    /**
     * Query the procedure of UI api
     * 
     * @param cri
     * @return
     */
    public SearchDTO<ProcedureMaterial> procedureUI(FirmProfileModel cloudProfile, String cri)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();
        // Same request and conversion as procedure, but under the "procedureUI/" path.
        String address = expwayFramecorePath(cloudProfile, header, "procedureUI/" + cri);
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.getJson(address, header);
            logger.debug("Value :{}", json);
            return SearchDTOUtil.convert(json, ProcedureMaterial.class);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure query fail. {}", e);
        }
        return null;
    }

    /**
     * The procedure api to load ui
     * 
     * @param cloudProfile
     * @param procedureID
     * @return ProcedureUIForm
     */
    public ProcedureUIForm procedureUIForm(FirmProfileModel cloudProfile, String procedureID)
    {
        if (!online())
        {
            return null;
        }

        Map<String, String> header = new HashMap<String, String>();
        // This overload sends a GET with the procedure ID in the path. The three-argument overload
        // instead POSTs a DeptProcedure body to "formui/load".
        String address = expwayFramecorePath(cloudProfile, header, "formui/" + procedureID);
        logger.debug("Request to server: {}", address);
        try
        {
            return JSONUtils.toObject(RestEasy3Util.getJson(address, header), ProcedureUIForm.class);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure of {} load fail. {}", procedureID, e);
        }
        return null;
    }

    /**
     * The procedure api to load ui
     * 
     * @param cloudProfile
     * @param account
     * @param procedureID
     * @return ProcedureUIForm
     */
    public ProcedureUIForm procedureUIForm(FirmProfileModel cloudProfile, String account, String procedureID)
    {
        if (!online())
        {
            return null;
        }

        // Edit profile params
        DeptProcedure target = new DeptProcedure();
        target.setProcedureID(procedureID);
        target.setProfileID(account);

        Map<String, String> header = new HashMap<String, String>();
        // A fixed path is used here because the procedure ID and account travel in the posted
        // body.
        String address = expwayFramecorePath(cloudProfile, header, "formui/load");
        logger.debug("Request to server: {}", address);
        try
        {
            return JSONUtils.toObject(
                    RestEasy3Util.postJson(address, header, target), ProcedureUIForm.class);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure load fail. {}", e);
        }
        return null;
    }

    /**
     * The procedure query api
     * 
     * @param cloudProfile
     * @param account
     * @param procedureID
     * @return
     */
    public DeptProcedure deptRegistered(FirmProfileModel cloudProfile, String account, String procedureID)
    {
        if (!online())
        {
            return null;
        }

        // Edit profile params
        DeptProcedure cri = new DeptProcedure();
        cri.setProcedureID(procedureID);
        cri.setProfileID(account);

        Map<String, String> header = new HashMap<String, String>();
        String address = expwayFramecorePath(cloudProfile, header, "deptprocedure");
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.postJson(address, header, cri);
            logger.debug("Value :{}", json);
            // The reply is parsed as the registration of the given procedure for the given
            // account.
            return (DeptProcedure) JSONUtils.toObject(json, DeptProcedure.class);
        }
        catch (Throwable e)
        {
            logger.warn("Procedure of {} load fail. {}", procedureID, e);
        }
        return null;
    }

    /**
     * Get summary information
     * 
     * @return AnalyticsRecord
     */
    public AnalyticsRecord summary(String accountId)
    {
        if (!online())
        {
            return null;
        }
        Map<String, String> header = new HashMap<String, String>();

        // Uses the credentials of the site resolved from the current request, since no firm
        // profile is passed in.
        String address = expwayFramecorePath(header, "summary/" + accountId);
        logger.debug("Request to server: {}", address);
        try
        {
            String json = RestEasy3Util.getJson(address, header);
            logger.debug("Value :{}", json);
            return JSONUtils.toObject(json, AnalyticsRecord.class);
        }
        catch (Throwable e)
        {
            logger.warn("Summary of {} load fail. {}", accountId, e);
        }
        return null;
    }

    /**
     * The addional request form
     * 
     * @param ticketID
     * @param additions
     * @return
     */
    public String additionRequest(String ticketID, List<AdditionalForm> additions)
    {
        if (!online())
        {
            // Offline and failure both return an empty string, so a caller cannot tell either case
            // from an empty reply.
            return "";
        }

        Map<String, String> header = new HashMap<String, String>();
        String address = expwayServicePath(header, "additional/" + ticketID);
        logger.debug("Request to server: {}", address);
        try
        {
            // The raw reply string is returned without parsing.
            return RestEasy3Util.postJson(address, header, additions);
        }
        catch (Throwable e)
        {
            logger.warn("Request form  of {} fail. {}", ticketID, e);
        }
        return "";
    }

    /**
     * addition update
     * 
     * @param cloudProfile
     * @param ticketID
     * @param additions
     * @return
     */
    public String additionUpdate(FirmProfileModel cloudProfile, String ticketID, List<AdditionalForm> additions)
    {
        if (!online())
        {
            return "";
        }

        Map<String, String> header = new HashMap<String, String>();
        // The ticket ID selects the target in the path, and the whole additions list is posted as
        // the JSON body.
        String address = expwayServicePath(cloudProfile, header, "additional/update/" + ticketID);
        logger.debug("Request to server: {}", address);
        try
        {
            return RestEasy3Util.postJson(address, header, additions);
        }
        catch (Throwable e)
        {
            logger.warn("Request form  of {} fail. {}", ticketID, e);
        }
        return "";
    }

    /**
     * addition delete
     * 
     * @param cloudProfile
     * @param additions
     * @return
     */
    public String additionRemove(FirmProfileModel cloudProfile, String additions)
    {
        if (!online())
        {
            return "";
        }

        Map<String, String> header = new HashMap<String, String>();
        String address = expwayServicePath(cloudProfile, header, "additional/remove/" + additions);
        logger.debug("Request to server: {}", address);
        try
        {
            // The additions argument is a path segment, not a body; the POST carries no body.
            return RestEasy3Util.postJson(address, header);
        }
        catch (Throwable e)
        {
            logger.warn("Request form  of {} fail. {}", additions, e);
        }
        return "";
    }

    /**
     * addition appointment
     * 
     * @param cloudProfile
     * @param ticket
     * @return
     */
    public String additionAppointment(FirmProfileModel cloudProfile, TicketDTO ticket)
    {
        if (!online())
        {
            return "";
        }
        Map<String, String> header = new HashMap<String, String>();
        String address = expwayServicePath(cloudProfile, header, "additional/appointment");
        logger.debug("Request to server: {}", address);
        try
        {
            // The whole ticket is posted as JSON, and the raw reply string is returned.
            return RestEasy3Util.postJson(address, header, ticket);
        }
        catch (Throwable e)
        {
            logger.warn("addition appointment of {} fail. {}", ticket, e);
        }
        return "";
    }

    /**
     * Officer update payment
     * 
     * @param cloudProfile
     * @param payData
     * @param ticketID
     * @return
     */
    public String paymentUpdate(FirmProfileModel cloudProfile, PaymentData payData, String ticketID)
    {
        if (!online())
        {
            return "";
        }

        Map<String, String> header = new HashMap<String, String>();
        String address = expwayServicePath(cloudProfile, header, "payment/" + ticketID);
        logger.debug("Request to server: {}", address);
        try
        {
            // The payment data is posted for the ticket named in the path, and the raw reply
            // string is returned.
            return RestEasy3Util.postJson(address, header, payData);
        }
        catch (Throwable e)
        {
            logger.warn("Request form  of {} fail. {}", ticketID, e);
        }
        return "";
    }

    /**
     * Officer create for citizen
     * 
     * @param cloudProfile
     * @param notes
     * @param files
     * @param citizenID
     * @return
     * @throws WebOSBOException
     */
    public String citizenResult(FirmProfileModel cloudProfile, String notes, Map<String, File> files,
            String citizenID)
            throws WebOSBOException
    {
        if (!online())
        {
            // Offline returns "FAIL" while a failed request throws, so the caller can tell the two
            // cases apart.
            return "FAIL";
        }
        Map<String, String> header = new HashMap<String, String>();
        String address = expwayServicePath(cloudProfile, header, "citizen/" + citizenID);
        logger.debug("Request to server: {}", address);
        try
        {
            if (StringUtils.hasLength(notes))
            {
                // The notes are added only when they are non-empty. They go into the same map that
                // already holds the credential headers.
                header.put("notes", notes);
            }
            // A fresh MultipartEntityBuilder is passed on each call.
            return RestEasy3Util.postMultiPart(address, MultipartEntityBuilder.create(), files, header);
        }
        catch (Throwable e)
        {
            logger.error("The service {} fail! {}", address, e);
        }
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Upload local file to UI
     * 
     * @param cloudProfile
     * @param account
     * @param procedureID
     * @param files
     * @param params
     * @return
     * @throws WebOSBOException
     */
    public String materialUpdate(FirmProfileModel cloudProfile, String account, String procedureID,
            Map<String, File> files, Map<String, String> params)
                    throws WebOSBOException
    {
        if (!online())
        {
            return "FAIL";
        }
        // The caller's params map serves as the header map. The credential headers are written
        // into the caller's map, and it is then sent with the multipart request.
        String address = expwayFramecorePath(cloudProfile, params, "material/" + account + "/" + procedureID);
        logger.debug("Request to server: {}", address);
        try
        {
            List<FileInfoDTO> fileInfos = new ArrayList<FileInfoDTO>();
            // Each map key is used as the file name. The entries are wrapped as FileInfoDTO
            // objects before the upload.
            for (String fileName : files.keySet())
            {
                File file = files.get(fileName);
                // The key fills both name arguments, and the MIME type comes from the key's
                // extension. For example, key "scan.pdf" gives name "scan.pdf" and the type looked
                // up for "pdf".
                fileInfos.add(new FileInfoDTO(file, fileName, fileName, MimeTypeUtil.getMimeTypeByExtention(
                        FileUtils.getExtension(fileName))));
            }
            return RestEasy3Util.postMultiPart(address, MultipartEntityBuilder.create(), fileInfos, params);
        }
        catch (Throwable e)
        {
            logger.error("The service {} fail! {}", address, e);
        }
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Delete UI attached file
     * 
     * @param cloudProfile
     * @param account
     * @param procedureID
     * @param contentID
     * @param params
     * @return
     * @throws WebOSBOException
     */
    public String materialDelete(FirmProfileModel cloudProfile, String account, String procedureID,
            String contentID, Map<String, String> params)
                    throws WebOSBOException
    {
        if (!online())
        {
            return "FAIL";
        }
        // As in materialUpdate, the caller's params map receives the credentials and is sent with
        // the request. The account and procedure form the path, and the content ID goes in the
        // body.
        String address = expwayFramecorePath(cloudProfile, params,
                "material/attachment/delete/" + account + "/" + procedureID);
        logger.debug("Request to server: {}", address);
        try
        {
            FileTemplate cri = new FileTemplate();
            cri.setContentID(contentID);
            return RestEasy3Util.postJson(address, params, cri);
        }
        catch (Throwable e)
        {
            logger.error("The service {} fail! {}", address, e);
        }
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Export attachment
     * 
     * @param cloudProfile
     * @param account
     * @param procedureID
     * @param contentID
     * @param exportUsed
     * @param params
     * @return
     * @throws WebOSBOException
     */
    public String materialExportUsed(FirmProfileModel cloudProfile, String account, String procedureID,
            String contentID, String exportUsed, Map<String, String> params)
                    throws WebOSBOException
    {
        if (!online())
        {
            return "FAIL";
        }
        String address = expwayFramecorePath(cloudProfile, params,
                "material/attachment/exportused/" + account + "/" + procedureID);
        logger.debug("Request to server: {}", address);
        try
        {
            FileTemplate cri = new FileTemplate();
            cri.setContentID(contentID);
            // Boolean.parseBoolean returns true only for "true" in any letter case. "yes", "1" or
            // null all give false.
            cri.setExportUsed(Boolean.parseBoolean(exportUsed));
            return RestEasy3Util.postJson(address, params, cri);
        }
        catch (Throwable e)
        {
            logger.error("The service {} fail! {}", address, e);
        }
        throw new WebOSBOException("Bad request!");
    }

    /**
     * get ticket barcode
     * 
     * @param cloudProfile
     * @return
     * @throws WebOSBOException
     */
    public String ticketBarcode(FirmProfileModel cloudProfile)
            throws WebOSBOException
    {
        if (!online())
        {
            return "";
        }
        Map<String, String> header = new HashMap<String, String>();
        // Fetches a barcode value for the firm. The raw reply string is returned.
        String address = expwayFramecorePath(cloudProfile, header, "barcode");
        logger.debug("Request to server: {}", address);
        try
        {
            return RestEasy3Util.getJson(address, header);
        }
        catch (Throwable e)
        {
            logger.error("The service {} fail! {}", address, e);
        }
        throw new WebOSBOException("Bad request!");
    }

    /**
     * create ticket
     * 
     * @param cloudProfile
     * @param ticketDTO
     * @return
     * @throws WebOSBOException
     */
    public String ticketCreate(FirmProfileModel cloudProfile, TicketDTO ticketDTO)
            throws WebOSBOException
    {
        if (!online())
        {
            // Offline returns an empty string, but a failed request throws WebOSBOException, so
            // only a real failure reaches the caller as an exception.
            return "";
        }
        Map<String, String> header = new HashMap<String, String>();
        String address = expwayServicePath(cloudProfile, header, "add");
        logger.debug("Request to server: {}", address);
        try
        {
            return RestEasy3Util.postJson(address, header, ticketDTO);
        }
        catch (Throwable e)
        {
            logger.warn("The service {} fail! {}", address, e);
        }
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Reject ticket
     * 
     * @param cloudProfile
     * @param recordNote
     * @param ticketID
     * @return
     * @throws WebOSBOException
     */
    public String ticketReject(FirmProfileModel cloudProfile, RecordNote recordNote, String ticketID)
            throws WebOSBOException
    {
        if (!online())
        {
            return "FAIL";
        }
        Map<String, String> header = new HashMap<String, String>();
        String address = expwayServicePath(cloudProfile, header, "reject/" + ticketID);
        logger.debug("Request to server: {}", address);
        try
        {
            // The rejection note is posted for the ticket named in the path.
            return RestEasy3Util.postJson(address, header, recordNote);
        }
        catch (Throwable e)
        {
            logger.error("The service {} fail! {}", address, e);
        }

        // Unlike ticketReturn, a failed request here returns "FAIL" instead of throwing, so both
        // offline and failure give "FAIL".
        return "FAIL";
    }

    /**
     * Ticket return citizen with addition content
     * 
     * @param cloudProfile
     * @param recordNote
     * @param ticketID
     * @return
     * @throws WebOSBOException
     */
    public String ticketReturn(FirmProfileModel cloudProfile, RecordNote recordNote, String ticketID)
            throws WebOSBOException
    {
        if (!online())
        {
            return "FAIL";
        }
        Map<String, String> header = new HashMap<String, String>();
        // The note is posted to the "ret2citizen/" path for the ticket. A failed request throws
        // instead of returning a value.
        String address = expwayServicePath(cloudProfile, header, "ret2citizen/" + ticketID);
        logger.debug("Request to server: {}", address);
        try
        {
            return RestEasy3Util.postJson(address, header, recordNote);
        }
        catch (Throwable e)
        {
            logger.error("The service {} fail! {}", address, e);
        }
        throw new WebOSBOException("Bad request!");
    }

    /**
     * Is online service API
     * 
     * @return
     */
    public final boolean online()
    {
        try
        {
            // Probes the service base URL, even for requests that use other bases. Every remote
            // call runs this probe first, so each call costs one extra check, and any exception
            // from the probe counts as offline.
            return NetworkUtil.online(expwayCfgBO.expwayService());
        }
        catch (Throwable e)
        {
        }
        return false;
    }

}
