/*
 * Serves JavaScript resources for a site from a store reached through JavaScriptBO, and falls back
 * to the inherited file-based deploy handler when needed. Keys carry a three-character prefix:
 * "[0]" marks an entry read from the store and "[1]" one built from default resources, while
 * direct listings use bare uuids. query builds that key map, the keyed load streams content,
 * update saves files or raw script text and returns the bare key, and remove deletes by object id.
 * The single-uuid load sets the handler's plugin from the stored theme, and the save methods copy
 * that plugin into the theme they write, so call order matters.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.JavaScriptBO;
import com.inet.xportal.nosql.web.bo.StaticVersionBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.JavaScriptModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.JavaScriptDeployHandler;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.ByteArrayInputStream;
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
 * Handle deploy for javascript resources.
 */
public class NoSQLJavaScriptDeployHandler extends JavaScriptDeployHandler {

    /**
     * Script store fetched once from the WebContext bean cache; all reads and writes in this
     * handler go through it.
     */
    private final JavaScriptBO scriptBO;

    public NoSQLJavaScriptDeployHandler() {

        // The bean must already be in the WebContext cache when the handler is built, because this
        // final field is set only here.
        scriptBO = WebContext.INSTANCE.cache().getBean(JavaScriptBO.class);
    }

    @Override
    public JavaScriptModel load(String siteId, String uuid) {

        // Stays null when the storage engine is off or the uuid is unknown; the keyed load and
        // remove then do nothing.
        JavaScriptModel jsnModel = null;

        if (storageEngine()) {

            // The plugin is reset before every lookup so an earlier theme does not leak into later
            // saves; theme "dark" sets plugin "dark", while a blank theme or "All" leaves it
            // empty.
            this.setPlugin("");

            jsnModel = scriptBO.load(siteId, uuid);

            if (jsnModel != null && StringUtils.hasLength(jsnModel.getTheme()) && !"all".equalsIgnoreCase(jsnModel.getTheme())) {
                this.setPlugin(jsnModel.getTheme());
            }
        }

        return jsnModel;

    }

    /**
     * Modules of this handler filtered through the javascript storage
     */
    public List<String> localModules() {

        return scriptBO.excluseModules(this.getModules());
    }

