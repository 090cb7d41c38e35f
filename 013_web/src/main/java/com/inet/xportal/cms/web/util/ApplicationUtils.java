package com.inet.xportal.cms.web.util;

import com.inet.base.util.FileUtils;
import com.inet.xportal.cms.web.bo.CMSAssetFileAbstraction;
import com.inet.xportal.cms.web.data.AppSummaryDTO;
import com.inet.xportal.cms.web.data.MarketStatus;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.cache.SitePublishManager;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.RedirectPageManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Application utils.
 */
public class ApplicationUtils {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationUtils.class);

    /**
     * Features json object.
     *
     * @param firm the firm
     * @return the json object
     */
    public static JSONObject features(CMSFirm firm) {
        ServiceDTO calista = null;
        if (firm != null && !CollectionUtils.isEmpty(firm.getApplication())) {
            for (ServiceDTO service : firm.getApplication()) {
                if (service.available("calista")) {
                    calista = service;
                }
            }
        }
        if (calista == null) {
            calista = new ServiceDTO();
        }
        logger.debug("found service {} run with version {}", calista, calista.getVersion());
        JSONObject json = new JSONObject();
        if ("1.0.0".equals(calista.getVersion())) {
            json.put("create", true);
            json.put("publish", true);
        }
        if ("2.0.0".equals(calista.getVersion())) {
            json.put("create", true);
            json.put("publish", true);
            json.put("approval", true);
        }
        return json;
    }

    /**
     * Redirect to path string.
     *
     * @param service         the service
     * @param contextCode     the context code
     * @param applicationUUID the content uuid
     * @return the string
     */
    public static String redirectToPath(String service, String contextCode, String applicationUUID) {
        return redirectToPath(service, "", "", contextCode, applicationUUID);
    }

    /**
     * Redirect to path string.
     *
     * @param service         the service (not part of the path)
     * @param firmCode        the firm code
     * @param category        the category
     * @param contextCode     the context code
     * @param applicationUUID the content uuid
     * @return the string
     */
    public static String redirectToPath(String service, String firmCode, String category, String contextCode, String applicationUUID) {
        String path = "";
        if (StringUtils.hasLength(firmCode)) {
            path += firmCode;
        }
        if (StringUtils.hasLength(path) && !"/".equals(path.substring(path.length() - 1))) {
            path = path + "/";
        }
        if (StringUtils.hasLength(category)) {
            path += category;
        }
        if (StringUtils.hasLength(path) && !"/".equals(path.substring(path.length() - 1))) {
            path = path + "/";
        }
        if (StringUtils.hasLength(contextCode)) {
            path += contextCode;
        }
        if (StringUtils.hasLength(path) && !"/".equals(path.substring(path.length() - 1))) {
            path = path + "/";
        }
        if (applicationUUID.contains("/")) {
            if (applicationUUID.startsWith("/")) {
                applicationUUID = applicationUUID.substring(1);
            }
            path += applicationUUID;
        } else {
            path += RedirectPageManager.INSTANCE.redirectToPath(applicationUUID);
        }

        if (!path.contains(XUriManager.INSTANCE.getExtension())) {
            path += XUriManager.INSTANCE.getExtension();
        }
        return path;
    }

    /**
     * Additional builder.
     *
     * @param content the content
     * @param params  the params
     */
    public static void additionalBuilder(ApplicationSummary content, Map<String, Object> params) {
        if (!StringUtils.hasLength(content.getStatus())) {
            content.setStatus(MarketStatus.REVIEW.name());
        }
        content.setTabgroup("");
        if (params.containsKey("authorCode")) {
            PairValueDTO value = new PairValueDTO();
            value.setName(XParamUtils.getString("authorCode", params));
            if (params.containsKey("authorName")) {
                value.setValue(XParamUtils.getString("authorName", params));
            } else {
                value.setValue(value.getName());
            }
            content.getAuthors().add(value);
        }
    }

    /**
     * Data builder list.
     *
     * @param firmInfo    the firm info
     * @param codeProduct the code product
     * @return the list
     */
    public static List<AppSummaryDTO> dataBuilder(CMSFirm firmInfo, SearchDTO<ApplicationSummary> codeProduct) {
        if (codeProduct != null && codeProduct.getTotal() > 0) {
            List<AppSummaryDTO> items = new ArrayList<>();
            ServiceDTO marketSite = new ServiceDTO();
            try {
                marketSite.setApplication(WebContext.INSTANCE.cache().getApplication());
                marketSite.setOtherapp(marketSite.getApplication());
                if (firmInfo != null && !CollectionUtils.isEmpty(firmInfo.getApplication())) {
                    int index;
                    if ((index = firmInfo.getApplication().indexOf(marketSite)) >= 0) {
                        marketSite = firmInfo.getApplication().get(index);
                    }
                }
            } catch (Throwable e) {
                //ignore
            }
            for (ApplicationSummary item : codeProduct.getItems()) {
                AppSummaryDTO dto = new AppSummaryDTO().copyProp(item).summary();
                dto.setMarketSite(marketSite);
                items.add(dto);
            }
            return items;
        }
        return null;

    }

    /**
     * Add image cms binary model.
     *
     * @param assetFile the asset file
     * @param uuid     the uuid
     * @param file      the file
     * @param fieldName the field name
     * @param contentType   the content type
     * @param original  the original
     * @return the cms binary model
     * @throws WebOSBOException the web o sbo exception
     */
    public static CMSBinaryModel addImage(CMSAssetFileAbstraction assetFile, String uuid, String file, String fieldName,
                                          String contentType,
                                          File original) throws WebOSBOException {
        CMSBinaryModel model = new CMSBinaryModel();
        model.setCreated(System.currentTimeMillis());
        model.setMimetype(contentType);
        model.setFile(file);
        if (StringUtils.hasLength(fieldName)) {
            model.setFieldname(fieldName);
        }
        model.setSize((int) original.length());
        model.setFolder(uuid);
        model.setCode(StringUUID.uniqueToken());
        try {
            assetFile.removeByFolder(uuid, model.getFile());
        } catch (Throwable th) {
            //ignore it
        }
        model.setUuid(assetFile.add(original, model));
        return model;
    }

    /**
     * Add image cms binary model.
     *
     * @param assetFile the asset file
     * @param tempDir   the temp dir
     * @param main      the main
     * @param uuid      the uuid
     * @param original  the original
     * @return the cms binary model
     * @throws WebOSBOException the web o sbo exception
     */
    public static CMSBinaryModel addImage(CMSAssetFileAbstraction assetFile, String tempDir, String main, String uuid,
                                          File original) throws WebOSBOException {
        File resource = null;
        FileOutputStream fout = null;
        try {
            List<String> resources = ResourceArchive.resourceList(original, "/**");
            String profileFile = AssetUtils.packageProfile(resources);
            String fileName = null;
            if (StringUtils.hasLength(profileFile)) {
                StringWriter writer = new StringWriter();
                try {
                    logger.debug("Read application {} of file : {}", profileFile, original);
                    ResourceArchive.resourceReader(writer, original, profileFile);
                    JSONObject object = JSONObject.fromObject(writer.toString());
                    writer.close();
                    logger.debug("package profile content: {}", object);
                    if (object.has("logo")) {
                        String path = profileFile.substring(0, profileFile.indexOf("/", 2));
                        fileName = object.getString("logo");
                        if (!fileName.startsWith(path)) {
                            fileName = path + fileName;
                        }
                        logger.debug("Load logo {}", fileName);
                        String extension = FileUtils.getExtension(fileName);
                        resource = new File(tempDir, StringUUID.uniqueToken() + "." + extension);
                        fout = new FileOutputStream(resource);
                        ResourceArchive.resourceBinaryReader(fout, original, fileName);
                    }
                } finally {
                    IOUtils.closeQuietly(writer);
                }
            }
            // no logo in the profile: fall back to the first image named after the main file
            if (resource == null) {
                for (String image : resources) {
                    if (image.startsWith("/" + main + ".") && ConfigureLoader.INSTANCE.isMatchedImages(image)) {
                        fileName = image;
                        resource = new File(tempDir, StringUUID.uniqueToken() + "." + FileUtils.getExtension(image));
                        fout = new FileOutputStream(resource);
                        ResourceArchive.resourceBinaryReader(fout, original, image);
                        break;
                    }
                }
            }
            if (resource != null && resource.exists() && resource.length() > 0) {
                return addImage(assetFile, uuid, fileName, "", MimeTypeUtil
                        .getMimeTypeByFile(resource), resource);
            }
        } catch (Throwable e) {
            logger.debug("Read application fail: {}", e);
        } finally {
            IOUtils.closeQuietly(fout);
            if (resource != null && resource.exists())
                resource.delete();
        }
        return null;

    }

    /**
     * Application upload.
     *
     * @param assetFile     the asset file
     * @param model         the model
     * @param tempDir       the temp dir
     * @param fileName          the file name
     * @param fieldName     the field name
     * @param contentType       the content type
     * @param file the file
     * @throws WebOSBOException the web o sbo exception
     */
    public static void ApplicationUpload(CMSAssetFileAbstraction assetFile, ApplicationSummary model, String tempDir, String fileName, String fieldName,
                                         String contentType, File file) throws WebOSBOException {
        if (fileName.endsWith(".zip") || ConfigureLoader.INSTANCE.isMatchedImages(fileName)) {
            logger.debug("Save image content {}", fileName);
            CMSBinaryModel icon = addImage(assetFile, model.getUuid(), fileName, fieldName, contentType, file);
            if (fileName.endsWith(".zip")) {
                model.setName(PageUtil.truncateExtension(fileName));
                model.setContentID(icon.getUuid());
                CMSBinaryModel img = addImage(assetFile, tempDir, model.getName(), model.getUuid(), file);
                if (img != null) {
                    model.getImages().remove(img);
                    model.getImages().add(img);
                }
                if ("THEME".equalsIgnoreCase(model.getType())) {
                    if (SitePublishManager.INSTANCE.themeParser() != null) {
                        model.getAreas().clear();
                        SitePublishManager.INSTANCE.themeParser().parser(model.getAreas(), file);
                    }
                }
            } else {
                model.getImages().remove(icon);
                model.getImages().add(icon);
            }
        }
    }
}
