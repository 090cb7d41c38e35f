/*
 * Manages the message bundles used for script text. It keeps a named cache of built bundles,
 * resets XWork's default resource bundles, and writes or deletes per-language .properties files
 * under the web app's WEB-INF/classes directory. resourceName maps a prefix to a bundle base name,
 * and nameBuilder adds the language suffix that resourceInstall and resourceUninstall use as the
 * file name.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.context.WebContext;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ScriptBundleManager {
    INSTANCE;
    private static final Logger logger = LoggerFactory.getLogger(ScriptBundleManager.class);

    private final LocalCacheManager<String> bundle = new LocalCacheManager<>("script-bundle");

    /** The cache of built script message bundles, cleared when message keys change. */
    public LocalCacheManager<String> bundle() {
        return bundle;
    }

    /**
     * Turns on bundle reloading, then replaces the default bundle list with icloudplatform-message
     * alone.
     */
    public void reload() {
        LocalizedTextUtil.setReloadBundles(true);
        LocalizedTextUtil.clearDefaultResourceBundles();
        LocalizedTextUtil.addDefaultResourceBundle("icloudplatform-message");
    }

    public boolean fileResource() {
        return true;
    }

    public String resourceName(String prefix) {
        // An empty prefix or the marker "_##" gives the shared base name; otherwise "shop" gives
        // "shop-message".
        return (!StringUtils.hasLength(prefix) || "_##".equals(prefix)) ? "icloudplatform-message" : (prefix + "-message");
    }

    public String resourcePath() {
        return FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "WEB-INF", "classes");
    }

    // the default language ("en") has no language suffix in the file name
    protected final String nameBuilder(String base_name, String language) {
        return "en".equals(language) ? base_name : base_name + "_" + language;
    }

    public void resourceUninstall(String filePath, String baseName, String language) {
        FileUtil.deleteFile(filePath, nameBuilder(baseName, language) + ".properties");
    }

    public void resourceInstall(String filePath, String baseName, String content, String language) {
        // Empty content writes nothing, and a failed write is only logged. For example, base
        // "shop-message" with language "vi" writes shop-message_vi.properties.
        if (StringUtils.hasLength(content)) {
            try {
                FileUtil.writeFile(filePath, nameBuilder(baseName, language) + ".properties", content.getBytes(), true);
            } catch (Throwable e) {
                logger.warn("Resource file is not installed!", e);
            }
        }
    }
}
