/*
 * Turns the asset id lists stored on a dynamic plugin into loaded asset data, using one reader
 * bean for each registered type. Static helpers rename typed plugin keys such as "newCMS:main",
 * build property and keyword maps, and form cache keys. loadAsset walks the keys of keyTypes,
 * picks each type's id list with assetData, and hands that list to the DynamicAssetReader bean for
 * the type. updateAsset walks the same types to write assets back through CMSDynamicUtil. Only
 * types registered in keyTypes take part in loading or updating.
 */
package com.inet.xportal.sphere.dataservice;

import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.sphere.provider.DynamicAssetReader;
import com.inet.xportal.sphere.utils.CMSDynamicUtil;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.JSONUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OND constraint {@link com.inet.xportal.sphere.model.CMSPluginDynamic} for loading new asset data.<br>
 * The constraint generates asset by searching from bo-supports by type.
 *
 * @category Dynamic service
 */
public class DynamicAssetService extends OverrideBase {

    /**
     * Passed to the OverrideBase constructor as this service's name.
     */
    public static final String CMS_DYNAMIC_NAME = "cms-dynamic-area";
    protected static final Logger logger = LoggerFactory.getLogger(DynamicAssetService.class);

    public static final String CMS_NEWS = "newCMS",
            CMS_GROUP = "grpCMS", CMS_CATEGORY = "cateCMS", CMS_MENU = "menuCMS",
            CMS_IMAGE = "imgCMS", CMS_VIDEO = "videoCMS", CMS_FILE = "fileCMS";

    public static final String DYNAMICPROPERTY = "dynamicProperty", DYNAMIC_MODELNAME = "modelName",
            DYNAMICPROPERTY_PATH = "dynamicPropertyPath", DYNAMICPROPERTY_TILTE = "dynamicPropertyTitle";


    /**
     * Maps an asset type code to the bean class that reads it. loadAsset and updateAsset iterate
     * only over its keys, and assetReader looks the bean up by the mapped class; nothing in this
     * class fills it.
     */
    public static final Map<String, Class<?>> keyTypes = new HashMap<String, Class<?>>();

    /**
     * Prefixes that normalizedPluginKeys accepts as asset types. A key with any other prefix is
     * still renamed but gets no type entry.
     */
    public static final List<String> typeLinks = Arrays.asList(CMS_NEWS, CMS_GROUP,
            CMS_CATEGORY, CMS_FILE, CMS_IMAGE, CMS_MENU, CMS_VIDEO);

    public DynamicAssetService() {
        super(CMS_DYNAMIC_NAME);
    }

    /**
     * Whether the property fields contain the dynamic property field
     */
    public static boolean dynamicProperty(List<String> properties) {
        // A null or empty list gives false.
        return !CollectionUtils.isEmpty(properties) && properties.contains(DYNAMICPROPERTY);
    }

    /**
     * Renames each "type:name" key of dynamic to "name" in place and returns name -> type for
     * recognised types. For example, {"newCMS:main": v, "x:y": w, "plain": z} becomes {"main": v,
     * "y": w, "plain": z} and the method returns {"main": "newCMS"}. Keys without exactly one
     * colon stay as they are. A renamed key overwrites an existing key of the same name. Null or
     * empty input gives an empty map.
     */
    public static Map<String, String> normalizedPluginKeys(JSONObject dynamic) {
        Map<String, String> assetTypes = new HashMap<String, String>();
        if (dynamic != null && !dynamic.isEmpty()) {
            // Iterates over a snapshot of the keys, because the loop removes and adds keys on the
            // same object.
            for (Object key : new ArrayList<Object>(dynamic.keySet())) {
                String[] keys = key.toString().split(":");
                if (keys.length == 2) {
                    // normalize key
                    dynamic.put(keys[1], dynamic.remove(key));
                    if (typeLinks.contains(keys[0])) {
                        // define type
                        assetTypes.put(keys[1], keys[0]);
                    }
                }
            }
        }
        return assetTypes;
    }

    /**
     * Adds path -> title to propertyMap and falls back to the path itself when no title is set.
     * Null input, or input without a path, leaves the map unchanged.
     */
    public static void propertyBuilder(JSONObject dynamicProperty, Map<String, String> propertyMap) {
        if (dynamicProperty != null && JSONUtils.hasKey(dynamicProperty, DYNAMICPROPERTY_PATH)) {
            String key = dynamicProperty.getString(DYNAMICPROPERTY_PATH);
            propertyMap.put(key,
                    (JSONUtils.hasKey(dynamicProperty, DYNAMICPROPERTY_TILTE) ?
                            dynamicProperty.getString(DYNAMICPROPERTY_TILTE) : key));
        }
    }

