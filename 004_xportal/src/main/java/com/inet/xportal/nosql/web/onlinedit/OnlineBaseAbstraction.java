package com.inet.xportal.nosql.web.onlinedit;

import com.inet.base.util.FileUtils;
import com.inet.base.util.IoUtils;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.bo.FileOnlineStateBO;
import com.inet.xportal.nosql.web.bo.MagicContextBO;
import com.inet.xportal.nosql.web.bo.MagicFileContentBO;
import com.inet.xportal.nosql.web.bo.VMLetterTemplateBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.OnlineProfileDTO;
import com.inet.xportal.nosql.web.message.FileOnlineEnvelope;
import com.inet.xportal.nosql.web.model.FileOnlineState;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract class for all Online Document Editor and Viewer service.
 *
 */
public abstract class OnlineBaseAbstraction<T extends FileDTO> extends DataServiceMarker {

    protected final static Logger logger = LoggerFactory.getLogger(OnlineBaseAbstraction.class);

    /**
     * Define the permission policiy. 
     * "edit" permission: the user are allowed to changes document content except session shutdown.
     */
    final public static String EDIT_PERMISSION = "edit";
    /**
     * Define the permission policiy. 
     * "view" permission: the user are allowed to the online document for viewer only. Without save document changes and session shutdown.
     */
    final public static String VIEW_PERMISSION = "view";

    /**
     * The permission policy matrix, use mimetype as the key, return string array as {RolePermission, DefaultExtension}, RolePermission is "edit" or "view", DefaultExtension is the default document file name extension.
     */
    final private static Map<String, String[]> discoveryMap = discoveryParser();

    /**
     * The online document state collection proxy entity object that all concurrent, online documents states are stored in.
     */
    @Inject
    protected FileOnlineStateBO stateBO;
    
    @Inject
    private MagicContextBO magicBO;
    
    protected abstract AbstractBaseFileBO<T> getfileBO();
    
    /**
     * Return the magic environment abbreviation.
     * @param action the action parameter.
     * @param parameters AbstractBaseAction parameters map object.
     * @return the magic environment abbreviation
     */
    protected String getMagic(AbstractBaseAction action, Map<String, Object> parameters){
        return "";
    }
    
    /**
     * The redirect online document page VM name.
     *
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return the a valid VM name for many page profiles.
     */
    protected final String onlineDocPage(AbstractBaseAction action, Map<String, Object> parameters) {
        List<String> pages = SiteProfileUtil.pageService("", redirectPageType(action, parameters));
        if (!CollectionUtils.isEmpty(pages) && pages.size() == 1) {
            return pages.get(0);
        }
        return "";
    }

    /**
     * Return 'true' If the control use redirection or forward.
     *
     * @param parameters AbstractBaseAction parameters map object.
     * @return 'true' If the control use redirection
     */
    protected boolean redirect(Map<String, Object> parameters) {
        return XParamUtils.getBoolean("redirect", parameters, true);
    }

    /**
     * Get the redirection page type name.
     *
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return e.g. "OnlineViewEditor"
     */
    protected String redirectPageType(AbstractBaseAction action, Map<String, Object> parameters) {
        return "OnlineViewEditor";
    }

