/*
 * Serves font resources for a site from a store reached through FontFileBO, and falls back to the
 * inherited file-based deploy handler when needed. Keys carry a three-character prefix: "[0]"
 * marks an entry read from the store and "[1]" one built from default resources, while direct
 * listings use bare uuids. query builds that key map, the keyed load streams content, update saves
 * or refreshes files and returns the bare key, and remove deletes by object id. The single-uuid
 * load sets the handler's plugin from the stored theme, and addFont copies that plugin into the
 * theme it saves, so the order of those calls decides the theme written.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.FontFileBO;
import com.inet.xportal.nosql.web.bo.StaticVersionBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.JavaScriptModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FontDeployHandler;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * This NoSQLFontDeployHandler.java class to process deploy font data
 */
public class NoSQLFontDeployHandler extends FontDeployHandler {

    /**
     * Font store fetched once from the WebContext bean cache; every read and write in this handler
     * goes through it.
     */
    private final FontFileBO fontBO;

    public NoSQLFontDeployHandler() {
        // The bean must already be registered in the WebContext cache when the handler is built,
        // because this final field is set only here.
        fontBO = WebContext.INSTANCE.cache().getBean(FontFileBO.class);
    }

    @Override
    public JavaScriptModel load(String siteId, String uuid) {

        // Stays null when the storage engine is off or the uuid is not found; the keyed load and
        // remove then do nothing.
        JavaScriptModel jsonModel = null;

        if (storageEngine()) {

            // The plugin is reset before each lookup so a theme from an earlier load does not
            // carry over; for example theme "dark" sets plugin "dark", while a blank theme or
            // "ALL" leaves it empty.
            this.setPlugin("");

            jsonModel = fontBO.load(siteId, uuid);

            if (jsonModel != null && StringUtils.hasLength(jsonModel.getTheme()) && !"all".equalsIgnoreCase(jsonModel.getTheme())) {
                this.setPlugin(jsonModel.getTheme());
            }
        }

        return jsonModel;

    }

    /**
     * Modules of this handler filtered through the font storage
     */
    public List<String> localModules() {

        return fontBO.excluseModules(this.getModules());
    }

