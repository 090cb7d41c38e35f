/*
 * Static helpers that shape dynamic plugin records for rendering and parse asset lists from
 * request parameters. eliminatedDuplication picks records for one page and falls back to page-less
 * ones per firm/theme/plugin. contentBuilder flattens one record into one JSON object per content
 * key, and contentKeys chooses the language block for it. assetBuilder turns a pipe-separated,
 * optionally ordered asset string into an ordered list stored under assetKey. No state is shared
 * between calls.
 */
package com.inet.xportal.sphere.utils;

import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

public class CMSDynamicUtil {

    /**
     * A page counts as empty when it is null, zero-length or the placeholder "--"; such records
     * apply to any page.
     */
    public static boolean emptyValue(String str) {
        return !StringUtils.hasLength(str) || "--".equals(str);
    }

    /**
     * Drops the content, asset and pluginKeys entries, which leaves the shared fields that each
     * per-key object starts from.
     */
    public static JSONObject contentBuilder(CMSPluginDynamic builder) {
        JSONObject object = JSONObject.fromObject(builder);
        object.remove("content");
        object.remove("asset");
        object.remove("pluginKeys");
        return object;
    }

    public static JSONObject contentKeys(CMSPluginDynamic builder, String language) {
        if (builder.getContent() != null) {
            JSONObject jpluginData;
            // When the requested language is absent, the "vi" block is used; if that block is null
            // or empty, pluginKeys is returned instead.
            if (builder.getContent().containsKey(language)) {
                jpluginData = builder.getContent().getJSONObject(language);
            } else {
                jpluginData = builder.getContent().getJSONObject("vi");
            }
            if (jpluginData == null || jpluginData.isEmpty()) {
                return builder.getPluginKeys();
            } else {
                return jpluginData;
            }
        }
        return new JSONObject();
    }

    /**
     * Example: with page "home", the records A(page "home", plugin p1), B(page "--", plugin p1)
     * and C(page "", plugin p2) give [A, C], and B is skipped. Records for other pages are
     * dropped. An empty page returns the input list unchanged.
     */
    public static List<CMSPluginDynamic> eliminatedDuplication(List<CMSPluginDynamic> builders, String page) {

        if (StringUtils.hasLength(page)) {

            List<CMSPluginDynamic> results = new ArrayList<>();
            List<String> skips = new ArrayList<>();
            for (CMSPluginDynamic builder : builders) {
                if (page.equals(builder.getPage())) {
                    results.add(builder);
                    skips.add(builder.getFirm() + "/" + builder.getTheme() + "/" + builder.getPlugin());
                }
            }
            for (CMSPluginDynamic builder : builders) {
                if (emptyValue(builder.getPage()) && !skips.contains(builder.getFirm() + "/" + builder.getTheme() + "/" + builder.getPlugin())) {
                    results.add(builder);
                }
            }
            return results;
        }
        return builders;
    }

    /**
     * A null record, or one whose content is null, adds nothing.
     */
    public static void contentBuilder(List<JSONObject> results, CMSPluginDynamic builder, String language) {
        if (builder != null) {
            JSONObject core = contentBuilder(builder);
            JSONObject contents = contentKeys(builder, language);
            for (Object key : contents.keySet()) {
                // Each key gets a fresh copy of core, so the added objects never share one mutable
                // instance.
                JSONObject project = JSONObject.fromObject(core);
                project.put("pluginDataKey", key);
                project.put("pluginDataValue", contents.get(key.toString()));
                results.add(project);
            }
        }
    }

    /**
     * Example: "scripts" with discriminator "mobile" gives "scripts_mobile".
     */
    public static String assetKey(String asset, String discriminator) {
        return StringUtils.hasLength(discriminator) ? asset + "_" + discriminator : asset;
    }

    /**
     * A missing or empty parameter leaves results untouched, while "remove" stores an empty list
     * under the key.
     */
    public static void assetBuilder(Map<String, List<String>> results, String discriminator, String asset, Map<String, Object> params) {

        String assetList = XParamUtils.getString(asset, params, "");
        if (!StringUtils.hasLength(assetList)) {
            return;
        }
        if ("remove".equals(assetList)) {
            results.put(assetKey(asset, discriminator), new ArrayList<>());
        } else {
            // Example: "b.js|1:a.js|a.js" gives b.js slot 3, a.js slot 1 and skips the repeated
            // a.js, so the result is [a.js, b.js].
            String[] assets = assetList.split("\\|");
            final int assetOrder = assets.length;

            // Entries are "order:asset" or "asset"; unordered ones go after the listed count
            Map<Integer, String> mapAssets = new HashMap<>();

            for (String scrt : assets) {
                if (StringUtils.hasLength(scrt)) {
                    String[] scro = scrt.split(":");
                    int idx = -1;
                    // Only a two-part split is read as "order:asset". If the prefix is not
                    // numeric, the entry stays whole and unordered, because scrt is reassigned
                    // only after a successful parse.
                    if (scro.length == 2) {
                        try {
                            idx = Integer.parseInt(scro[0]);
                            scrt = scro[1];
                        } catch (Exception ex) {
                            idx = -1;
                        }
                    }
                    // The first occurrence of an asset name wins. A later explicit order equal to
                    // an existing slot replaces that slot's asset.
                    if (!mapAssets.values().contains(scrt)) {
                        if (idx == -1) {
                            // Unordered entries take slots after the entry count, and the slot
                            // grows with the map size so that they keep their input order.
                            idx = assetOrder + mapAssets.size();
                        }
                        mapAssets.put(idx, scrt);
                    }
                }
            }

            // Sort keys found
            List<String> scripts = new ArrayList<>();
            // Slots are sorted ascending, so gaps are ignored and negative orders (other than -1)
            // come first.
            TreeSet<Integer> keys = new TreeSet<>(mapAssets.keySet());
            for (Integer aKey : keys) {
                scripts.add(mapAssets.get(aKey));
            }
            results.put(assetKey(asset, discriminator), scripts);
        }
    }

}
