package com.inet.xportal.sphere.provider;

import com.inet.xportal.module.web.plugin.ThemeAppService;
import com.inet.xportal.nosql.web.data.DynPrimitive;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmDynPropperty;
import com.inet.xportal.sphere.bo.CMSFirmBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginDynamicBO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Theme assets.
 *
 */
@XPortalOverride(region = "theme-app")
public class ThemeSphereService extends ThemeAppService {

    private final static Logger logger = LoggerFactory.getLogger(ThemeSphereService.class);

    /**
     * Value of the scripts for the theme.
     * Filter by the prefix owner.
     *
     * @param owner is the prefix of the site is displayed.
     * @param application is application of the site.
     * @param page is the default page is displayed.
     *
     * @return the packages list is included the theme prefix.
     */
    @Override
    public Map<String, Boolean> theme(String owner, String application, String page) {

        // Themes stored for the owner take priority. Only a null or empty result falls back to the
        // inherited service lookup.
        Map<String, Boolean> themeScripts = WebContext.INSTANCE.cache().getBean(CMSFirmBO.class).themeByOwner(owner, application, page);
        if (!CollectionUtils.isEmpty(themeScripts)) {
            return themeScripts;
        }
        return themeByService(owner, page);
    }

    /**
     * Plugin list allowed by the theme list.
     *
     * @param theme list allowed.
     *
     * @return plugin list found.
     */
    @Override
    public List<String> pluginIds(List<String> theme) {

        // A null or empty theme list is returned unchanged, so null input gives back null, not an
        // empty list.
        if (!CollectionUtils.isEmpty(theme)) {
            // Restricts the query to plugin packages whose indexID is one of the allowed themes.
            Query query = (Query) new QueryImpl().field("type").equal(PackageType.PLUGIN.name());
            query = (Query) query.field("indexID").in(theme);
            return WebContext.INSTANCE.cache().getBean(CMSPackageBO.class).distinct((QueryImpl) query);
        }
        return theme;
    }

    /**
     * Found dynamic property by plugin.
     *
     * @param firmId is the organization the properties belong to.
     * @param pluginId on the organization is owner
     * @return the dynamic property list found.
     */
    @Override
    public List<FirmDynPropperty> dynamicProperty(String firmId, String pluginId) {

        // Always returns a list. It is empty when no models, packages or valid field types are
        // found.
        List<FirmDynPropperty> properties = new ArrayList<>();

        // Step 1: look up the modle name keeps external plugin ID
        List<String> models = WebContext.INSTANCE.cache().getBean(CMSPluginDynamicBO.class).pluginDynProp(pluginId);
        if (!CollectionUtils.isEmpty(models)) {

            // Step 2: the model definition is kept on the theme package.
            SearchDTO searches = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class).publishedPlugin(models);
            if (searches != null && searches.getTotal() > 0) {
                // Raw cast: the search items are taken to be CMSPackage entries.
                for (CMSPackage pk : (List<CMSPackage>) searches.getItems()) {
                    if (pk.getPluginModels() == null || pk.getPluginModels().isEmpty() || !JSONUtils.hasKey(pk.getPluginModels(), "modelName")) {
                        continue;
                    }
                    // modelName is removed before the loop, so the remaining keys are treated as
                    // field names mapped to type names.
                    String modelName = XParamUtils.getString(pk.getPluginModels().remove("modelName"));
                    for (Object field : pk.getPluginModels().keySet()) {

                        // Convert data type.
                        String primitType = XParamUtils.getString(pk.getPluginModels().get(field));
                        try {
                            // An unknown type name makes valueOf throw. The catch logs the model
                            // map and skips only that field.
                            DynPrimitive prim = DynPrimitive.valueOf(primitType);
                            if (prim != null) {
                                FirmDynPropperty propertyDyn = new FirmDynPropperty();
                                propertyDyn.setOrganId(firmId);
                                propertyDyn.setModelName(modelName);
                                propertyDyn.setFieldName(XParamUtils.getString(field));
                                propertyDyn.setFieldType(prim.name());
                                
                                properties.add(propertyDyn);
                            }

                        } catch (Throwable ex) {
                            logger.warn("Model {} is defined bad format.", pk.getPluginModels(), ex);
                        }
                    }
                }
            }
        }
        return properties;
    }

}