    /**
     * Copies each stored font of one module into the static path, only when local static serving
     * is on and StaticVersionBO reports that the module must be reloaded.
     */
    public void localStaticBuilder(String siteId, String module) {

        if (this.localStatic()) {

            if (WebContext.INSTANCE.cache().getBean(StaticVersionBO.class).reloadStaticContent(module)) {

                SearchDTO js = fontBO.query(Arrays.asList(new String[]{module}), false);
                if (js != null && js.getTotal() > 0) {

                    Iterator<JavaScriptModel> scriptIt = ((List<JavaScriptModel>) js.getItems()).iterator();
                    while (scriptIt.hasNext()) {
                        JavaScriptModel fileItem = scriptIt.next();
                        // The file path is cut at the "font" marker and joined to the module's
                        // resource directory; makeDir gets the static root and that path, and its
                        // two results become the parent folder and file name of the output file.
                        String[] fileName = this.resourcePath(false, "", module, this.pathTruncate("font", fileItem.getFile()));
                        fileName[0] = FileUtil.pathBuilder(fileName[0], fileName[1]);
                        String[] paths = ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), fileName[0]);

                        logger.debug("Static resource {} is saved", fileName[0]);
                        OutputStream outhd = null;
                        // A failure on one file is logged and the loop moves on to the next file,
                        // and the stream is closed quietly in every case.
                        try {
                            outhd = new FileOutputStream(new File(paths[0], paths[1]));

                            // Content comes from the file-server handler first; the latest stored
                            // version is streamed from the font store only when that handler
                            // reports no file.
                            if (!ConfigureLoader.INSTANCE.getFsHandler().getFile(this, fileName[0], outhd)) {
                                fontBO.getLast(fileItem, outhd);
                            }
                        } catch (Throwable ex) {
                            logger.warn("File {} is created fail.", fileName[0], ex);
                        } finally {
                            IOUtils.closeQuietly(outhd);
                        }
                    }
                }
            }
        }

    }

    /**
     * Filter new files from fs to db
     *
     * @param siteID site ID
     * @param moduleid module name
     * @param files
     */
    protected void filterNewFiles(String siteID, String moduleid, Map<String, String> files) {

        // New files are passed to the store only when the file-server handler says this module
        // needs a query at its current modification time.
        if (ConfigureLoader.INSTANCE.getFsHandler().resourceNeedQuery(this.getHandleName(), moduleid, getModified(moduleid))) {

            fontBO.newFilesQuery(siteID, moduleid, files);
        }

    }

    /**
     * Query the fonts from database
     *
     * @param siteId is site ID
     * @param params query params
     * @return
     */
    public Object query(String siteId, Map<String, Object> params) {

        // The "module" parameter picks the module query and "theme" narrows it further; with no
        // module, the site-wide query runs on the remaining params.
        String codes = XParamUtils.getString("module", params);
        String theme = XParamUtils.getString("theme", params);

        if (StringUtils.hasLength(codes)) {
            if (StringUtils.hasLength(theme)) {
                return fontBO.query(siteId, codes, theme, params, true);
            } else {
                return fontBO.query(siteId, codes, params, true);
            }
        }

        return fontBO.query(siteId, params, true);
    }

    /**
     * Collect the font resources of the site, from database or default resources
     */
    @Override
    public Map<String, String[]> query(ServletContext context, String siteId, String codeNo, boolean direct) {

        logger.debug("Query fonts from database..");

        // Returns null for a site that is not in the SiteManager cache, before any store query
        // runs.
        SiteDTO site = SiteManager.INSTANCE.cache().getItem(siteId);
        if (site == null) {
            return null;
        }

        // Reads the stored fonts of all of this handler's modules; when there are none, the else
        // branch takes the superclass's default resources instead.
        SearchDTO js = fontBO.query(this.getModules(), false);

        // Records for each folder whether its stored entries are listed; a folder recorded here is
        // skipped by the default-module loop below, even when its answer was false.
        Map<String, Boolean> moduleExistted = new HashMap<>();
        Map<String, String[]> results = new HashMap<>();
        if (js != null && js.getTotal() > 0) {

            logger.debug("Add more from default resource module..");

            Iterator<JavaScriptModel> scriptIt = ((List<JavaScriptModel>) js.getItems()).iterator();

            while (scriptIt.hasNext()) {
                JavaScriptModel scriptItem = scriptIt.next();

                // resourceNeedQuery runs once per folder: with three stored fonts in folder
                // "core", the first one checks and caches the answer and the other two reuse it.
                if (!moduleExistted.containsKey(scriptItem.getFolder())) {
                    // Check whether the folder needs to be queried
                    moduleExistted.put(scriptItem.getFolder(), ConfigureLoader.INSTANCE.getFsHandler().resourceNeedQuery(this.getHandleName(), scriptItem.getFolder(), getModified(scriptItem.getFolder())));
                }

                if (moduleExistted.get(scriptItem.getFolder())) {
                    mapBuilder(results, scriptItem, direct);
                }

            }

            if (ConfigureLoader.INSTANCE.fileserver() || this.localStatic()) {
                // Removing the "_##" entry lets the default-module loop build it from default
                // resources when it is one of this handler's modules.
                moduleExistted.remove("_##");
            }

            Iterator<String> moduleDefault = this.getModules().iterator();
            while (moduleDefault.hasNext()) {
                String string = moduleDefault.next();
                // Modules with no stored fonts are built from default resources under "[1]" keys,
                // which load later hands to the superclass and update saves to the store.
                if (!moduleExistted.containsKey(string)) {

                    moduleExistted.put(string, true);
                    logger.debug("Build widget from {}", string);
                    if (moduleExistted.get(string)) {
                        this.buildResource(context, siteId, direct, string, results, "[1]");
                    }
                }
            }

        } else {
            /**
             * Add more from default resource module
             */
            Map<String, String[]> defaultResults = super.query(context, siteId, codeNo, direct);
            // The map is empty in this branch, so each default entry is kept and its key gets the
            // "[1]" prefix, e.g. key "k" becomes "[1]k".
            if (!CollectionUtils.isEmpty(defaultResults)) {
                Iterator<String> keyIt = defaultResults.keySet().iterator();

                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    String[] file = defaultResults.get(key);
                    if (!moduleExistted.containsKey(file[0])) {
                        moduleExistted.put(file[0], true);
                    }

                    if (moduleExistted.get(file[0])) {
                        results.put("[1]" + key, file);
                    }
                }
            }
        }

        logger.debug("Query fonts {} is loaded.", results.size());
        return results;
    }

    /**
     * Direct listings key an entry by its bare uuid with a null marker. Otherwise the key is "[0]"
     * plus the uuid and the marker is "INETCLOUD-REQUESTED", which update checks. For uuid "abc"
     * with direct false the key is "[0]abc".
     */
    protected void mapBuilder(Map<String, String[]> results, JavaScriptModel bModel, boolean direct) {
        if (direct) {
            results.put(bModel.getUuid(), new String[]{bModel.getFolder(), this.pathTruncate("font", bModel.getFile()), null});
        } else {
            results.put("[0]" + bModel.getUuid(), new String[]{bModel.getFolder(), this.pathTruncate("font", bModel.getFile()), "INETCLOUD-REQUESTED"});
        }
    }

    /**
     * Returns -1 for an empty key, and the superclass serves "[1]" keys. Any other key, with a
     * leading bracket prefix removed, is looked up in the store and its latest content streamed to
     * out. The result is 0 even when nothing is found or written.
     */
    @Override
    public int load(String siteId, String key, String packageName, String path, OutputStream out) {

        if (!StringUtils.hasLength(key)) {
            return -1;
        }

        if (key.startsWith("[1]")) {
            return super.load(siteId, key, packageName, path, out);
        }

        String uuid = key;
        if (uuid.startsWith("[")) {
            uuid = key.substring(3);
        }

        logger.debug("Font {} is loading...", path);
        JavaScriptModel jsnModel = load(siteId, uuid);

        if (jsnModel != null) {

            fontBO.getLast(jsnModel, out);

        }

        return 0;
    }

    /**
     * Update information for file
     *
     * @param context
     * @param key is bson id or file key for file
     * @param siteId site ID
     * @param packageName is the module name
     * @param path is file path
     * @param nameOfFile is the request marker
     * @return new key and path information
     */
    protected String[] update(ServletContext context, String key, String siteId, String packageName, String path, String nameOfFile) {

        // With the request marker, "[1]" keys are saved to the store and "[0]" keys may be
        // refreshed. Without it, "[0]" keys are only stripped and "[1]" keys are saved. The
        // returned key always loses its bracket prefix.
        if ("INETCLOUD-REQUESTED".equals(nameOfFile) && StringUtils.hasLength(key)) {

            if (key.startsWith("[1]")) {

                key = addFont(siteId, key, packageName, path);

            } else if (key.startsWith("[0]")) {

                // Stored entries are touched only when the file-server handler reports the file as
                // deployed for the module's current modification time.
                if (ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(this.getHandleName(), packageName, path, getModified(packageName))) {

                    JavaScriptModel scriptModel = load(siteId, key.substring(3));
                    if (scriptModel != null) {

                        // When updateEnabled allows it, the file is saved again under a key
                        // generated from site, module and path, and the key changes only if the
                        // save yields a different uuid; otherwise the stored copy is written back
                        // out through writeResource.
                        if (updateEnabled(packageName, 0, scriptModel.getModified())) {

                            String originKey = keyGenerator(siteId, packageName, path);

                            String newKey = addFont(siteId, "[1]" + originKey, packageName, path);

                            if (StringUtils.hasLength(newKey) && !newKey.equals(originKey)) {
                                key = newKey;
                            }
                        } else {
                            ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, siteId, scriptModel.getUuid(), packageName, path);
                        }

                    }

                }

            }

            // Example: "[0]abc" with no new uuid returns {"abc", path}.
            key = key.startsWith("[") ? key.substring(3) : key;
            return new String[]{key, path};
        }

        if (StringUtils.hasLength(key) && key.startsWith("[0]")) {
            return new String[]{key.substring(3), path};
        }

        if (StringUtils.hasLength(key)) {
            if (key.startsWith("[1]")) {
                key = addFont(siteId, key, packageName, path);
            }

            key = key.startsWith("[") ? key.substring(3) : key;
        }

        return new String[]{key, path};
    }

    @Override
    protected void remove(String siteId, String key, String packageName, String path) {

        // An object-id key names a stored entry: the store record is deleted and the superclass
        // removes the file by the stored folder and file, not the given package and path. Nothing
        // is removed when the store returns no entry. Other keys go straight to the superclass.
        if (CommonUtil.isObjectId(key)) {

            JavaScriptModel scriptModel = load(siteId, key);

            if (scriptModel != null) {

                fontBO.remove(siteId, key);
                super.remove(siteId, key, scriptModel.getFolder(), scriptModel.getFile());

            }

        } else {
            super.remove(siteId, key, packageName, path);
        }

    }

    /**
     * Adding font resource to the storage engine
     *
     * @param siteId
     * @param key
     * @param packageName
     * @param pathOfFile
     * @return the stored uuid, or the given key
     */
    protected String addFont(String siteId, String key, String packageName, String pathOfFile) {

        // The file-server handler writes the resource and returns the file, which may be null; the
        // store then saves that file's content when it has any.
        File file = ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, siteId, key, packageName, pathOfFile);

        logger.debug("Save file {} to storage engine", file != null ? file.getName() : pathOfFile);
        JavaScriptModel jsModel = this.addFont(siteId, packageName, pathOfFile, file);

        // Gives the model's uuid when it has one, otherwise the given key with its prefix still
        // on.
        if (jsModel != null) {
            return StringUtils.hasLength(jsModel.getUuid()) ? jsModel.getUuid() : key;
        }

        return key;
    }

    private JavaScriptModel addFont(String siteId, String packageName, String pathOfFile, File file) {

        // A leading slash is dropped, so "/a.woff" and "a.woff" find the same stored record by
        // name.
        if (pathOfFile.startsWith("/")) {
            pathOfFile = pathOfFile.substring(1);
        }

        JavaScriptModel fontModel = fontBO.loadByName(packageName, pathOfFile);

        // An unknown file gets a new model with its creation time and the font mimetype; it has no
        // uuid until saved.
        if (fontModel == null) {
            fontModel = new JavaScriptModel();
            fontModel.setFile(pathOfFile);
            fontModel.setFolder(packageName);
            fontModel.setCreated(System.currentTimeMillis());
            fontModel.setMimetype("application/x-font");
        }

        this.addFont(fontModel, file);

        return fontModel;

    }

    /**
     * Check modified to save publication resource in database
     */
    private void addFont(JavaScriptModel fontModel, File tmpfs) {

        // Saves only when the model was never stamped or its stamp differs from the module's
        // modified time, so repeated calls for an unchanged module write nothing.
        if (fontModel.getModified() == 0L || fontModel.getModified() != getModified(fontModel.getFolder())) {

            fontModel.setModified(getModified(fontModel.getFolder()));
            fontModel.setTheme(this.getPlugin());

            // A missing or empty file saves metadata only, and a new model takes the uuid that add
            // returns; with file content, a new model's uuid is not assigned here, so the caller
            // falls back to the given key.
            if (tmpfs == null || !tmpfs.exists() || tmpfs.length() <= 0) {
                if (StringUtils.hasLength(fontModel.getUuid())) {
                    fontBO.update(fontModel.getUuid(), fontModel);
                } else {
                    fontModel.setUuid(fontBO.add(fontModel));
                }
            } else {
                if (StringUtils.hasLength(fontModel.getUuid())) {
                    fontBO.update(fontModel, tmpfs);
                } else {
                    fontBO.add(tmpfs, fontModel);
                }
            }
        }
    }

}
