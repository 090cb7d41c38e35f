/*
 * Applies request values to one plugin's dynamic keyword settings for a single page and language,
 * then saves them and tells other nodes to reload the asset. The record is the page-specific one,
 * or else the theme default, which is copied into a new page record when it has no page and the
 * request names one. Only keywords declared by the plugin are changed: each takes the request
 * value or falls back to its configured value. After the asset is flushed and the record updated,
 * a reload message is broadcast locally and across the cluster, and the record is returned.
 */
package com.inet.xportal.sphere.cmmservice;

import com.inet.xportal.cloud.bo.CloudContextReloadBO;
import com.inet.xportal.cloud.message.ContextReloadMessage;
import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.data.ServiceDTO;
import com.inet.xportal.sphere.dataservice.CMSFirmThemeAbstract;
import com.inet.xportal.sphere.dataservice.DynamicAssetService;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.json.JsonParamReader;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("cmsplugindynamicchange")
@XPortalDataService(roles = { "$cms_design" }, description = "CMS Dynamic service")
@XPortalPageRequest(transaction = true, inherit = true, result = "json-xstream", uri = "cms/plugindynamic/change")
public class CMSPluginDynamicChangeService extends CMSFirmThemeAbstract {

    @Inject
    private CMSPluginDynamicBO dynamicBO;

    /* Cloud Publication */
    @Inject
    private CloudContextReloadBO reloadBO;

    @Override
    protected boolean requestUri(final Map<String, Object> authParams) {
        // The flag comes from the authentication parameters and counts as false when absent.
        return XParamUtils.getBoolean("pageDesignEnabled", authParams, false);
    }

    @Override
    protected WebDataService service(
        final CMSFirm firm,
        final ServiceDTO uriDTO,
        final AbstractBaseAction action,
        final Map<String, Object> reqParams) throws WebOSBOException {
        // The plugin name is required; a missing or empty value fails with the PLUGIN_MISSED code.
        final String plugin = XParamUtils.getString("plugin", reqParams);
        /* Valid params */
        if (!StringUtils.hasLength(plugin)) {
            logger.error("Plugin is required.");
            // The violation is recorded on the action before the exception is thrown, so the error
            // code travels with the failed request.
            action.getViolation().add(new ViolationDTO("CMS_PLUGIN_DATA", "CMS_PLUGIN_DATA", 1, "PLUGIN_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // The page URI is resolved by the inherited helper and is used both for lookup and for the
        // cache key broadcast at the end.
        final String pageUri = pageUri(uriDTO, action, reqParams);
        /* Load Current */
        CMSPluginDynamic dynamic = dynamicBO.load(firm.getPrefix(), uriDTO.getTheme(), plugin, pageUri);
        /* Load Default dynamic */
        if (dynamic == null) {
            // The default lookup ignores the page and uses only firm prefix, theme and plugin.
            dynamic = dynamicBO.loadDefault(firm.getPrefix(), uriDTO.getTheme(), plugin);
            logger.debug("Dynamic {} of {} page", dynamic, pageUri);
            if (dynamic == null) {
                logger.error("Plugin {} is not found.", plugin);
                action.getViolation().add(new ViolationDTO("CMS_PLUGIN_DATA", "CMS_PLUGIN_DATA", 1, "PLUGIN_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            } else if (emptyValue(dynamic.getPage()) && !emptyValue(pageUri)) {
                // The default has no page but the request names one, so a page-bound copy is
                // created: the uuid is cleared before add, the area is set to "--" to match the
                // cache key, and the id returned by add is stored so the later update targets the
                // copy, not the default.
                dynamic.setUuid("");
                dynamic.setPage(pageUri);
                dynamic.setArea("--");
                dynamic.setUuid(dynamicBO.add(dynamic));
            }
        }
        // Built from the plugin's declared keys, this object drives the loop below, so request
        // parameters that match no declared key are ignored.
        final JSONObject configuredKeys = DynamicAssetService.keywordBuilder(pluginKeys(dynamic));
        final String multilangual = action.getMultilangual();
        // A language with no content yet is seeded from the declared plugin keys before any values
        // are applied.
        if (!dynamic.getContent().containsKey(multilangual)) {
            dynamic.setPluginKeys(configuredKeys);
            dynamic.getContent().put(multilangual, DynamicAssetService.keywordBuilder(dynamic.getPluginKeys()));
        }
        /* Load Keywords by language */
        JSONObject lanKeywords = dynamic.getContent().getJSONObject(multilangual);
        // A missing or empty group falls back to the configured keyword object itself, so changes
        // are then written into that same object.
        if (lanKeywords == null || lanKeywords.isEmpty()) {
            lanKeywords = configuredKeys;
        }
        /* Changes */
        for (final Object rawKey : configuredKeys.keySet()) {
            final String key = rawKey.toString();
            // A declared key absent from the request is reset to its configured value. For
            // example, configured title "A", stored title "B" and no title parameter leave title
            // as "A".
            if (!pluginKeyUpdate(lanKeywords, key, reqParams)) {
                lanKeywords.put(key, configuredKeys.get(rawKey));
            }
        }
        // Writing the group back is needed when the fallback object replaced it above.
        dynamic.getContent().put(multilangual, lanKeywords);
        /* Flush asset */
        dynamic().updateAsset(dynamic, multilangual, reqParams);
        /* Persistence */
        dynamicBO.update(dynamic.getUuid(), dynamic);
        /* Notifies */
        final ContextReloadMessage message = new ContextReloadMessage();
        message.setContextID("RESTART-WEBRESOURCE");
        // The key uses area "--", the same area given to page copies, together with firm, theme,
        // plugin, language and page.
        message.setOrganID(DynamicAssetService.assetCacheKey(firm, uriDTO.getTheme(), plugin, "--", multilangual, pageUri));
        reloadBO.broadcast(message);
        // The same message also goes to other cluster nodes, addressed to the reload business
        // object class.
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CloudContextReloadBO.class, message));
        return new ObjectWebDataservice(dynamic);
    }

    /**
     * Change of value in an input
     *
     * @param lanKeywords - language based keyword group
     * @param key         - keyword name
     * @param reqParams   - request parameters
     * @return true if the key is in the request parameters list
     */
    private boolean pluginKeyUpdate(final JSONObject lanKeywords, final String key, final Map<String, Object> reqParams) throws WebOSBOException {
        // The exact key wins over its underscore-prefixed form; with both "title" and "_title"
        // present, "title" is used.
        final String value;
        if (reqParams.containsKey(key)) {
            value = XParamUtils.getString(reqParams.get(key));
        } else if (reqParams.containsKey("_" + key)) {
            value = XParamUtils.getString(reqParams.get("_" + key));
        } else {
            return false;
        }
        // A valid JSON value is merged through the reader, which stores the parsed object under
        // the key. A plain non-empty string is stored as given. An empty value changes nothing but
        // still returns true, so the caller does not restore the configured value.
        if (StringUtils.hasLength(value) && JSONUtils.isValidJson(value)) {
            XParamUtils.getJsonParam(lanKeywords, value, new JsonParamReader<JSONObject>() {
                @Override
                protected void jsonUpdate(final JSONObject target, final JSONObject value) {
                    target.put(key, value);
                }
            });
        } else if (StringUtils.hasLength(value)) {
            lanKeywords.put(key, value);
        }
        return true;
    }
}
