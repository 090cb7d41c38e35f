/*
 * Imports a zipped plugin package into the CMS store. service builds the package record from the
 * request model, asks the subclass for the uploaded file, runs pluginImport, and then calls the
 * subclass cleanup hook. The import first refuses names that clash with a known application or a
 * published package, and deletes an unpublished package of the same name. It then reads the
 * archive's profile JSON for publisher, version, brief, index and logo, and stores the package.
 * Each archive entry then becomes either a page/widget record holding its HTML text or a stored
 * binary. Binaries are extracted to a temporary file in the upload directory, and that file is
 * deleted afterwards.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.ApplicationManager;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Chosen imported plugin
 *
 */
public abstract class CMSPluginImportAbstraction extends CMSImageImportAbstraction
{
    /**
     * Protected so subclasses log through the same logger; CMSPluginImportDataservice uses it for
     * its own errors.
     */
    protected static final Logger logger = LoggerFactory.getLogger(CMSPluginImportAbstraction.class);

    @Inject
    private CMSPackageBO packageBO;

    @Inject
    private CMSPluginBO pluginBO;

    @Inject
    private CMSBinaryBO cmsBinaryBO;

    /**
     * Precondition: pagePlugin already carries its name, which is set by pluginFile in the
     * subclass, because every lookup and path below is keyed on it. Three paths return without
     * storing anything: a published duplicate when there is no HTTP request, an empty archive, and
     * an archive without a profile.
     */
    private void pluginImport(CMSPackage pagePlugin, File uploadFile, AbstractBaseAction action,
            Map<String, Object> params)
    {

        // The clash check runs before any store access, so an existing application name stops the
        // import with a PLUGIN_EXISTED violation. The throw is outside the try below, so it is not
        // rewritten as a bad-format error.
        if (ApplicationManager.INSTANCE.existedApplication(pagePlugin.getName()))
        {
            logger.error("The import plugin is existed.");
            action.getViolation().add(new ViolationDTO("PLUGIN_FILE", "PLUGIN_FILE", 1, "PLUGIN_EXISTED"));
            throw new WebOSBOException("Bad request!");
        }

        if (packageBO.existed(pagePlugin.getName()))
        {
            CMSPackage existed = packageBO.loadByName(pagePlugin.getName());
            if (StatusType.PUBLISHED.name().equals(existed.getStatus()))
            {
                // Without a servlet request the published duplicate is skipped silently, and
                // service still returns the unsaved metadata. With a request the caller gets a
                // PLUGIN_PUBLISHED violation.
                if (action.getHttpServletRequest() == null)
                {
                    return;
                }
                else
                {
                    logger.error("The plugin {} is published!.", pagePlugin.getName());
                    action.getViolation().add(new ViolationDTO("PLUGIN_FILE", "PLUGIN_FILE", 1, "PLUGIN_PUBLISHED"));
                    throw new WebOSBOException("Bad request!");
                }
            }
            else
            {
                // An unpublished package of the same name is deleted, so the new import replaces
                // it instead of duplicating it.
                packageBO.remove(existed);
            }

        }
        try
        {
            StringWriter writer = new StringWriter();
            // Lists every entry path in the archive. Entry paths begin with "/", and the substring
            // offsets below rely on that.
            List<String> resourceList = ResourceArchive.resourceList(uploadFile, "/**");
            if (CollectionUtils.isEmpty(resourceList))
            {
                return;
            }
            // The profile is the archive's descriptor entry as picked by ZipModule. Without one,
            // nothing is stored and no violation is raised.
            String profile = ZipModule.packageProfile(resourceList);
            if (!StringUtils.hasLength(profile))
            {
                return;
            }

            // Tells whether the entries sit under a top folder named after the plugin, which
            // decides how many leading characters are cut from each path.
            boolean moduleIncluded = ZipModule.moduleIncluded(pagePlugin.getName(), profile);

            logger.debug("Read {} of file : {}", profile, uploadFile);
            loadZipContent(writer, uploadFile, profile);

            // The whole profile text must be a JSON object. A parse failure falls through to the
            // outer catch as PLUGIN_BAD_FORMAT.
            JSONObject config = JSONObject.fromObject(writer.toString());

            writer.close();
            if (config.has("publisher"))
            {
                pagePlugin.setPublisher(config.getString("publisher"));
            }

            if (config.has("version"))
            {
                pagePlugin.setVersion(config.getString("version"));
            }

            if (config.has("brief"))
            {
                pagePlugin.setBrief(config.getString("brief"));
            }

            String fileIndex = "";
            if (config.has("index"))
            {
                fileIndex = config.getString("index");
                // The leading slash is removed so the value can be compared with resourceName,
                // which never starts with "/". For example, "/widget/main.html" becomes
                // "widget/main.html".
                if (StringUtils.hasLength(fileIndex) && fileIndex.startsWith("/"))
                {
                    fileIndex = fileIndex.substring(1);
                }
            }

            String fileLogo = "";
            if (config.has("logo"))
            {
                fileLogo = config.getString("logo");
                if (StringUtils.hasLength(fileLogo) && fileLogo.startsWith("/"))
                {
                    fileLogo = fileLogo.substring(1);
                }
            }
            // The package is stored before any entry is handled, because its uuid is the folder
            // for binaries and the target of the later homeIndex and picture updates.
            pagePlugin.setUuid(packageBO.add(pagePlugin));

            for (String resourcePath : resourceList)
            {
                // Entries that ZipModule.macosxZipContent flags are neither stored nor counted.
                if (ZipModule.macosxZipContent(resourcePath))
                {
                    continue;
                }

                // Worked example for plugin "gallery" with moduleIncluded:
                // "/gallery/page/home.html".substring(7 + 2) gives "page/home.html". Without the
                // top folder, "/page/home.html".substring(1) gives the same result.
                String resourceName = moduleIncluded
                        ? resourcePath.substring(pagePlugin.getName().length() + 2)
                        : resourcePath.substring(1);
                logger.debug("Plugin {} is saving with {} path.", resourcePath, resourceName);

                // Only .html files under page/ or widget/ become CMSPlugin records; every other
                // entry goes to the binary branch. The type is page when the full path contains
                // "/page/", and widget otherwise.
                if (resourcePath.endsWith(".html")
                        && (resourceName.startsWith("page/") || resourceName.startsWith("widget/")))
                {
                    StringWriter xmlContent = new StringWriter();
                    try
                    {
                        CMSPlugin plugin = new CMSPlugin();
                        plugin.setPlugin(pagePlugin.getName());
                        if (resourcePath.contains("/page/"))
                        {
                            plugin.setType("page");
                        }
                        else
                        {
                            plugin.setType("widget");
                        }

                        loadZipContent(xmlContent, uploadFile, resourcePath);
                        // The record name combines the plugin name with the path minus its
                        // extension, for example "gallery" and "page/home".
                        plugin.setName(PageUtil.makeURI(plugin.getPlugin(),
                                PageUtil.truncateExtension(resourceName)));
                        plugin.setContent(xmlContent.toString());

                        // Only a widget whose relative path equals the profile index becomes the
                        // package homeIndex. The package is re-saved at once, so the value
                        // survives a failure on a later entry.
                        if (plugin.getType().equals("widget") && resourceName.equals(fileIndex))
                        {
                            pagePlugin.setHomeIndex(plugin.getName());
                            packageBO.update(pagePlugin.getUuid(), pagePlugin);
                        }
                        pluginBO.add(plugin);
                    }
                    catch (final Throwable ex)
                    {
                        logger.warn("File {} wasn't loaded succesfully.", pagePlugin.getName(), ex);
                    }

                }
                else
                {
                    // Element 0 is the field name used when storing, and element 1 is the name to
                    // store under. An entry with an empty field name is not extracted at all.
                    String[] resourceInfo = ZipModule.getResourceType(resourceName);
                    resourceName = resourceInfo[1];
                    if (StringUtils.hasLength(resourceInfo[0]))
                    {

                        // The temporary name is a UUID derived from resourceName, plus the
                        // original extension, inside the action's upload directory.
                        File outFile = new File(action.getUploadSaveDir(), StringUUID.uuid(resourceName).toString() + "."
                                + FileUtils.getExtension(resourceName));
                        FileOutputStream outputStream = null;
                        try
                        {
                            outputStream = new FileOutputStream(outFile);
                            loadZipBinary(outputStream, uploadFile, resourcePath);

                            // The stream is closed before the length check and the store call, so
                            // all written bytes are on disk. The finally block's second close is
                            // harmless.
                            IOUtils.closeQuietly(outputStream);

                            // A missing or zero-length extraction is ignored, and its temporary
                            // file is still deleted in finally.
                            if (outFile.exists() && outFile.length() > 0)
                            {
                                String fileName = PageUtil.makeURI(pagePlugin.getName(), resourceName);
                                logger.debug("File {} is preparing..", fileName);
                                String uuid = "";
                                // Paths matching the configured image patterns go through the
                                // inherited addImageFile for the site. All other binaries are
                                // stored in the package's own folder.
                                if (ConfigureLoader.INSTANCE.isMatchedImages(fileName))
                                {
                                    ResourceImageModel image = addImageFile(action.getSiteID(), pagePlugin.getName(),
                                            resourceName, outFile);
                                    if (image != null)
                                    {
                                        uuid = image.getUuid();
                                        logger.debug("Resource {} matched with logo : {}", resourcePath, fileLogo);
                                    }
                                }
                                else
                                {
                                    FileInfoModel fileInfo = cmsBinaryBO.getFileModel(outFile, null, fileName);

                                    if (!StringUtils.hasLength(fileInfo.getMimetype()))
                                    {
                                        // Falls back to a generic binary mime type when the
                                        // detected type is empty.
                                        fileInfo.setMimetype("application/octet-stream");
                                    }
                                    fileInfo.setFile(fileName);
                                    fileInfo.setFolder(pagePlugin.getUuid());
                                    fileInfo.setFieldname(resourceInfo[0]);

                                    // Any earlier binary with the same folder and file name is
                                    // removed first, so repeated imports keep one copy.
                                    cmsBinaryBO.removeByFolder(fileInfo.getFolder(), fileInfo.getFile());

                                    logger.debug("File {} is saving...", fileInfo.getFile());
                                    uuid = cmsBinaryBO.add(outFile, fileInfo);
                                }

                                // Any stored resource whose path contains the logo string becomes
                                // the package picture. When several paths match, the last one
                                // wins.
                                if (StringUtils.hasLength(fileLogo) && StringUtils.hasLength(uuid)
                                        && resourcePath.contains(fileLogo))
                                {
                                    pagePlugin.setPicture(uuid);
                                    packageBO.update(pagePlugin.getUuid(), pagePlugin);
                                }
                            }

                        }
                        catch (final Throwable ex)
                        {
                            // Per-file failures are logged only; the import goes on with the next
                            // entry.
                            logger.warn("File {} wasn't saved succesfully. {}", resourcePath, ex);
                        }
                        finally
                        {
                            IOUtils.closeQuietly(outputStream);
                            // Extracted copies are deleted whether or not storing
                            // succeeded.
                            if (outFile.exists())
                            {
                                outFile.delete();
                            }
                        }
                    }

                }

            }
        }
        catch (Throwable ex)
        {
            // Listing or profile errors, as well as storing the package, end here as
            // PLUGIN_BAD_FORMAT. Per-entry errors are caught earlier and never reach this handler.
            logger.error("The import theme {} is bad format.", pagePlugin.getName(), ex);
            action.getViolation().add(new ViolationDTO("PLUGIN_FILE", "PLUGIN_FILE", 1, "PLUGIN_BAD_FORMAT"));
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Takes the package from the action's request model and forces the type to PLUGIN and the
     * status to UNPUBLISHED, whatever the request sent. The creator defaults to the current
     * principal only when empty.
     */
    protected CMSPackage pluginMeta(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        CMSPackage pagePlugin = action.getModel(CMSPackage.class);
        pagePlugin.setType(PackageType.PLUGIN.name());
        if (!StringUtils.hasLength(pagePlugin.getCreator()))
        {
            pagePlugin.setCreator(SecurityUtil.getPrincipal());
        }
        pagePlugin.setStatus(StatusType.UNPUBLISHED.name());
        return pagePlugin;
    }

    /**
     * Called after a successful import. It is not reached when pluginImport throws, and it does
     * nothing here.
     */
    protected void pluginFileUploadRemove(File uploadFile)
    {
        // for subclass.
    }

    /**
     * Returns the archive to import, or null to skip the import. An implementation that returns a
     * file must also set pagePlugin's name.
     */
    protected abstract File pluginFile(CMSPackage pagePlugin, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException;

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     * java.util.Map)
     */
    @Override
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException
    {
        // The order matters: the metadata must exist before pluginFile can name it, and the import
        // needs both. With a null file, the unsaved metadata is returned as is.
        CMSPackage pagePlugin = pluginMeta(action, params);
        File uploadFile = pluginFile(pagePlugin, action, params);
        if (uploadFile != null)
        {
            pluginImport(pagePlugin, uploadFile, action, params);
            pluginFileUploadRemove(uploadFile);
        }
        return new ObjectWebDataservice(pagePlugin);
    }

}