    public static JSONObject keywordBuilder(JSONObject dynamicProperty) {
        // copy without the path and title fields
        if (dynamicProperty != null) {
            JSONObject temp = JSONObject.fromObject(dynamicProperty);
            temp.remove(DYNAMICPROPERTY_PATH);
            temp.remove(DYNAMICPROPERTY_TILTE);
            return temp;
        }
        return new JSONObject();
    }


    /**
     * Joins the parts with slashes. A null or empty grpFilter becomes "--", and the fourth segment
     * is always the literal "--". For example, prefix "p", locale "en", key "k", grpName "g" and
     * an empty filter give "p/en/k/--/g/--/DynamicAssetService".
     */
    public static String assetCacheKey(CMSFirm siteScope, String locale, String key, String midia, String grpName, String grpFilter) {
        if (!StringUtils.hasLength(grpFilter)) {
            grpFilter = "--";
        }
        return siteScope.getPrefix() + '/' + locale + '/' + key + '/' + "--" + '/' + grpName + '/' + grpFilter + '/' + DynamicAssetService.class.getSimpleName();
    }

    public static <T> List<T> orderList(List<String> uuids, Map<String, T> models) {
        return ListUtils.<T>orderList(uuids, models);
    }

    /**
     * Prefers the list stored under the combined name from CMSDynamicUtil.assetKey(type, key) and
     * falls back to the list stored under the bare type. It returns the map's own list object. A
     * null or empty map, or no match, gives a new empty list.
     */
    protected final List<String> assetData(Map<String, List<String>> dataSet, String key, String type) {
        if (!CollectionUtils.isEmpty(dataSet)) {
            String name = CMSDynamicUtil.assetKey(type, key);
            if (dataSet.containsKey(name)) {
                return dataSet.get(name);
            } else if (dataSet.containsKey(type)) {
                return dataSet.get(type);
            }
        }
        return new ArrayList<String>();
    }


    /**
     * Fetches the bean registered for the type's class and lets it build the asset. Any Throwable,
     * including a failed cast to DynamicAssetReader, is logged and becomes null, so one failing
     * type does not stop loadAsset.
     */
    private Object assetReader(CMSFirm siteScope, String locale, List<String> dataSet, String type) {
        try {
            Object reader = WebContext.INSTANCE.cache().getBean(keyTypes.get(type));
            if (reader != null) {
                logger.debug("Asset {} of {} type load found.", keyTypes.get(type), type);
                return ((DynamicAssetReader) reader).assetBuilder(siteScope, locale, dataSet, type);
            }
        } catch (Throwable ex) {
            logger.warn("Asset {} read fail.", type, ex);
        }
        return null;
    }

    /**
     * For each registered type with a non-empty id list, stores the reader's result under the type
     * code. A type whose reader yields null is left out. A null or empty dataset returns an empty
     * map.
     */
    public final Map<String, Object> loadAsset(CMSFirm siteScope, String locale, String key, Map<String, List<String>> dataset) {
        Map<String, Object> asset = new HashMap<String, Object>();
        if (!CollectionUtils.isEmpty(dataset)) {
            for (String type : keyTypes.keySet()) {
                List<String> assetList = assetData(dataset, key, type);
                if (!CollectionUtils.isEmpty(assetList)) {
                    // load assets by reader
                    Object data = assetReader(siteScope, locale, assetList, type);
                    if (data != null) {
                        asset.put(type, data);
                    }
                }
            }
        }
        return asset;
    }

    /**
     * Returns a new empty object whatever the arguments.
     */
    public final JSONObject loadKeyAsset(CMSFirm firm, String type, String key, String langCode, String value){
        return new JSONObject();
    }

    /**
     * A null dynamic gives a new empty map.
     */
    public final Map<String, Object> loadAsset(CMSFirm siteScope, String locale, CMSPluginDynamic dynamic) {
        // The firm goes to the readers, which query by it; the locale is the key the assets are
        // stored under (see updateAsset).
        return dynamic != null ? loadAsset(siteScope, dynamic.getFirm(), locale, dynamic.getAsset()) : new HashMap<String, Object>();
    }

    public void updateAsset(CMSPluginDynamic dynamic, String key, Map<String, Object> asset){
        // Reads the plugin's own asset map, so dynamic must not be null.
        updateAsset(dynamic.getAsset(), key, asset);
    }

    public void updateAsset(Map<String, List<String>> assetKeys, String key, Map<String, Object> asset) {
        // CMSDynamicUtil.assetBuilder writes into assetKeys under key once for each registered
        // type.
        for (String type : keyTypes.keySet()) {
            CMSDynamicUtil.assetBuilder(assetKeys, key, type, asset);
        }

    }

}
