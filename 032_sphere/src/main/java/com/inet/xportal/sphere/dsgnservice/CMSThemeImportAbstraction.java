package com.inet.xportal.sphere.dsgnservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.sphere.bo.CMSBinaryBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.design.CMSLayoutParserImpl;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSTemplate;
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
import com.inet.xportal.web.util.XParamUtils;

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
 * Template for the theme import services. service() builds the package model, asks the subclass
 * for the archive, imports it, then runs the subclass hooks. Subclasses supply only themeFile()
 * and may override the cleanup and business hooks.
 */
public abstract class CMSThemeImportAbstraction extends CMSImageImportAbstraction
{
    /**
     * Logger
     */
    protected static final Logger logger = LoggerFactory.getLogger(CMSThemeImportAbstraction.class);

    /**
     * Package handler.
     */
    @Inject
    private CMSPackageBO packageBO;

    /**
     * Binary handler.
     */
    @Inject
    private CMSBinaryBO cmsBinaryBO;

    /**
     * Template handler
     */
    @Inject
    private CMSTemplateBO templateBO;

    /**
     * Import Theme.
     * 
     * @param cmsp the cms package
     * @param file the theme file
     * @param action the action
     * @param params the parameters
     */
    private void themeImport(CMSPackage cmsp, File file, AbstractBaseAction action, Map<String, Object> params)
    {
        // A name already registered as an application is refused before anything is read or
        // removed.
        if (ApplicationManager.INSTANCE.existedApplication(cmsp.getName()))
        {
            logger.error("The import theme is existed.");
            action.getViolation().add(new ViolationDTO("THEME_FILE", "THEME_FILE", 1, "THEME_EXISTED"));
            throw new WebOSBOException("Bad request!");
        }
        try
        {
            // Every entry path in the archive. An empty archive returns without creating a package
            // record.
            List<String> list = ResourceArchive.resourceList(file, "/**");
            if (CollectionUtils.isEmpty(list))
                return;
            // the resources are nested in a folder named after the package or not?
            boolean isApp = false;
            String index = "";
            String logo = "";
            // Only non-application packages need a profile. Application packages skip it, so isApp
            // stays false and index and logo stay empty, and no home page or picture is set for
            // them.
            if (!PackageType.APPLICATION.name().equals(cmsp.getType()))
            {
                // package profile retrive.
                String profile = ZipModule.packageProfile(list);
                // An archive without a profile entry is rejected before any existing package with
                // the same name is removed.
                if (!StringUtils.hasLength(profile))
                {
                    logger.error("The import theme {} is bad format", cmsp.getName());
                    action.getViolation().add(new ViolationDTO("THEME_FILE", "THEME_FILE", 1, "THEME_BAD_FORMAT"));
                    throw new WebOSBOException("Bad request!");
                }
                // determine the resources are under the package folder or not.
                isApp = ZipModule.moduleIncluded(cmsp.getName(), profile);
                // refresh current package.
                if (packageBO.existed(cmsp.getName()))
                {
                    // Re-importing a theme with the same name replaces the stored package rather
                    // than failing.
                    packageBO.remove(packageBO.loadByName(cmsp.getName()));
                }
                // retrive profile content.
                StringWriter writer = new StringWriter();
                logger.debug("Read {} of file : {}", profile, file);
                loadZipContent(writer, file, profile);
                if (writer != null)
                    logger.debug("Profile content is : {}", writer.toString());
                // The profile must be a JSON object. A parse failure falls to the outer catch and
                // is reported as THEME_BAD_FORMAT.
                JSONObject json = JSONObject.fromObject(writer.toString());
                writer.close();
                // setup package properties.
                if (json.has("publisher"))
                    cmsp.setPublisher(json.getString("publisher"));
                if (json.has("version"))
                    cmsp.setVersion(json.getString("version"));
                if (json.has("brief"))
                    cmsp.setBrief(json.getString("brief"));
                if (json.has("index"))
                {
                    index = json.getString("index");
                    // Index and logo are compared with the relative paths built below, e.g.
                    // "/page/home.html" becomes "page/home.html".
                    if (StringUtils.hasLength(index) && index.startsWith("/"))
                        // ignore the conventional root resource path
                        index = index.substring(1);
                }
                if (json.has("logo"))
                {
                    logo = json.getString("logo");
                    if (StringUtils.hasLength(logo) && logo.startsWith("/"))
                        // ignore the conventional root resource path
                        logo = logo.substring(1);
                }
                // preserve for application uuid.
                String uuid = packageBO.add(cmsp);
                // The uuid must be set before resources are stored, because binaries use it as
                // their folder and package updates key on it.
                cmsp.setUuid(uuid);
            }
            else if (!packageBO.existed(cmsp.getName()))
            {
                // preserve for application uuid.
                String uuid = packageBO.add(cmsp);
                // An existing application package is kept as it is, and no new uuid is assigned
                // here.
                cmsp.setUuid(uuid);
            }
            // import resources.
            for (String res : list)
            {
                // macOS archive metadata entries are skipped.
                if (ZipModule.macosxZipContent(res))
                    continue;
                // add the relative path to theme.
                String path;
                // Example: for package "shop", "/shop/page/home.html" drops 4 + 2 = 6 characters
                // to give "page/home.html". Otherwise "/page/home.html" drops only the leading
                // slash.
                if (isApp)
                    // strip the package folder.
                    path = res.substring(cmsp.getName().length() + 2);
                else
                    // remove to conventional root resource path
                    path = res.substring(1);
                logger.debug("Theme {} is saving with {} path.", res, path);
                // prepare
                if (res.endsWith(".html") && (path.startsWith("page/") || path.startsWith("widget/")))
                {
                    // page content or resource
                    StringWriter writer = new StringWriter();
                    try
                    {
                        // default is page for layout parser.
                        String type = "page";
                        // Entries under widget/ are stored as raw widget templates. All other html
                        // entries go through the layout parser as pages.
                        if (path.startsWith("widget/"))
                            type = "widget";
                        loadZipContent(writer, file, res);
                        // keep the template in invisible folder.
                        String name = PageUtil.uriBuilder(new String[] { cmsp.getName(), PageUtil.truncateExtension(path) });
                        // is page type or not.
                        if ("page".equals(type))
                        {
                            logger.debug("Html: {}", writer.toString());
                            // The last argument tells the parser whether the package is an
                            // application.
                            new CMSLayoutParserImpl().parser(templateBO, cmsp.getName(), name, writer.toString(),
                                    PackageType.APPLICATION.name().equals(cmsp.getType()));
                            // find the index page
                            if (path.equals(index))
                            {
                                // the stored page is full name.
                                cmsp.setHomeIndex(name);
                                // set the package.
                                packageBO.update(cmsp.getUuid(), cmsp);
                            }
                        }
                        else
                        {
                            // store the widget content.
                            CMSTemplate model = new CMSTemplate();
                            model.setName(name);
                            model.setTheme(cmsp.getName());
                            model.setType("widget");
                            model.setContent(writer.toString());
                            templateBO.add(model);
                        }
                        writer.close();
                    }
                    catch (Throwable e)
                    {
                        // A single page or widget that fails is logged and skipped, and the import
                        // continues with the next entry.
                        logger.warn("File {} wasn't loaded succesfully: {}", cmsp.getName(), e);
                    }
                }
                else
                {
                    // is the theme resource.
                    String[] prop = ZipModule.getResourceType(path);
                    // prop[0] becomes the field name and prop[1] the resource name. Entries with
                    // an empty prop[0] are not stored.
                    String name = prop[1];
                    // save only the valid resources and then store it for the site using.
                    if (StringUtils.hasLength(prop[0]))
                    {
                        // store resource content.
                        File target = new File(action.getUploadSaveDir(),
                                StringUUID.uuid(name).toString() + "." + FileUtils.getExtension(name));
                        FileOutputStream fos = null;
                        try
                        {
                            // The entry is first extracted to a temporary file named from the
                            // resource name's UUID, keeping its extension.
                            fos = new FileOutputStream(target);
                            loadZipBinary(fos, file, res);
                            // Closed here so the length check below sees the fully written file.
                            // The finally block closes it again without effect.
                            IOUtils.closeQuietly(fos);
                            // Empty extractions are not stored.
                            if (target.exists() && target.length() > 0)
                            {
                                // generate the full name.
                                String fullName = PageUtil.makeURI(cmsp.getName(), name);
                                logger.debug("File {} is preparing..", fullName);
                                String logoID = "";
                                // image resources are stored as site images.
                                if (ConfigureLoader.INSTANCE.isMatchedImages(fullName))
                                {
                                    // Names matching the configured image patterns go to the site
                                    // images. Everything else goes to the binary store under the
                                    // package uuid folder.
                                    ResourceImageModel image = addImageFile(action.getSiteID(), cmsp.getName(), name,
                                            target);
                                    if (image != null)
                                    {
                                        logoID = image.getUuid();
                                        logger.debug("Resource {} matched with logo : {}", res, logo);
                                    }
                                }
                                else
                                {
                                    // persist to file store.
                                    FileInfoModel model = cmsBinaryBO.getFileModel(target, null, fullName);
                                    // A missing mime type defaults to application/octet-stream.
                                    if (!StringUtils.hasLength(model.getMimetype()))
                                        model.setMimetype("application/octet-stream");
                                    // The removal by folder and file below keeps one stored binary
                                    // per resource path when a theme is re-imported.
                                    model.setFile(fullName);
                                    model.setFolder(cmsp.getUuid());
                                    model.setFieldname(prop[0]);
                                    // delete the existed file if it has with same name.
                                    cmsBinaryBO.removeByFolder(model.getFolder(), model.getFile());
                                    logger.debug("File {} is saving...", model.getFile());
                                    logoID = cmsBinaryBO.add(target, model);
                                }
                                // set the logo ID.
                                if (StringUtils.hasLength(logo) && StringUtils.hasLength(logoID) && res.contains(logo))
                                {
                                    // Every stored resource whose path contains the logo path sets
                                    // the picture, so the last match wins.
                                    cmsp.setPicture(logoID);
                                    // set the package.
                                    packageBO.update(cmsp.getUuid(), cmsp);
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            // One failed resource is logged and the loop continues. The temporary
                            // file is deleted in finally either way.
                            logger.warn("File {} wasn't saved succesfully.", cmsp.getName(), e);
                        }
                        finally
                        {
                            IOUtils.closeQuietly(fos);
                            if (target.exists())
                                target.delete();
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure inside, including the bad-profile rejection above, ends here and is
            // reported as THEME_BAD_FORMAT.
            logger.error("The import theme {} is bad format: {}", cmsp.getName(), e);
            action.getViolation().add(new ViolationDTO("THEME_FILE", "THEME_FILE", 1, "THEME_BAD_FORMAT"));
            throw new WebOSBOException("Bad request!");
        }
    }

    /**
     * Theme meta.
     * 
     * @param action xportal action.
     * @param params extra parameters.
     * @return CMSPackage package model.
     * @throws WebOSBOException by business exception.
     */
    protected CMSPackage themeMeta(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        // The type is always forced to THEME. The creator defaults to the current principal. The
        // status is published unless "activated" is false.
        CMSPackage model = action.getModel(CMSPackage.class);
        model.setType(PackageType.THEME.name());
        if (!StringUtils.hasLength(model.getCreator()))
            model.setCreator(SecurityUtil.getPrincipal());
        model.setStatus(XParamUtils.getBoolean("activated", params, Boolean.TRUE) ? StatusType.PUBLISHED.name() : StatusType.UNPUBLISHED.name());
        return model;
    }

    /**
     * Theme file.
     * 
     * @param cmsp package model.
     * @param action xportal action.
     * @param params extra parameters.
     * @return theme file. null if no need import theme.
     * @throws WebOSBOException by business exception.
     */
    protected abstract File themeFile(CMSPackage cmsp, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

    /**
     * Remove the file uploaded if needs.
     * 
     * @param file the uploaded file
     */
    protected void themeFileUploadRemove(File file)
    {
    }

    /**
     * Business handler for application.
     * 
     * @param cmsp package model.
     * @param action xportal action.
     * @param params extra parameters.
     * @throws WebOSBOException by business exception.
     */
    protected void business(CMSPackage cmsp, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException
    {
        // nothing by default.
    }

    /**
     * Service.
     * 
     * @param action xportal action.
     * @param params extra parameters.
     * @return WebDataService data service object.
     * @throws WebOSBOException by business exception.
     */
    protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        // Metadata comes first so themeFile() can set the package name. The cleanup and business
        // hooks run only after themeImport() returns without throwing.
        CMSPackage cmsp = themeMeta(action, params);
        File file = themeFile(cmsp, action, params);
        if (file != null)
        {
            themeImport(cmsp, file, action, params);
            // remove the temp file.
            themeFileUploadRemove(file);
            // to business.
            business(cmsp, action, params);
        }
        // The package is returned even when no file was given and nothing was imported.
        return new ObjectWebDataservice(cmsp);
    }
}
