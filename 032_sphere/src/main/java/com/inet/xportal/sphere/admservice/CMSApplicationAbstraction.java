/*
 * Shared helpers for services that install CMS applications from a zip archive, where the
 * archive's entry list decides which steps run. moduleInstall and guiInstall both extract archive
 * entries into temporary files in the upload directory of one FileUploadAction. Each then runs
 * another named data service through that same action, so each call replaces what the action held
 * before. moduleInstall handles .jar entries one at a time, guiInstall sends every .zip entry in
 * one batch, and the caller chooses the order. marketFileDownload fetches a missing module from
 * the configured marketplace and keeps it only when resourceMatched accepts it.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.nosql.web.util.MarketplaceUtils;
import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class on CMS application
 */
public abstract class CMSApplicationAbstraction extends DataServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(CMSApplicationAbstraction.class);
    @Inject
    protected CMSApplicationBO appBO;
    /**
     * Do application module installation
     * 
     * @param appUUID the specifies application UUID
     * @param automaticZip the automatic installation zip file
     * @param moduleInstallations the automatic installation module file paths
     * @param fileUploadAction the current uploads
     * @return boolean when any automatic installation module is installed
     */
    protected final boolean moduleInstall(String appUUID, File automaticZip, List<String> moduleInstallations, FileUploadAction fileUploadAction) {
        File f;
        FileOutputStream fos;
        // Becomes true once any .jar entry has passed through the install service without
        // throwing; entries that fail or extract empty leave it unchanged.
        boolean bundleInstall = false;
        for (String filePath : moduleInstallations) {
            // Only .jar entries are handled here; .zip entries are left for guiInstall and any
            // other entries are ignored.
            if (filePath.endsWith(".jar") == true) {
                // Each jar is extracted to its own temporary file in the action's upload
                // directory, named from StringUUID.uuid(filePath) plus .jar.
                f = new File(fileUploadAction.getUploadSaveDir(), StringUUID.uuid(filePath).toString() + ".jar");
                fos = null;
                try {
                    fos = new FileOutputStream(f);
                    ResourceArchive.resourceBinaryReader(fos, automaticZip, filePath);
                    // The stream is closed before the length check so the written bytes are on
                    // disk; the close in finally covers paths where an exception skipped this
                    // line.
                    IOUtils.closeQuietly(fos);
                    logger.debug("File copy {}", f.length());

                    if (f.exists() == true && f.length() > 0) {
                        // Clearing first means the install service sees only this one jar,
                        // uploaded under the field name upload, with the target application passed
                        // as appRefUUID.
                        fileUploadAction.clear();
                        fileUploadAction.fileBuilder(f, "upload", ZipModule.getFileName(filePath), null);
                        fileUploadAction.getRequestParams().put("appRefUUID", appUUID);
                        // Runs the data service named cmsapplicationinstall through this action;
                        // the flag is set only if this call returns normally.
                        fileUploadAction.serviceExecute("cmsapplicationinstall", false);
                        bundleInstall = true;
                    }
                } catch (Throwable exp) {
                    // A failure on one entry is logged and the loop moves on, so one bad jar does
                    // not stop the rest.
                    logger.warn("File {} copy fail. {}", filePath, exp);
                } finally {
                    IOUtils.closeQuietly(fos);
                    // Clean up file
                    if (f.exists() == true) {
                        // The temporary jar is deleted whether or not the install succeeded,
                        // because the service has already run by this point.
                        f.delete();
                    }
                }
            }
        }
        return bundleInstall;
    }
    /**
     * Install all CMS modules
     * 
     * @param appUUID the speficies application UUID
     * @param automaticZip the automatic installation zip file
     * @param moduleInstallations the automatic installation module file paths
     * @param fileUploadAction the current uploads
     */
    protected final void guiInstall(String appUUID, File automaticZip, List<String> moduleInstallations, FileUploadAction fileUploadAction) {
        File f;
        FileOutputStream fos;
        String mimeType;
        // Clean local uploads
        fileUploadAction.clear();
        // Unlike moduleInstall, the action is cleared once before the loop, so every extracted
        // .zip accumulates in it and all are sent together.
        for (String filePath : moduleInstallations) {
            if (filePath.endsWith(".zip") == true) {
                f = new File(fileUploadAction.getUploadSaveDir(), StringUUID.uuid(filePath).toString() + ".zip");
                // Zip uploads carry the MIME type for the zip extension, whereas moduleInstall
                // passes null for jars.
                mimeType = MimeTypeUtil.getMimeTypeByExtention("zip");
                fos = null;
                try {
                    fos = new FileOutputStream(f);
                    ResourceArchive.resourceBinaryReader(fos, automaticZip, filePath);
                    IOUtils.closeQuietly(fos);
                    // Empty extractions are not added to the batch; a failed extraction is logged
                    // and skipped.
                    if (f.exists() == true && f.length() > 0) {
                        fileUploadAction.fileBuilder(f, "upload", ZipModule.getFileName(filePath), mimeType);
                    }
                } catch (Throwable exp) {
                    logger.warn("File {} copy fail. {}", filePath, exp);
                } finally {
                    IOUtils.closeQuietly(fos);
                }
            }
        }
        // Nothing is sent when no .zip entry produced a non-empty file, for example when an
        // archive holds only jars.
        if (CollectionUtils.isEmpty(fileUploadAction.getFileUpload()) == false) {
            logger.debug("Install {} module(s) to application: {}", fileUploadAction.getFileUpload().size(), appUUID);
            // Here the application is passed as application rather than appRefUUID, and
            // cmsapplicationtreenav receives all zips in one call.
            fileUploadAction.getRequestParams().put("application", appUUID);
            // Create application in module as batch
            fileUploadAction.serviceExecute("cmsapplicationtreenav", false);
            // Clean up local uploads
            for (File pendingDelete : (List<File>) (List) fileUploadAction.getFileUpload()) {
                // Temporary zips are deleted only after the batch call, because the service reads
                // them from the action's upload list.
                if (pendingDelete.exists() == true) {
                    pendingDelete.delete();
                }
            }
        }
    }
    /**
     * Check resource archive matched as Xportal application module
     * 
     * @param importFile the specifies import file
     * @return boolean result
     */
    protected final boolean resourceMatched(File importFile) {
        // Accepts the archive only if it lists at least one entry and ZipModule finds an
        // application profile path among them; any error while reading yields false instead of an
        // exception.
        try {
            List<String> fileList = ResourceArchive.resourceList(importFile, "/**");
            if (CollectionUtils.isEmpty(fileList) == true) {
                return false;
            }
            return StringUtils.hasLength(ZipModule.applicationProfile(fileList));
        } catch (Throwable bad) {
            return false;
        }
    }
    /**
     * Download application module
     * 
     * @param moduleFile the specifies module File
     * @param moduleUUID the specifies module UUID from marketplace
     * @param dir file directory for download temporary
     */
    protected final void marketFileDownload(File moduleFile, String moduleUUID, String dir) {
        // Does nothing when the target already exists or no module UUID is given, so an existing
        // local file is not replaced.
        if (moduleFile.exists() == false && StringUtils.hasLength(moduleUUID) == true) {
            String marketplace = WebContext.INSTANCE.cache().getBean(CloudServiceConfigBO.class).marketplacePath();
            // With no marketplace path configured there is no download, and the caller then finds
            // moduleFile still missing.
            if (StringUtils.hasLength(marketplace) == false) {
                return;
            }
            String httpQueryString = "?uuid=" + moduleUUID;
            // The download goes to a separate file named after the UUID in dir (UUID abc gives
            // dir/abc.zip). It is copied to moduleFile only when non-empty and accepted by
            // resourceMatched.
            File moduleDownmload = new File(dir, moduleUUID + ".zip");
            try {
                MarketplaceUtils.marketplaceDownload(moduleDownmload, marketplace, httpQueryString);
                if (moduleDownmload.exists() == true && moduleDownmload.length() > 0 && resourceMatched(moduleDownmload) == true) {
                    FileInputStream fin = null;
                    FileOutputStream fout = null;
                    try {
                        fin = new FileInputStream(moduleDownmload);
                        fout = new FileOutputStream(moduleFile);
                        IOUtils.copy(fin, fout);
                    } finally {
                        IOUtils.closeQuietly(fout);
                        IOUtils.closeQuietly(fin);
                    }
                }
                logger.debug("File {} is download with size: {}", moduleFile.getName(), moduleFile.length());
            } catch (Throwable exp) {
                // Errors are logged and swallowed; callers check moduleFile themselves.
                logger.warn("Download file content fail.", exp);
            } finally {
                // The temporary download is removed whether it was copied, rejected or failed.
                if (moduleDownmload != null && moduleDownmload.exists() == true) {
                    moduleDownmload.delete();
                }
            }
        }
    }
}