    /**
     * Callbak loader method when the document is register.
     *
     * @param docID the document object id.
     * @param userAccess the username string value or empty of anonymous.
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return the FileDTO instance.
     * @throws WebOSBOException callback error message.
     */
    protected T loadDocument(String docID, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        T fileDTO = getfileBO().load(docID);
        if (fileDTO == null) {
            logger.error("Document {} is not found.", docID);
            action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return fileDTO;
    }

    /**
     * Get a valid document object id.
     *
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return the document object id string
     * @throws WebOSBOException callback error message.
     */
    protected String getDocID(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        String docID = XParamUtils.getString("docID", parameters);
        if (!StringUtils.hasLength(docID)) {
            String msg = "Document ID is required.";
            logger.error(msg);
            action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        return docID;
    }

    /**
     * Get a valid document object from cloud distributed storage system.
     *
     * @param userAccess the username string value or empty of anonymous.
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object
     * @return the FileDTO instance.
     * @throws WebOSBOException callback error message.
     */
    protected final T getDocID(String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        String docID = getDocID(action, parameters);
        FileOnlineState state = documentRegister(docID, userAccess);
        if (state == null) {
            magicBO.setState(getMagic(action, parameters));
            return loadDocument(docID, userAccess, action, parameters);
        }
        JSONDB jsonDTO = WebContext.INSTANCE.cache().getBean(MagicFileContentBO.class).load(state);
        if (jsonDTO == null) {
            String msg = "Document " + docID + " is not found.";
            logger.error(msg);
            action.getViolation().add(new ViolationDTO("DOC_ID", "DOC_ID", 1, "DOC_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        return getfileBO().convert(jsonDTO);
    }
    /**
     * The unique content id string.
     *
     * @return the unique content id string.
     */
    protected final String documentGridUUID() {
        return "gridfsUUID";
    }
    
    /**
     * Returns the username string if the current request has access by user.
     *
     * @param action the request handle action
     * @param parameters AbstractBaseAction parameters map object
     * @return the username string
     */
    protected String getUserAccess(AbstractBaseAction action, Map<String, Object> parameters){
        return SecurityUtil.getPrincipal();
    }

    /**
     * Returns the person full name if the current request has access by user.
     *
     * @param action the request handle action
     * @param parameters AbstractBaseAction parameters map object
     * @return the username string
     */
    protected String getFullname(AbstractBaseAction action, Map<String, Object> parameters){
        return SecurityUtil.getAlias();
    }

    /**
     * If TRUE, allow view only and all changes are not allowed and no difference to save.
     * @param action the action parameter.
     * @param parameters AbstractBaseAction parameters map object.
     * @return TRUE, allow view only and all changes are not allowed and no difference to saved.
     */
    protected boolean viewOnly(AbstractBaseAction action, Map<String, Object> parameters){
        return XParamUtils.getBoolean("viewOnly", parameters, false);
    }
    
    /**
     * Returns the user agent detection string.
     * @param action request handle action
     * @return the user agent detection string
     */
    protected final String getUserAgent(AbstractBaseAction action) {
        return HttpRequestUtil.getRequestAgent(action.getHttpServletRequest());
    }

    /**
     * Returns the hose address.
     * @param action request handle action
     * @return the hose address from request header.
     */
    protected final String getHostAddress(AbstractBaseAction action) {
        return NetworkUtil.getAddress(action.getHttpServletRequest());
    }

    /**
     * Evaluate the online document user profile key, the anonymous access is the open user page.
     *
     * @param stateDTO the file online state object
     * @param userAccess the string value of user name
     * @return The unique key of the user profile in the online state.
     */
    protected final String profileMakeup(FileOnlineState stateDTO, String userAccess) {
        String profileID = "";
        if (CollectionUtils.isEmpty(stateDTO.getMembers())) {
            // anonymous or no members.
            profileID = stateDTO.getContentID();
        } else if (StringUtils.hasLength(userAccess)) {
            MemberDTO memberDTO = new MemberDTO(userAccess, userAccess);
            int index = stateDTO.getMembers().indexOf(memberDTO);
            if (index >= 0) {
                profileID = stateDTO.getMembers().get(index).getProfileID();
                if (!StringUtils.hasLength(profileID)) {
                    profileID = StringUUID.uniqueToken();
                    stateDTO.getMembers().get(index).setProfileID(profileID);
                    stateBO.update(stateDTO.getUuid(), stateDTO);
                }
            }
        }
        return profileID;
    }

    /**
     * Get the max allowed access for users based on the existed role and new role.
     *
     * @param roleExisted the existed user loged role.
     * @param newRole the new user role.
     * @return the a valid role for the user logged login status. e.g. the max oprmission is "edit", if existed role is "view" and new role is "edit" the role returned is "view".
     */
    protected final String limitAccess(String roleExisted, String newRole) {
        if (VIEW_PERMISSION.equalsIgnoreCase(newRole)) {
            return VIEW_PERMISSION;
        }
        if (EDIT_PERMISSION.equalsIgnoreCase(roleExisted)) {
            return EDIT_PERMISSION;
        }
        return VIEW_PERMISSION;
    }

    /**
     * Populating the configure builder data for websocket configure.
     *
     * @param envelope the FileOnlineEnvelope build instance.
     * @param fileDTO the source document.
     * @param stateDTO current state instance.
     * @param userAccess user name string.
     * @param action request handle action.
     * @param parameters AbstractBaseAction parameters map object
     */
    protected final void messageBuilder(FileOnlineEnvelope envelope, T fileDTO, FileOnlineState stateDTO,
            String userAccess, AbstractBaseAction action, Map<String, Object> parameters) {
        if (stateDTO != null) {
            envelope.setContentID(fileDTO.getUuid());
            if (StringUtils.hasLength(stateDTO.getUdtcontentID())) {
                envelope.setUdtcontentID(stateDTO.getUdtcontentID());
            } else {
                // first document or close session when document is updated.
                envelope.setUdtcontentID(fileDTO.getUuid());
            }
            envelope.setGridfsID(fileDTO.getGridfsUUID());
            // set from DTO
            if (envelope.getContentID().equals(envelope.getUdtcontentID())) {
                envelope.setUdtgridfsID(fileDTO.getGridfsUUID());
            } else {
                if (StringUtils.hasLength(stateDTO.getUdtgridfsID())) {
                    envelope.setUdtgridfsID(stateDTO.getUdtgridfsID());
                } else {
                    envelope.setUdtgridfsID(fileDTO.getGridfsUUID());
                }
            }
            envelope.setMimetype(fileDTO.getMimetype());
        } else {
            // create profile to update.
            envelope.setContentID(fileDTO.getUuid());
            envelope.setUdtcontentID(fileDTO.getUuid());
            envelope.setGridfsID(fileDTO.getGridfsUUID());
            envelope.setUdtgridfsID(fileDTO.getGridfsUUID());
            envelope.setMimetype(fileDTO.getMimetype());
        }
        if (StringUtils.hasLength(userAccess)) {
            envelope.setUserAgent(getUserAgent(action));
            envelope.setHostAddress(getHostAddress(action));
        } else {
            envelope.setUserAgent("*");
            envelope.setHostAddress("*");
        }
        magicBO.setState(getMagic(action, parameters));
        getfileBO().configureBuilder(envelope);
    }

    /**
     * Send create or update envelope online documents to websocket server.
     *
     * @param envelope the state envelope to pack data and registration.
     * @return If the document is register to websocket, return register path. An empty string IF the document is registed or failed.
     */
    protected final String onlineProfile(FileOnlineEnvelope envelope) {
        FileOnlineState serverState = stateBO.loadBalancer();
        if (serverState != null && StringUtils.hasLength(serverState.getWspath())) {
            logger.debug("onlineProfile {}  has message: {}", serverState.getWspath(), envelope);
            if ("SUCCESS".equalsIgnoreCase(RestEasy3Util.postJson(serverState.getWspath(), envelope))) {
                return serverState.getWebsocket();
            }
        }
        return "";
    }

    /**
     * Get FileOnlineState instance by document uuid and userAccess parameter. The online document is one by one.
     *
     * @param docID the document uuid
     * @param userAccess the userAccess string
     * @return a valid state instance in progress.
     */
    protected final FileOnlineState documentRegister(String docID, String userAccess) {
        return stateBO.loadByMember(docID, userAccess);
    }

    /**
     * Returns User Role permission and default extention by File mimetype.
     *
     * @param mimeType the document mimetype.
     * @param viewOnly if the parameter is FALSE, return a Role name which "edit" or "view", if TRUE, return "view" always.
     * @return An String array as {user role name permission, recommend file extension}, null if the mimetype is not supported to online document.
     */
    protected final String[] permission(String mimeType, boolean viewOnly) {
        if (discoveryMap.containsKey(mimeType)) {
            String[] value = discoveryMap.get(mimeType);
            return viewOnly ? new String[] {VIEW_PERMISSION, value[1]} : value;
        }
        return null;
    }

    /**
     * Get the registered online state of the document, or create and store a new one.
     *
     * @param docID the document instance.
     * @param userAccess the userAccess string.
     * @param role the evaucation result by user access.
     * @param extension the file name extension of the online document.
     * @param action request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return a valid state instance from websocket server.
     * @throws WebOSBOException if the document is forbidden by online mode.
     */
    protected final FileOnlineState getFileOnlineState(T docID, String userAccess, String role, String extension, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // get the state from register or permission builder.
        FileOnlineState stateDTO = documentRegister(docID.getUuid(), userAccess);
        logger.debug("stateBuilder :{}", stateDTO);
        if (stateDTO == null && sessionCreate(docID, userAccess, action, parameters)) {
            FileOnlineState serverState = stateBO.loadBalancer();
            if (serverState == null) {
                logger.error("The server is not available.");
                action.getViolation().add(new ViolationDTO("ONLINE_MODE", "ONLINE_MODE", 1, "ONLINE_NOT_AVAILALBLE"));
                throw new WebOSBOException("Bad request!");
            }
            stateDTO = new FileOnlineState();
            stateDTO.setContentID(docID.getUuid());
            stateDTO.setUdtcontentID(docID.getUuid());
            stateDTO.setCreated(System.currentTimeMillis());
            stateDTO.setGridfsID(docID.getGridfsUUID());
            stateDTO.setUdtgridfsID(docID.getGridfsUUID());
            if (CommonUtil.isObjectId(docID.getGridfsUUID())) {
                stateDTO.setFileName(docID.getGridfsUUID() + extension);
            } else {
                stateDTO.setFileName(docID.getUuid() + extension);
            }
            stateDTO.setFilePath(docID.getUuid());
            // set the state to build magic db for gridfs
            magicBO.setState(getMagic(action, parameters));
            getfileBO().configureBuilder(stateDTO);

            if (StringUtils.hasLength(userAccess)) {
                stateDTO.setFilePath(StringUUID.uniqueToken());
                logger.debug("permissonUpdate!");
                if (permissonUpdate(docID, userAccess, action, parameters)) {
                    logger.debug("permissonBuilder...");
                    permissonBuilder(docID, stateDTO, role, userAccess, action, parameters);
                }
            }

            stateDTO.setWspath(serverState.getWspath());
            stateDTO.setWebsocket(serverState.getWebsocket());
            stateDTO.setUuid(stateBO.add(stateDTO));
        } else if (stateDTO != null) {
            stateDTO.setGridfsID(docID.getGridfsUUID());
        }
        return stateDTO;
    }

    /**
     * After creation the online document state to save all of data. To increase the members of the current document when the request is has userAccess parameter.
     *
     * @param docID the document instance could be read, from cloud distribution, gridfs or other persistence data source system.
     * @param stateDTO the current state totally control by user choice or deleget.
     * @param role limit the role by original permission.
     * @param userAccess the userAccess string.
     * @param action request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @throws WebOSBOException define by children.
     */
    protected final void permissonBuilder(T docID, FileOnlineState stateDTO, String role, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {

        if (!StringUtils.hasLength(stateDTO.getOwner())) {
            stateDTO.setOwner(userAccess);
        }

        MemberDTO memberDTO = new MemberDTO(userAccess, getFullname(action, parameters));
        if (stateDTO.getMembers().indexOf(memberDTO) < 0) {
            memberDTO.setRole(role);
            memberDTO.setProfileID(StringUUID.uniqueToken());
            stateDTO.getMembers().add(memberDTO);
        }
        List<String> usernames = new ArrayList<String>();
        memberBuilder(XParamUtils.getString("members", parameters), stateDTO.getMembers(), usernames, role);

        // if the current user add him self only, skip message.
        usernames.remove(userAccess);

        if (usernames.size() > 0) {
            String pageView = onlineDocPage(action, parameters);
            if (StringUtils.hasLength(pageView)) {
                String redirectURL = PageUtil.fullUrl(pageView + XUriManager.INSTANCE.getExtension(), "{prefix}");
                Map<String, String> redirectParams = new HashMap<String, String>();
                redirectParams.put("redirectURL", redirectURL);
                Map<String, String> dataParams = new HashMap<String, String>();
                dataParams.put("profileID", memberDTO.getProfileID());
                dataParams.put("docID", docID.getUuid());
                dataParams.put("socialSubject", "REF#");
                notifyMessage(action.getSiteID(), usernames, memberDTO.getUsername(),
                        memberDTO.getFullname(), action.getMultilangual(), "DOCUMENT-ONLINE-NOTIFY", stateDTO.getContentID(), "onlineditor", docID.getFile(), redirectParams, dataParams);
            }
        }
    }

    /**
     * Check the permission to enable the update.
     *
     * @param docID the document instance could be read, from gridfs, distribution or other persistence data source system.
     * @param userAccess the userAccess string.
     * @param action request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return 'true' if it is allowed.
     * @throws WebOSBOException define by children.
     */
    protected boolean permissonUpdate(T docID, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // logon user is allowed.
        return StringUtils.hasLength(userAccess);
    }

    /**
     * Push the online document notification to the recipients.
     *
     * @param siteID the website ID.
     * @param recipientTo the the notification recipient to process.
     * @param senderCode the sender's username
     * @param sender the notification sender's fullname.
     * @param multilangual If the module support multi-language
     * @param notifyParams the notification subject template location parameter.
     * @param msgSubject the notification message subject template.
     * @param replyTo the reply target of the notification.
     * @param docName the document name put as the message.
     * @param redirectParams the message linked parameters defined for the template page reference value.
     * @param dataParams the evaluated data push to client side.
     * @throws WebOSBOException define by children.
     */
    private void notifyMessage(String siteID, List<String> recipientTo, String senderCode, String sender, String multilangual, String notifyParams, String msgSubject, String replyTo, String docName,
            Map<String, String> redirectParams, Map<String, String> dataParams) throws WebOSBOException {
        Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put("sender", sender);
        parameters.put("senderCode", senderCode);
        if (StringUtils.hasLength(docName)) {
            parameters.put("message", docName);
        }        
        logger.debug("Send notify from {}", sender);
        WebContext.INSTANCE.cache().getBean(VMLetterTemplateBO.class).pushNotify(siteID, multilangual, notifyParams, parameters, msgSubject, replyTo, senderCode, sender, recipientTo, redirectParams, dataParams);
    }

    /**
     * Returns 'true' if a new online document state may be created.
     *
     * @param docID the document instance could be read, from gridfs, distribution or other persistence data source system.
     * @param userAccess the userAccess string.
     * @param action request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return 'true' if a new state is allowed.
     */
    protected boolean sessionCreate(T docID, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) {
        return true;
    }

    /**
     * Build the online profile of the user for the document, register it to the websocket server if needed and set the redirect page.
     *
     * @param docID the document instance could be read, from gridfs, distribution or other persistence data source system.
     * @param stateDTO the online document state.
     * @param userAccess the userAccess string.
     * @param action request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return the online profile.
     * @throws WebOSBOException if the user is not allowed to access the document.
     */
    protected final OnlineProfileDTO createAction(T docID, FileOnlineState stateDTO, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        OnlineProfileDTO profileDTO = new OnlineProfileDTO();
        profileDTO.setTitle(docID.getFile());
        profileDTO.setFilePath(stateDTO.getFilePath());
        profileDTO.setWsPath(stateDTO.getWebsocket());
        profileDTO.setRegistered(org.apache.shiro.util.StringUtils.hasLength(profileDTO.getWsPath()));

        // any logon user access
        if (CollectionUtils.isEmpty(stateDTO.getMembers())) {
            // No members
            profileDTO.setPermission(VIEW_PERMISSION);
        } else {
            if (org.apache.shiro.util.StringUtils.hasLength(userAccess)) {
                // has logoned user access
                MemberDTO memberDTO = new MemberDTO(userAccess, userAccess);
                int index = stateDTO.getMembers().indexOf(memberDTO);
                if (index >= 0) {
                    MemberDTO mDTO = stateDTO.getMembers().get(index);
                    profileDTO.setProfileID(mDTO.getProfileID());
                    profileDTO.setPermission(mDTO.getRole());
                } else {
                    // User is not a member of the document
                    logger.error("Your request is not allowed to access this file.");
                    String errorMessage = "ACCESS_DENIED";
                    action.getViolation().add(new ViolationDTO("ACCESS_DENIED", errorMessage, 1, "ACCESS_DENIED"));
                    throw new WebOSBOException("Bad request!");
                }
            } else {
                logger.error("Your request is not allowed to access this file.");
                String errorMessage = "ACCESS_DENIED";
                action.getViolation().add(new ViolationDTO("ACCESS_DENIED", errorMessage, 1, "ACCESS_DENIED"));
                throw new WebOSBOException("Bad request!");
            }
        }
        if (!profileDTO.isRegistered() && org.apache.shiro.util.StringUtils.hasLength(stateDTO.getWspath())) {
            profileDTO.setProfileID(profileMakeup(stateDTO, userAccess));

            if (org.apache.shiro.util.StringUtils.hasLength(profileDTO.getProfileID())) {
                FileOnlineEnvelope envelope = new FileOnlineEnvelope();
                envelope.setProfileID(profileDTO.getProfileID());
                envelope.setWsPath(stateDTO.getWspath());
                envelope.setFilePath(stateDTO.getFilePath());
                envelope.setFileName(stateDTO.getFileName());

                envelope.setRole("CREATE");
                if (org.apache.shiro.util.StringUtils.hasLength(userAccess)) {
                    envelope.setUsername(userAccess);
                    envelope.setFullname(getFullname(action, parameters));
                }
                messageBuilder(envelope, docID, stateDTO, userAccess, action, parameters);
                profileDTO.setWsPath(onlineProfile(envelope));
                profileDTO.setRegistered(org.apache.shiro.util.StringUtils.hasLength(profileDTO.getWsPath()));
            }
        }

        if (redirect(parameters) && profileDTO.isRegistered()) {
            String pageView = onlineDocPage(action, parameters);
            if (StringUtils.hasLength(pageView)) {
                action.addRedirectParam("profileID", profileDTO.getProfileID());
                action.setRedirectPage(pageView);
            }
        }
        return profileDTO;
    }

    /**
     * Run a process to update the document state if gridfs updated on the online document.
     *
     * @param docID the document instance from gridfs or other persistence data source system.
     * @param stateDTO the online document state.
     * @param userAccess If the value is null that access all of the default roles with in parameters, else limited by user state.
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @throws WebOSBOException define by children.
     */
    protected final T updateAction(T docID, FileOnlineState stateDTO, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // State is not save and not in session.
        if (stateDTO == null || !StringUtils.hasLength(stateDTO.getUuid()) || !StringUtils.hasLength(stateDTO.getWspath())) {
            return docID;
        }
        if (org.apache.shiro.util.StringUtils.hasLength(userAccess)) {
            MemberDTO memberDTO = new MemberDTO(userAccess, userAccess);
            int index = stateDTO.getMembers().indexOf(memberDTO);
            if (index >= 0) {
                // logon user has permission to add.
                if (permissonUpdate(docID, userAccess, action, parameters)) {
                    String role = stateDTO.getMembers().get(index).getRole();
                    permissonBuilder(docID, stateDTO, role, userAccess, action, parameters);
                    stateBO.update(stateDTO.getUuid(), stateDTO);
                }
                if (XParamUtils.getBoolean("updateContent", parameters, true)) {
                    index = stateDTO.getMembers().indexOf(memberDTO);
                    if (index >= 0) {
                        memberDTO = stateDTO.getMembers().get(index);
                        if (EDIT_PERMISSION.equalsIgnoreCase(memberDTO.getRole())) {
                            FileOnlineEnvelope envelope = new FileOnlineEnvelope();
                            envelope.setProfileID(memberDTO.getProfileID());
                            envelope.setWsPath(stateDTO.getWspath());
                            envelope.setGridKey(documentGridUUID());
                            envelope.setFilePath(stateDTO.getFilePath());
                            envelope.setFileName(stateDTO.getFileName());
                            envelope.setRole("UPDATE");
                            if (org.apache.shiro.util.StringUtils.hasLength(userAccess)) {
                                envelope.setUsername(userAccess);
                                envelope.setFullname(getFullname(action, parameters));
                            }
                            messageBuilder(envelope, docID, stateDTO, userAccess, action, parameters);
                            // remove the PDF content of the original and the updated document.
                            magicBO.setState(getMagic(action, parameters));
                            getfileBO().pdfRemove(docID);
                            String uuid = stateDTO.getUdtcontentID();
                            if (StringUtils.hasLength(uuid)) {
                                if (!uuid.equals(stateDTO.getContentID())) {
                                    T uniform = getfileBO().load(uuid);
                                    if (uniform != null) {
                                        getfileBO().pdfRemove(uniform);
                                    }
                                }
                            }
                            onlineProfile(envelope);
                        }
                    }
                }
            }
        }
        return docID;
    }

    /**
     * If the online document shutdown on request close or logoff from system.
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return If 'true', close the current online document session. Else, keep current session Alive for other runs. Parameters 'shutdown' if exist then use the true/ fase for return value. 
     * @throws WebOSBOException define by children.
     */
    protected boolean shutdownProcess(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        return XParamUtils.getBoolean("shutdown", parameters, false);
    }        

    /**
     * To close an online document state.
     *
     * @param docID the document instance from gridfs or other persistence data source system.
     * @param stateDTO the online document state.
     * @param userAccess If the value is null that access all of the default roles within parameters, else limited by user state.
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @throws WebOSBOException define by children.
     */
    protected final T closeAction(T docID, FileOnlineState stateDTO, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // State is not save and not in session.
        if (stateDTO == null || !StringUtils.hasLength(stateDTO.getUuid()) || !StringUtils.hasLength(stateDTO.getWspath())) {
            return docID;
        }
        OnlineProfileDTO profileDTO = new OnlineProfileDTO();
        profileDTO.setTitle(docID.getFile());
        // any login access.
        if (CollectionUtils.isEmpty(stateDTO.getMembers())) {
            profileDTO.setProfileID(stateDTO.getContentID());
            profileDTO.setPermission(VIEW_PERMISSION);
        } else {
            if (org.apache.shiro.util.StringUtils.hasLength(userAccess)) {
                MemberDTO mDTO = new MemberDTO(userAccess, userAccess);
                int index = stateDTO.getMembers().indexOf(mDTO);
                if (index >= 0) {
                    profileDTO.setProfileID(stateDTO.getMembers().get(index).getProfileID());
                }
            }
        }

        FileOnlineEnvelope envelope = new FileOnlineEnvelope();
        envelope.setProfileID(profileDTO.getProfileID());
        envelope.setWsPath(stateDTO.getWspath());
        envelope.setFilePath(stateDTO.getFilePath());
        envelope.setFileName(stateDTO.getFileName());

        envelope.setRole("CLOSED");
        if (org.apache.shiro.util.StringUtils.hasLength(userAccess)) {
            envelope.setUsername(userAccess);
            envelope.setFullname(getFullname(action, parameters));
            if (shutdownProcess(action, parameters)) {
                if (permissonUpdate(docID, userAccess, action, parameters)) {
                    envelope.setRole("SHUTDOWN");
                }
            }
        } 
        messageBuilder(envelope, docID, stateDTO, userAccess, action, parameters);
        if ("SHUTDOWN".equals(envelope.getRole()) || "CLOSED".equals(envelope.getRole())) {
            onlineProfile(envelope);
        }
        return docID;
    }

    /**
     * The websocket online providor service caller.
     *
     * @param docID the document instance could be read, from gridfs, distribution or other persistence data source system.
     * @param stateDTO The discovery state processed instance.
     * @param userAccess If the value is null that access all of the default roles within parameters, restricted by user login role.
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     * @return the result of the apd creation and processing information and amount document in persistence system.
     * @throws WebOSBOException define by children.
     */
    protected abstract WebDataService service(T docID, FileOnlineState stateDTO, String userAccess, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException;

    /**
     * Search document discovery from persistence configure.
     *
     * @param action the request handle action.
     * @param parameters AbstractBaseAction parameters map object.
     *
     * @return result instance processed.
     * @throws WebOSBOException define by children.
     */
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        if (!ConfigureLoader.INSTANCE.onlineMode()) {
            String msg = "The server is not online mode supported.";
            logger.error(msg);
            action.getViolation().add(new ViolationDTO("ONLINE_MODE", "ONLINE_MODE", 1, "ONLINE_NOT_SUPPORTED"));
            throw new WebOSBOException("Bad request!");
        }
        String userAccess = getUserAccess(action, parameters);
        T docID = getDocID(userAccess, action, parameters);

        String[] permissionArray = permission(docID.getMimetype(), viewOnly(action, parameters));
        if (permissionArray == null || permissionArray.length <= 1) {
            String msg = "Document mimetype " + docID.getMimetype() + " is not supported.";
            logger.error(msg);
            action.getViolation().add(new ViolationDTO("DOC_MIMETYPE", "DOC_MIMETYPE", 1, "MIMETYPE_NOT_SUPPORTED"));
            throw new WebOSBOException("Bad request!");
        } else {
            String extension = FileUtils.getExtension(docID.getFile());
            if (!StringUtils.hasLength(extension)) {
                extension = permissionArray[1];
            }
            if (!extension.startsWith(".")) {
                extension = "." + extension;
            }
            return service(docID, getFileOnlineState(docID, userAccess, permissionArray[0], extension, action, parameters), userAccess, action, parameters);
        }
    }

    /**
     * Parse the members JSON and add the new members to the member list.
     *
     * @param membersList the json string for all of the Members, this parameter include all of the members and their Role information.
     * @param members The document permission segment Members represent the users who have authority besides the author.
     * @param acceptedUsers the list of success members assignment role access.
     * @param role The document permission segment role represent a guest url access.
     */
    protected final void memberBuilder(String membersList, List<MemberDTO> members, List<String> acceptedUsers, String role) {
        if (StringUtils.hasLength(membersList)) {
            Object object = JSONObject.fromObject("{items:" + membersList + "}").get("items");
            if (object instanceof JSONArray) {
                int len = ((JSONArray)object).size();
                for (int i = 0; i < len; i++) {
                    memberBuilder(members, acceptedUsers, role, ((JSONArray) object).getJSONObject(i));
                }
            } else if (object instanceof JSONObject) {
                memberBuilder(members, acceptedUsers, role, (JSONObject) object);
            }
        }
    }
  
    /**
     * Add the member described by the json object to the member list if it is not there yet.
     *
     * @param memberList The document permission segment Members represent the users who have authority besides the author.
     * @param acceptedUsers the list of success members assignment role access.
     * @param role The document permission segment role represent a guest url access.
     * @param jsonObject the json object for the Members and their Role information.
     */
    private void memberBuilder(List<MemberDTO> memberList, List<String> acceptedUsers, String role, JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("username") && jsonObject.has("fullname")) {
            MemberDTO member = new MemberDTO();
            member.setFullname(jsonObject.getString("fullname"));
            member.setUsername(jsonObject.getString("username"));
            member.setProfileID(StringUUID.uniqueToken());
            if (jsonObject.has("role")) {
                member.setRole(limitAccess(jsonObject.getString("role"), role));
            } else {
                member.setRole(VIEW_PERMISSION);
            }
            if (!memberList.contains(member)) {
                memberList.add(member);
                acceptedUsers.add(member.getUsername());
            }
        }
    }
    
    private static Map<String, String[]> discoveryParser() {
        Map<String, String[]> appDiscoverys = new HashMap<String, String[]>();
        InputStream inputIs = null;
        try {
            try {
                inputIs = IoUtils.getResourceAsStream("discovery.xml");
            } catch (Exception ex) {
            }
            if (inputIs == null) {
                try {
                    inputIs = IoUtils.getResourceAsStream("META-INF/discovery.xml");
                } catch (Exception ex) {
                }
            }
            if (inputIs == null) {
                try {
                    inputIs = IoUtils.getResourceAsStream("/META-INF/discovery.xml");
                } catch (Exception ex) {
                }
            }
            if(inputIs != null) {
                XMLSerializer serializer = new XMLSerializer();
                JSON json= serializer.read(IOUtils.toString(inputIs));
                if(json != null && json instanceof JSONArray){
                    for (Object item : (JSONArray) json) {
                        if (item instanceof JSONObject) {
                            JSONObject servlet = (JSONObject) item;
                            if (servlet.has("app")) {
                                discoveryParser(servlet.getJSONArray("app"), appDiscoverys);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            logger.warn("discovery.xml poarser fail.", ex);
        } finally {
            IOUtils.closeQuietly(inputIs);
        }
        return appDiscoverys;
    }
    
    private static void discoveryParser(JSONArray appArrays, Map<String, String[]> appDiscoverys) {
        String action;
        String name;
        for (Object array : appArrays) {
            if (array instanceof JSONObject) {
                JSONObject app = (JSONObject) array;
                if (app.has("@name") && app.has("action")) {
                    JSONObject obje = app.getJSONObject("action");
                    action = obje.getString("@ext");
                    // ensure start with dot.
                    if (!action.startsWith(".")) {
                        action = "." + action;
                    }
                    name = app.getString("@name");
                    appDiscoverys.put(name, new String[]{obje.getString("@name"), action});
                }
            }
        }
    }

}