    /**
     * Copies each stored script of one module into the static path, only when local static serving
     * is on and StaticVersionBO reports that the module must be reloaded.
     */
    public void localStaticBuilder(String siteId, String codeNo) {

        if (this.localStatic()) {

            if (WebContext.INSTANCE.cache().getBean(StaticVersionBO.class).reloadStaticContent(codeNo)) {

                SearchDTO js = scriptBO.query(Arrays.asList(new String[]{codeNo}), false);
                if (js != null && js.getTotal() > 0) {

                    Iterator<JavaScriptModel> scriptIt = ((List<JavaScriptModel>) js.getItems()).iterator();
                    while (scriptIt.hasNext()) {

                        JavaScriptModel fileItem = scriptIt.next();
                        // The path is cut at the "js" marker and joined to the module's resource
                        // directory; makeDir's two results become the parent folder and file name
                        // of the output file.
                        String[] fileName = this.resourcePath(false, "", codeNo, this.pathTruncate("js", fileItem.getFile()));
                        fileName[0] = FileUtil.pathBuilder(fileName[0], fileName[1]);

                        String[] paths = ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), fileName[0]);

                        logger.debug("Static resource {} is saved", fileName[0]);
                        OutputStream outhd = null;
                        // An error on one file is logged and the loop continues with the next
                        // file, and the stream is closed quietly either way.
                        try {

                            outhd = new FileOutputStream(new File(paths[0], paths[1]));

                            // The file-server handler is asked first; the store's latest version
                            // is streamed only when that handler reports no file.
                            if (!ConfigureLoader.INSTANCE.getFsHandler().getFile(this, fileName[0], outhd)) {
                                scriptBO.getLast(fileItem, outhd);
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

        // New files are handed to the store only when the file-server handler says this module
        // needs a query at its current modification time.
        if (ConfigureLoader.INSTANCE.getFsHandler().resourceNeedQuery(this.getHandleName(), moduleid, getModified(moduleid))) {

            scriptBO.newFilesQuery(siteID, moduleid, files);

        }

    }

    /**
     * Query the javascript from database
     *
     * @param siteId is site ID
     * @param params query params
     * @return
     */
    public Object query(String siteId, Map<String, Object> params) {

        // "module" selects the module query and "theme" narrows it; with no module, a site-wide
        // query runs on the remaining params.
        String codes = XParamUtils.getString("module", params);
        String theme = XParamUtils.getString("theme", params);

        if (StringUtils.hasLength(codes)) {
            if (StringUtils.hasLength(theme)) {
                return scriptBO.query(siteId, codes, theme, params, true);
            } else {
                return scriptBO.query(siteId, codes, params, true);
            }
        }

        return scriptBO.query(siteId, params, true);
    }

    /**
     * Collect the javascript resources of the site, from database or default resources
     */
    @Override
    public Map<String, String[]> query(ServletContext context, String siteId, String codeNo, boolean direct) {

        // A site missing from the SiteManager cache yields null before the store is queried.
        SiteDTO site = SiteManager.INSTANCE.cache().getItem(siteId);

        logger.debug("Query javascript from database  {}", site);

        if (site == null) {
            return null;
        }

        // Reads the stored scripts of all of this handler's modules; with none, the else branch
        // uses the superclass's default resources.
        SearchDTO js = scriptBO.query(this.getModules(), false);

        // Holds each folder's include decision; any folder recorded here is skipped when default
        // modules are built below, even if its answer was false.
        Map<String, Boolean> moduleExistted = new HashMap<>();
        Map<String, String[]> results = new HashMap<>();

        if (js != null && js.getTotal() > 0) {

            logger.debug("Add more from default resource module: {}", js.getTotal());
            Iterator<JavaScriptModel> scriptIt = ((List<JavaScriptModel>) js.getItems()).iterator();
            while (scriptIt.hasNext()) {
                JavaScriptModel scriptItem = scriptIt.next();
                logger.debug("Javascript database folder : {}", scriptItem.getFolder());

                // Each folder is checked once: for five stored scripts in folder "app",
                // resourceNeedQuery runs for the first and the other four reuse the cached answer.
                if (!moduleExistted.containsKey(scriptItem.getFolder())) {
                    // Check whether the folder needs to be queried
                    moduleExistted.put(scriptItem.getFolder(), ConfigureLoader.INSTANCE.getFsHandler().resourceNeedQuery(this.getHandleName(), scriptItem.getFolder(), getModified(scriptItem.getFolder())));
                }

                if (moduleExistted.get(scriptItem.getFolder())) {
                    this.mapBuilder(results, scriptItem, direct);
                }

            }

            if (ConfigureLoader.INSTANCE.fileserver() || this.localStatic()) {
                // Dropping the "_##" entry makes the default loop build it from default resources
                // when it is among this handler's modules.
                moduleExistted.remove("_##");
            }


            Iterator<String> moduleDefault = this.getModules().iterator();
            while (moduleDefault.hasNext()) {
                String string = moduleDefault.next();
                logger.debug("Javascript default folder : {}", string);
                // Modules with no stored scripts are built from default resources under "[1]"
                // keys, which load later sends to the superclass and update saves to the store.
                if (!moduleExistted.containsKey(string)) {
                    moduleExistted.put(string, true);
                    logger.debug("Build javascript from {}", string);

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

            logger.debug("Javascrip from default resource : {}", defaultResults);

            // The map is empty here, so every default entry is kept and its key gets the "[1]"
            // prefix, e.g. "k" becomes "[1]k".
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

        return results;
    }

    /**
     * An empty key returns -1, and "[1]" keys go to the superclass. Any other key, with its
     * bracket prefix removed, is loaded from the store and its latest content written to out. The
     * result is 0 even when the uuid is not found.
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

        logger.debug("Javascript {} is loading...", path);
        JavaScriptModel jsnModel = load(siteId, uuid);

        if (jsnModel != null) {

            scriptBO.getLast(jsnModel, out);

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
     * @param nameOfFile is the request marker or the script content
     * @return new key and path information
     */
    protected String[] update(ServletContext context, String key, String siteId, String packageName, String path, String nameOfFile) {

        logger.debug("javascript is update {} with name {}", packageName, path);
        // With the request marker, "[1]" keys are saved and "[0]" keys may be refreshed. Without
        // it, "[0]" keys are just stripped, "[1]" keys are saved, and any other non-empty
        // nameOfFile is taken as script text.
        if ("INETCLOUD-REQUESTED".equals(nameOfFile) && StringUtils.hasLength(key)) {
            if (key.startsWith("[1]")) {

                key = addScript(siteId, key, packageName, path);

            } else if (key.startsWith("[0]")) {

                // Stored entries are changed only when the file-server handler reports the file
                // deployed for the module's current modification time.
                if (ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(this.getHandleName(), packageName, path, getModified(packageName))) {

                    JavaScriptModel scriptModel = load(siteId, key.substring(3));

                    if (scriptModel != null) {

                        // If updateEnabled allows it, the file is saved again under a key
                        // generated from site, module and path, and the key is replaced only by a
                        // different non-empty uuid; otherwise the stored copy is written back
                        // through writeResource.
                        if (updateEnabled(packageName, 0, scriptModel.getModified())) {
                            String originKey = keyGenerator(siteId, packageName, path);

                            String newKey = addScript(siteId, "[1]" + originKey, packageName, path);

                            if (StringUtils.hasLength(newKey) && !newKey.equals(originKey)) {
                                key = newKey;
                            }
                        } else {
                            ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, siteId, scriptModel.getUuid(), packageName, path);
                        }
                    }
                }
            }

            // Example: "[1]x" saved under uuid "u1" returns {"u1", path}, and "[0]abc" with no
            // change returns {"abc", path}.
            key = key.startsWith("[") ? key.substring(3) : key;
            return new String[]{key, path};
        }

        if (StringUtils.hasLength(key) && key.startsWith("[0]")) {
            return new String[]{key.substring(3), path};
        }

        if (StringUtils.hasLength(key) && key.startsWith("[1]")) {
            key = addScript(siteId, key, packageName, path);
        } else if (StringUtils.hasLength(nameOfFile)) {
            // With no key or a bare uuid, nameOfFile holds the script text itself. It is stored
            // when the storage engine is on, and the key takes the stored uuid.
            if (this.storageEngine()) {
                // The model is looked up or created by name and not yet saved. Stamping the
                // current time makes its stamp differ from the module's modified time unless the
                // two happen to match, so the byte save below is not skipped.
                JavaScriptModel scriptModel = addScript(siteId, packageName, path);
                scriptModel.setModified(System.currentTimeMillis());
                addScript(scriptModel, nameOfFile.getBytes());

                if (scriptModel != null) {
                    key = scriptModel.getUuid();
                }
            }

            // When deployed, the same text is also written through the file-server handler under
            // the resulting key, which may still be empty.
            if (ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(this.getHandleName(), packageName, path, getModified(packageName))) {
                ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, new ByteArrayInputStream(nameOfFile.getBytes()), siteId, key, packageName, path);
            }
        }

        if (StringUtils.hasLength(key)) {
            key = key.startsWith("[") ? key.substring(3) : key;
        }

        return new String[]{key, path};
    }

    @Override
    protected void remove(String siteId, String key, String packageName, String fileName) {
        // An object-id key names a stored entry: its store record is deleted and the superclass
        // removes the file by the stored folder and file. Nothing happens when the store returns
        // no entry. Other keys go straight to the superclass.
        if (CommonUtil.isObjectId(key)) {
            JavaScriptModel scriptModel = load(siteId, key);
            if (scriptModel != null) {

                scriptBO.remove(siteId, key);
                super.remove(siteId, key, scriptModel.getFolder(), scriptModel.getFile());

            }
        } else {
            super.remove(siteId, key, packageName, fileName);
        }

    }

    /**
     * Adding javascript resource to the storage engine
     *
     * @param siteId
     * @param key
     * @param packageName
     * @param path
     * @return the stored uuid, or the given key
     */
    protected String addScript(String siteId, String key, String packageName, String path) {

        // The file-server handler writes the resource and returns the file, which may be null; the
        // store then saves its content when it has any.
        File file = ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, siteId, key, packageName, path);

        logger.debug("Save file {} to storage engine", file != null ? file.getName() : path);
        JavaScriptModel jsModel = this.addScript(siteId, packageName, path, file);

        // Gives the model's uuid when set, otherwise the given key with its prefix still on.
        if (jsModel != null) {
            return StringUtils.hasLength(jsModel.getUuid()) ? jsModel.getUuid() : key;
        }

        return key;
    }

    private JavaScriptModel addScript(String siteId, String packageName, String pathOfFile, File file) {
        // Finds or creates the model by name, then saves it from the file; the returned model
        // carries any uuid assigned during the save.
        JavaScriptModel scriptModel = addScript(siteId, packageName, pathOfFile);
        this.addScript(scriptModel, file);
        return scriptModel;
    }

    private JavaScriptModel addScript(String siteId, String packageName, String pathOfFile) {

        // A leading slash is dropped, so "/a.js" and "a.js" resolve to the same stored record.
        if (pathOfFile.startsWith("/")) {
            pathOfFile = pathOfFile.substring(1);
        }

        JavaScriptModel scriptModel = scriptBO.loadByName(packageName, pathOfFile);

        // An unknown file gets a new model with its creation time and the "text/javascript"
        // mimetype; it has no uuid until saved.
        if (scriptModel == null) {
            scriptModel = new JavaScriptModel();
            scriptModel.setFile(pathOfFile);
            scriptModel.setFolder(packageName);
            scriptModel.setCreated(System.currentTimeMillis());
            scriptModel.setMimetype("text/javascript");
        }

        return scriptModel;

    }

    /**
     * Check modified to save publication resource in database
     */
    private void addScript(JavaScriptModel scriptModel, File tmpfs) {

        // Saves only when the model was never stamped or its stamp differs from the module's
        // modified time, so repeated calls for an unchanged module write nothing.
        if (scriptModel.getModified() == 0L || scriptModel.getModified() != getModified(scriptModel.getFolder())) {

            scriptModel.setModified(getModified(scriptModel.getFolder()));
            scriptModel.setTheme(this.getPlugin());

            // With a non-empty file, the content is stored with the model; otherwise metadata only
            // is saved. In both cases a new model takes the uuid returned by add.
            if (tmpfs != null && tmpfs.exists() && tmpfs.length() > 0) {
                if (StringUtils.hasLength(scriptModel.getUuid())) {
                    scriptBO.update(scriptModel, tmpfs);
                } else {
                    scriptModel.setUuid(scriptBO.add(tmpfs, scriptModel));
                }
            } else {
                if (StringUtils.hasLength(scriptModel.getUuid())) {
                    scriptBO.update(scriptModel.getUuid(), scriptModel);
                } else {
                    scriptModel.setUuid(scriptBO.add(scriptModel));
                }
            }
        }
    }

    /**
     * Check modified to save publication resource in database
     */
    private void addScript(JavaScriptModel scriptModel, byte[] tmpfs) {

        // Follows the same stamping rule as the file variant, but stores the given bytes, and the
        // uuid returned by add is not assigned to the model here.
        if (scriptModel.getModified() == 0L || scriptModel.getModified() != getModified(scriptModel.getFolder())) {

            scriptModel.setModified(getModified(scriptModel.getFolder()));
            scriptModel.setTheme(this.getPlugin());

            if (StringUtils.hasLength(scriptModel.getUuid())) {
                scriptBO.update(scriptModel, tmpfs);
            } else {
                scriptBO.add(tmpfs, scriptModel);
            }
        }
    }

    /**
     * Direct listings key an entry by bare uuid with a null marker. Otherwise the key is "[0]"
     * plus the uuid and the marker is "INETCLOUD-REQUESTED", which update checks. For uuid "abc"
     * with direct false the key is "[0]abc".
     */
    protected void mapBuilder(Map<String, String[]> results, JavaScriptModel bModel, boolean direct) {
        if (direct) {
            results.put(bModel.getUuid(), new String[]{bModel.getFolder(), this.pathTruncate("js", bModel.getFile()), null});
        } else {
            results.put("[0]" + bModel.getUuid(), new String[]{bModel.getFolder(), this.pathTruncate("js", bModel.getFile()), "INETCLOUD-REQUESTED"});
        }
    }

}
