package com.inet.xportal.web.deployer;

import static com.inet.xportal.util.FileUtil.cloneFolder;
import static com.inet.xportal.util.FileUtil.copyFile;
import static com.inet.xportal.util.FileUtil.deleteFile;
import static com.inet.xportal.util.FileUtil.deleteFolder;
import static com.inet.xportal.util.FileUtil.folderBuilder;
import static com.inet.xportal.util.FileUtil.pathBuilder;
import static com.inet.xportal.util.FileUtil.writeFile;
import static com.inet.xportal.web.optimizer.ClosureFactory.css;

import com.inet.web.application.exception.ApplicationServerException;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.context.WebContext;

import java.io.File;
import java.nio.file.Path;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper operations to save, copy and delete deployed site resources on the file system.
 */
public class FileDeployer {

    private static final Logger logger = LoggerFactory.getLogger(FileDeployer.class);

    /**
     * @see #dcopy(String, String, String)
     */
    public static void dcopy(String folder, String siteName) {

        dcopy(folder, folder, siteName);
    }

    /**
     * Copy the site resource folder into the site folder of the web path.
     *
     * @param srcFolder the resource source path
     * @param desFolder the resource destination folder
     * @param siteName  the site name
     */
    public static void dcopy(String srcFolder, String desFolder, String siteName) {

        // siteName goes into the path unchecked, so a value such as ".." would climb out of the
        // site folder; the checkInside call below rejects that.
        String webFolder = folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName);

