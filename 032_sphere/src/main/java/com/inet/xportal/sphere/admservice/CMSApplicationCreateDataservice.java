/*
 * Imports a CMS application from an uploaded zip archive, and also deploys applications listed in
 * configuration at startup. service reads the archive's entry list and takes the application name
 * and an optional JSON profile from it. It then creates the application in DESIGN state, or
 * refreshes an existing one of that name. The archive is copied to a temporary file and passed to
 * moduleInstall for .jar entries, then to guiInstall for .zip entries, and the application is
 * marked PUBLISHED when no jar was installed. init walks the configured application section,
 * fetches missing archives from the marketplace and feeds each one through service.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.sphere.CMSDesignConstant;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Application create
 */
@XPortalDataService(roles = { "$firm_admin" }, description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/create", transaction = true, action = "com.inet.xportal.web.action.FileUploadAction",
        result = "json-xstream")
@Named("cmsapplicationcreate")
public class CMSApplicationCreateDataservice extends CMSApplicationAbstraction implements BeanInitiateInvoke {

    // Every failure inside the main block, including the validation exceptions thrown there, ends
    // in the catch below. That catch removes a newly created application and adds
    // APPLICATION_BAD_FORMAT on top of any violation already recorded.
    @Override
    protected WebDataService service(AbstractBaseAction abstractBaseAction, Map<String, Object> requestParams) throws WebOSBOException {

        CMSApplication cmsApplication;
        // The cast relies on the page request annotation naming FileUploadAction as the action;
        // init builds a FileUploadAction directly for the same call.
        FileUploadAction fileUploadAction = (FileUploadAction) abstractBaseAction;

        if (CollectionUtils.isEmpty(fileUploadAction.getFileUpload())) {
            logger.error("The import file is required.");
            abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION_FILE", "APPLICATION_FILE", 1, "APPLICATION_FILE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // Only the first uploaded file is imported; further uploads are ignored.
        File importFile = fileUploadAction.getFileUpload().get(0);
        if (importFile == null || importFile.length() <= 0) {
            logger.error("The import file is empty.");
            abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION_FILE", "APPLICATION_FILE", 1, "APPLICATION_FILE_EMPTY"));
            throw new WebOSBOException("Bad request!");
        }
        String applicationUUID = "";
        boolean created = false;
        List<String> fileList;
        // Temporary copy of the archive with a unique .tmp name, deleted in the finally block on
        // success and failure.
        File automaticZip = new File(fileUploadAction.getUploadSaveDir(), StringUUID.uniqueToken() + ".tmp");
        try {
            // Verify zip file
            fileList = ResourceArchive.resourceList(importFile, "/**");
            if (CollectionUtils.isEmpty(fileList)) {
                logger.error("The import file is empty.");
                abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION_FILE", "APPLICATION_FILE", 1, "APPLICATION_FILE_EMPTY"));
                throw new WebOSBOException("Bad request!");
            }
            String applicationName;
            // The application name comes from the archive's entry list via ZipModule; an archive
            // without one is rejected as bad format.
            if (StringUtils.hasLength((applicationName = ZipModule.applicationName(fileList))) == false) {
                logger.error("The import theme {} is bad format", importFile.getName());
                abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION_FILE", "APPLICATION_FILE", 1, "APPLICATION_BAD_FORMAT"));
                throw new WebOSBOException("Bad request!");
            }
            cmsApplication = new CMSApplication();
            cmsApplication.setApplication(applicationName);
            // Parse application profile
            String profileApp;
            // The profile is optional: title becomes treenav and brief becomes brief, so
            // {"title":"Shop","brief":"Store"} sets both.
            if (StringUtils.hasLength((profileApp = ZipModule.applicationProfile(fileList))) == true) {
                try {
                    JSONObject appExtra;
                    StringWriter swriter = new StringWriter();
                    logger.debug("Read application {} of file : {}", profileApp, importFile);
                    ResourceArchive.resourceReader(swriter, importFile, profileApp);
                    if (swriter != null) {
                        logger.debug("Profile content is : {}", swriter);
                    }
                    appExtra = JSONObject.fromObject(swriter.toString());
                    swriter.close();
                    if (appExtra.has("title") == true) {
                        cmsApplication.setTreenav(appExtra.getString("title"));
                    }
                    if (appExtra.has("brief") == true) {
                        cmsApplication.setBrief(appExtra.getString("brief"));
                    }
                } catch (Throwable bad) {
                    // A profile that cannot be read or parsed is only logged at debug level, and
                    // the import continues without title or brief.
                    logger.debug("Read application {} fail: {}", profileApp, bad);
                }
            }
            // Verify application
            CMSApplication existApp;
            if (StringUtils.hasLength(cmsApplication.getApplication()) == false) {
                logger.error("The application name is required.");
                abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION", "APPLICATION", 1, "APPLICATION_MISSED"));
                throw new WebOSBOException("Bad request!");
            }
            // An existing application with the same name is updated, not duplicated. Its brief and
            // treenav take the new values, which are null when the profile gave none, and its
            // status is kept.
            if ((existApp = appBO.loadByName(cmsApplication.getApplication())) != null) {
                existApp.setBrief(cmsApplication.getBrief());
                existApp.setTreenav(cmsApplication.getTreenav());
                existApp.setUpdate(System.currentTimeMillis());
                appBO.update(existApp.getUuid(), existApp);
                applicationUUID = existApp.getUuid();
            } else {
                // A new application records the current principal and alias and starts in DESIGN
                // with changed equal to status. created is set so the catch block can remove it.
                cmsApplication.setCreator(SecurityUtil.getPrincipal());
                cmsApplication.setFullname(SecurityUtil.getAlias());
                cmsApplication.setStatus(StatusType.DESIGN.name());
                cmsApplication.setChanged(cmsApplication.getStatus());
                applicationUUID = appBO.add(cmsApplication);
                created = true;
                cmsApplication.setUuid(applicationUUID);
            }
            // The archive is copied before the install steps because both of them reuse this
            // action and clear its upload list for their own files.
            FileInputStream fin = new FileInputStream(importFile);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(automaticZip);
                IOUtils.copy(fin, fos);
            } finally {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(fin);
            }
            logger.debug("File content is {}", automaticZip.length());
            // Install bundle from application
            if (moduleInstall(applicationUUID, automaticZip, fileList, fileUploadAction) == false) {
                cmsApplication = appBO.load(applicationUUID);
                cmsApplication.setStatus(StatusType.PUBLISHED.name());
                appBO.update(applicationUUID, cmsApplication);
            }
            logger.debug("Install module...");
            // Install module to application
            guiInstall(applicationUUID, automaticZip, fileList, fileUploadAction);
            return new ObjectWebDataservice(appBO.load(applicationUUID));
        } catch (Throwable bad) {
            // Remove create application
            if (created == true && StringUtils.hasLength(applicationUUID) == true) {
                // Only an application created by this call is removed; a failure while removing it
                // is ignored so the original error is still reported.
                try {
                    appBO.remove(applicationUUID);
                } catch (Throwable exp) {
                }
            }
            logger.error("The import application {} is bad format: {}", importFile.getName(), bad);
            abstractBaseAction.getViolation().add(new ViolationDTO("APPLICATION_FILE", "APPLICATION_FILE", 1, "APPLICATION_BAD_FORMAT"));
            throw new WebOSBOException("Bad request!");
        } finally {
            // Remove extract automatic zip from module
            if (automaticZip.exists() == true) {
                // The temporary copy is removed on success and failure alike.
                automaticZip.delete();
            }
        }
    }
    // Runs when the bean is initialised. Each key of the application section is an application
    // name, and its value is a token list whose entries give a file name at index 0 and a
    // marketplace module UUID at index 1.
    @Override
    public void init() {
        File deployFile;
        String mimeType;
        Ini.Section applicationSession = ConfigureLoader.INSTANCE.ini().getSection(CMSDesignConstant.APPLICATION_SESSION);
        logger.debug("Load application section {}", applicationSession);
        if (applicationSession != null) {
            for (String key : applicationSession.keySet()) {
                String value = applicationSession.get(key).trim();
                logger.debug("Check field {} of key : {}", value, key);
                // Verify loaded
                CMSApplication application = appBO.loadByName(key);
                logger.debug("Application {} is existed ? {}", key, application);
                // Applications that already exist are skipped, so a restart does not import them
                // again.
                if (application == null) {
                    // Archives live under module/<web context> inside the system path. For key
                    // shop with token [shop.zip, u1], module/<context>/shop.zip is used, and u1 is
                    // downloaded only if that file is missing.
                    String appLocation = FileUtil.pathBuilder(SystemUtil.getSystemPath(),
                            new String[] { "module", WebContext.INSTANCE.cache().getWebContext() });
                    List<String[]> appValue = (List<String[]>) (List) ConfigureLoader.INSTANCE.tokenizeEx(value);
                    for (String[] appToken : appValue) {
                        String modulefile = appToken[1];
                        // Download file from marketplace
                        deployFile = new File(appLocation, appToken[0]);
                        marketFileDownload(deployFile, modulefile, appLocation);
                        logger.debug("Deploy file: {}", deployFile.getAbsolutePath());
                        // Each non-empty archive goes through the same service path as an upload,
                        // under the field name application; a failure is logged and the next token
                        // is tried.
                        if (deployFile.exists() == true && deployFile.length() > 0) {
                            FileUploadAction fileUploadAction = new FileUploadAction();
                            mimeType = MimeTypeUtil.getMimeTypeByExtention("zip");
                            fileUploadAction.fileBuilder(deployFile, "application", appToken[0], mimeType);
                            try {
                                service(fileUploadAction, fileUploadAction.getRequestParams());
                            } catch (Throwable exp) {
                                logger.warn("File {} deploy fail. {}", appToken[0], exp);
                            }
                        }
                    }
                }
            }
        }
    }
}