        try {
            // The empty name makes this check only that the site folder itself stays under the web
            // path.
            checkInside(WebContext.INSTANCE.cache().getWebPath(), webFolder, "");
            cloneFolder(WebContext.INSTANCE.cache().getWebPath(), webFolder, srcFolder, desFolder);
        } catch (Throwable ex) {
            throw new ApplicationServerException(ex);
        }
    }

    /**
     * @param file     the given file name
     * @param siteName the site name
     */
    public static void fcopy(String file, String siteName) {

        String siteFolder = folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site");
        String webFolder = folderBuilder(siteFolder, siteName);

        try {
            // The same file name is checked against both the source (site) folder and the
            // destination (per-site) folder, because either could be escaped by a relative name.
            checkInside(WebContext.INSTANCE.cache().getWebPath(), siteFolder, file);
            checkInside(WebContext.INSTANCE.cache().getWebPath(), webFolder, file);
            copyFile(siteFolder, webFolder, file);
        } catch (Throwable ex) {
            throw new ApplicationServerException(ex);
        }
    }

    /**
     * Cache a data as prerendered file, it stored into system cache
     *
     * <li>web/published/cache</li>
     *
     * @param filename the cache file name
     * @param cache    the content
     * @return the cache url
     */
    public static String cache(String filename, String cache) {

        // Any failure, including a rejected path, is swallowed, and the URL below is still
        // returned.
        try {
            String top = folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "published", "cache");

            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, filename + ".cache");
            folderExtend(top, filename + ".cache");
            writeFile(top, filename + ".cache", cache.getBytes(), true);
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", filename, ex);
        }

        // The URL is relative to the web path; for example, filename "home" gives
        // "published/cache/home.cache".
        return "published/cache/" + filename + ".cache";
    }

    /**
     * Save the error message into the errors folder
     *
     * <li>web/errors</li>
     *
     * @param filename the error message saving file name
     * @param el       the error message
     * @return the error file url
     */
    public static String error(String filename, String el) {

        // Failures are swallowed, as in cache(), and the URL is still returned.
        try {
            String top = folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "errors");
            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, filename + ".ipt");
            folderExtend(top, filename + ".ipt");
            writeFile(top, filename + ".ipt", el.getBytes(), true);
        } catch (Throwable ex) {
        }

        return "errors/" + filename + ".ipt";
    }

    /**
     * Cache a given js(folder-file) for prerendering
     *
     * <li>js</li>
     *
     * @param siteName the site name
     * @param filename the javascript file name
     * @param js       the javascript content
     * @return final resource url
     */
    public static String script(String siteName, String filename, String js) {

        // Both the folder and the returned URL depend on localSiteContent; they must stay in step,
        // or the URL points at a file that was never written.
        String path = ConfigureLoader.INSTANCE.localSiteContent() ? folderBuilder(WebContext.INSTANCE.cache().getStaticPath(), "site", siteName, "js") : folderBuilder(WebContext.INSTANCE.cache().getStaticPath(), "js");
        // This check runs outside the try in the overload, so a rejected name reaches the caller
        // as IllegalArgumentException.
        checkInside(WebContext.INSTANCE.cache().getStaticPath(), path, filename);

        // getBytes() encodes with the platform default charset.
        script(
                path,
                filename,
                js.getBytes());

        return ConfigureLoader.INSTANCE.localSiteContent() ? pathBuilder("site", siteName, "js", filename) : pathBuilder("js", filename);
    }

    /**
     * @see #script(String, String, String)
     */
    public static void script(String path, String filename, byte[] js) {

        // Write failures are logged, not thrown; the caller still gets a URL.
        try {
            folderExtend(path, filename);
            writeFile(path, filename, js, true);
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", path, ex);
        }
    }

    /**
     * Save the design content into the site folder.
     *
     * @param siteName the design implement site
     * @param design   the design content(un-compiled velocity)
     * @return final design url
     */
    public static String design(String siteName, String design) {

        String top = folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site");

        try {
            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, siteName + ".ipt");
            folderExtend(top, siteName + ".ipt");
            writeFile(top, siteName + ".ipt", design.getBytes(), true);
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", top, ex);
        }

        // The returned value is the bare file name, e.g. "main.ipt", not a path under "site".
        return designName(siteName);
    }

    /**
     * Delete the design file
     *
     * @param siteName the design implement site
     * @return final design url
     */
    public static String design(String siteName) {

        String top = folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site");

        try {
            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, siteName + ".ipt");
            deleteFile(top, siteName + ".ipt");
        } catch (Throwable ex) {
            logger.warn("Fail with deleting {}", top, ex);
        }

        return designName(siteName);
    }

    /**
     * This must match the file name written and deleted by design().
     */
    public static String designName(String siteName) {

        return siteName + ".ipt";
    }

    /**
     * Save the page content into the site page folder
     *
     * @param siteName the page implement site
     * @param module   the module for handling related resource
     * @param pageName the page name
     * @param page     the page content, which is the template of velocity
     * @return final page url
     */
    public static String page(String siteName, String module, String pageName, String page) {

        // null, empty and "_##" all mean no module folder.
        module = getModulePath(module);

        String top = StringUtils.hasLength(module) ? folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "page", module) : folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "page");

        try {
            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, pageName + ".ipt");
            folderExtend(top, pageName + ".ipt");
            writeFile(top, pageName + ".ipt", page.getBytes(), true);
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", top, ex);
        }

        // For example, module "blog" and page "home" give "page/blog/home.ipt".
        return pageName(module, pageName);
    }

    /**
     * Delete target page file
     */
    public static String page(String siteName, String module, String pageName) {

        module = getModulePath(module);

        String top = StringUtils.hasLength(module) ? pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "page", module) : pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "page");

        try {
            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, pageName + ".ipt");
            deleteFile(top, pageName + ".ipt");
        } catch (Exception ex) {
            logger.warn("Fail with deleting {}", top, ex);
        }

        return pageName(module, pageName);
    }

    /**
     * This must stay consistent with the folder layout used in page() for both save and delete.
     */
    public static String pageName(String module, String pageName) {

        module = getModulePath(module);

        return StringUtils.hasLength(module) ? "page/" + module + "/" + pageName + ".ipt" : "page/" + pageName + ".ipt";
    }

    /**
     * Save the widget content into the site widget folder
     *
     * @param siteName   the widget implement site
     * @param module     the module for handling related resource
     * @param widgetName the widget name
     * @param widget     the widget content
     * @return final widget url
     */
    public static String widget(String siteName, String module, String widgetName, String widget) {

        module = getModulePath(module);

        String top = StringUtils.hasLength(module) ? folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "widget", module) : folderBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "widget");

        try {
            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, widgetName + ".ipt");
            folderExtend(top, widgetName + ".ipt");
            writeFile(top, widgetName + ".ipt", widget.getBytes(), true);
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", top, ex);
        }

        return widgetName(module, widgetName);
    }

    /**
     * Delete target widget file
     */
    public static String widget(String siteName, String module, String widgetName) {

        module = getModulePath(module);

        String top = StringUtils.hasLength(module) ? pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "widget", module) : pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "site", siteName, "widget");

        try {
            checkInside(WebContext.INSTANCE.cache().getWebPath(), top, widgetName + ".ipt");
            deleteFile(top, widgetName + ".ipt");
        } catch (Throwable ex) {
            logger.warn("Fail with deleting {}", top, ex);
        }

        return widgetName(module, widgetName);
    }

    public static String widgetName(String module, String widgetName) {

        module = getModulePath(module);

        return StringUtils.hasLength(module) ? "widget/" + module + "/" + widgetName + ".ipt" : "widget/" + widgetName + ".ipt";
    }

    /**
     * Save the theme content into the theme folder, compressed if the compressor is enabled
     *
     * @param siteName  the theme implement site
     * @param module    the module for handling related resource
     * @param themeName the theme name
     * @param theme     the theme content, which is the css
     * @return final theme url
     */
    public static String theme(String siteName, String module, String themeName, String theme) {

        // The theme folder lives under the static path, not the web path, so the containment check
        // uses getStaticPath().
        String top = themeFullPath(siteName, module, themeName);

        try {
            checkInside(WebContext.INSTANCE.cache().getStaticPath(), top, themeName + ".css");
            folderExtend(top, themeName + ".css");
            // With the compressor enabled, the stored css is the output of ClosureFactory.css, not
            // the given text.
            writeFile(top, themeName + ".css", (ConfigureLoader.INSTANCE.compressor() ? css(theme).getBytes() : theme.getBytes()), true);
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", top, ex);
        }

        return themeName(module, themeName);
    }

    /**
     * Delete target theme
     */
    public static String theme(String siteName, String module, String themeName) {

        String top = themeFullPath(siteName, module, themeName);

        try {
            checkInside(WebContext.INSTANCE.cache().getStaticPath(), top, themeName + ".css");
            deleteFile(top, themeName + ".css");
        } catch (Throwable ex) {
            logger.warn("Fail with deleting {}", top, ex);
        }

        return themeName(module, themeName);
    }

    /**
     * The themeName argument is not used in building the folder.
     */
    public static String themeFullPath(String siteName, String module, String themeName) {

        String top = ConfigureLoader.INSTANCE.localSiteContent() ? folderBuilder(WebContext.INSTANCE.cache().getStaticPath(), "site", siteName, "theme") : folderBuilder(WebContext.INSTANCE.cache().getStaticPath(), "theme");

        module = getModulePath(module);

        if (StringUtils.hasLength(module))
            top = folderBuilder(top, module);

        return top;
    }

    public static String themeName(String module, String themeName) {

        module = getModulePath(module);

        // For example, module "blue" and name "main" give "theme/blue/main.css".
        return StringUtils.hasLength(module) ? "theme/" + module + "/" + themeName + ".css" : "theme/" + themeName + ".css";
    }

    /**
     * Save the less content into the less folder
     *
     * @param siteName  the theme implement site
     * @param module    the module for handling related resource
     * @param themeName the less name
     * @param theme     the less content
     * @return final less url
     */
    public static String less(String siteName, String module, String themeName, String theme) {

        String top = lessFullPath(siteName, module, themeName);

        try {
            checkInside(WebContext.INSTANCE.cache().getStaticPath(), top, themeName + ".less");
            folderExtend(top, themeName + ".less");
            writeFile(top, themeName + ".less", theme.getBytes(), true);
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", top, ex);
        }

        return lessName(module, themeName);
    }

    /**
     * Delete target less
     */
    public static String less(String siteName, String module, String themeName) {

        String top = lessFullPath(siteName, module, themeName);

        try {
            checkInside(WebContext.INSTANCE.cache().getStaticPath(), top, themeName + ".less");
            deleteFile(top, themeName + ".less");
        } catch (Throwable ex) {
            logger.warn("Fail with deleting {}", top, ex);
        }

        return lessName(module, themeName);
    }

    public static String lessFullPath(String siteName, String module, String themeName) {

        String top = ConfigureLoader.INSTANCE.localSiteContent() ? folderBuilder(WebContext.INSTANCE.cache().getStaticPath(), "site", siteName, "less") : folderBuilder(WebContext.INSTANCE.cache().getStaticPath(), "less");

        module = getModulePath(module);

        if (StringUtils.hasLength(module))
            top = folderBuilder(top, module);

        return top;
    }

    /**
     * Unlike themeName, there is no folder prefix: module "m" and name "x" give "m/x.less".
     */
    public static String lessName(String module, String themeName) {

        module = getModulePath(module);

        return StringUtils.hasLength(module) ? module + "/" + themeName + ".less" : themeName + ".less";
    }

    /**
     * Save the other content into the site static folder
     *
     * @param siteName  the theme implement site
     * @param content   the data content, if empty, it means the remove the resource
     * @param name      the resource name
     * @param subfolder the sub folders
     * @return final resource folder
     */
    public static String resource(String siteName, byte[] content, String name, String... subfolder) {

        // The two leading slots hold "site" and siteName. For example, subfolder {"img","icons"}
        // gives site/<siteName>/img/icons.
        String[] folder = new String[subfolder.length + 2];

        folder[0] = "site";
        folder[1] = siteName;

        int i = 2;
        for (String sub : subfolder) {

            folder[i++] = sub;
        }

        return resource(content, name, folder);
    }

    /**
     * The module "_##" maps to no module path.
     */
    public static String getModulePath(String module) {

        // This returns "" for null, empty or "_##", and otherwise returns the module unchanged.
        return StringUtils.hasLength(module) ? "_##".equals(module) ? "" : module : "";
    }

    /**
     * Save the other content into the static folder
     *
     * @param content the data content, if empty, it means the remove the resource
     * @param name    the resource name
     * @param folder  the file folders
     * @return final resource folder
     */
    public static String resource(byte[] content, String name, String... folder) {

        String sfolder = null;
        try {
            // Null or empty content means delete rather than write.
            if (content != null && content.length != 0) {
                sfolder = folderBuilder(WebContext.INSTANCE.cache().getStaticPath(), folder);
                checkInside(WebContext.INSTANCE.cache().getStaticPath(), sfolder, name);
                writeFile(sfolder, name, content, true);
            } else {
                sfolder = pathBuilder(WebContext.INSTANCE.cache().getStaticPath(), folder);
                checkInside(WebContext.INSTANCE.cache().getStaticPath(), sfolder, name);
                deleteFile(sfolder, name);
            }
        } catch (Throwable ex) {
            logger.warn("Fail with saving {}", name, ex);
        }

        // This is null only if building the folder threw; a name rejected by checkInside still
        // returns the folder, though nothing was written or deleted.
        return sfolder;
    }

    /**
     * Delete target folder/file under the site folder of the web path
     *
     * @param name folder/file name
     */
    public static void fdelete(String name) {

        String webFolder = FileUtil.pathBuilder(WebContext.INSTANCE.cache().getWebPath(), "site");
        // The existence test runs before the containment check, but nothing is deleted unless the
        // check passes.
        File file = new File(webFolder, name);
        if (file.exists()) {
            try {
                // The site folder is used as the base, so name may not reach outside web/site.
                checkInside(webFolder, webFolder, name);
                deleteFolder(file);
            } catch (Throwable ex) {
                logger.warn("Fail with deleting {}", name, ex);
            }
        }
    }

    /**
     * Both paths are made absolute and normalized before comparing. For example, base "/srv/web"
     * and name "../../etc/x" under "/srv/web/site" normalize to "/srv/etc/x" and are rejected.
     * Path.startsWith compares whole name elements, so "/srv/web2" is not inside "/srv/web".
     */
    private static void checkInside(String base, String folder, String name) {
        Path root = new File(base).getAbsoluteFile().toPath().normalize();
        Path target = new File(folder, name).getAbsoluteFile().toPath().normalize();
        if (!target.startsWith(root))
            throw new IllegalArgumentException("Path is outside of " + base + ": " + name);
    }

    /**
     * Each segment but the last is passed through folderBuilder, nesting from top; "a/b/c.ipt"
     * builds top/a and then top/a/b. One leading "/" is ignored, and a name without "/" does
     * nothing.
     */
    public static void folderExtend(String top, String filepath) {
        String[] folders = filepath.startsWith("/") ? filepath.substring(1).split("/") : filepath.split("/");
        if (folders.length > 1) {
            String folder = folderBuilder(top, folders[0]);
            for (int i = 1; i < folders.length - 1; i++) {
                folder = folderBuilder(folder, folders[i]);
            }
        }
    }
}
