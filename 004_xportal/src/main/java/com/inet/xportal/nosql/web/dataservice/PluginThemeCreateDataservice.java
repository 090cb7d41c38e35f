/*
 * Deploys uploaded plugin zip archives into a module, storing one plugin record per archive and
 * unpacking its content; it also deploys archives listed in the plugin section of the
 * configuration at start-up. service validates the module and uploads, replaces an older version
 * of the same plugin through the removal helpers inherited from PluginThemeAbstraction, saves the
 * record, then deploys the content. When at least one archive deploys, a PluginDeployMessage goes
 * to the cluster and to this instance's broadcast, which deploys the module content and sets the
 * cache's injectAction flag. init feeds the configured files into service one at a time.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.data.PluginDeployMessage;
import com.inet.xportal.nosql.web.data.PluginRemoveMessage;
import com.inet.xportal.nosql.web.model.ModuleDataModel;
import com.inet.xportal.nosql.web.model.PluginThemeModel;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("pluginthemecreate")
@XPortalPageRequest(uri = "system/plugin/create", transaction = true, action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
@XPortalDataService(roles = {"$firm_admin"}, description = "Plugin service")
public class PluginThemeCreateDataservice extends PluginThemeAbstraction
    implements BroadcastInvoke, BeanInitiateInvoke{
    
    private static final Logger logger = LoggerFactory.getLogger(PluginThemeCreateDataservice.class);
    
    @Inject
    private PluginThemeBO pluginBO;
    @Inject
    private ModuleBO moduleBO;
    
    // Value handed to the cache's injectAction flag in broadcast. It starts true and service sets
    // it false before broadcasting, so the node that ran the upload passes false, while a node
    // that only receives the message passes true unless it has run service itself.
    private boolean injectAction = true;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        String module = XParamUtils.getString("module", params);
        if (!StringUtils.hasLength(module))
        {
            // Without page data, each failed check returns null quietly instead of throwing; with
            // page data a violation code tells the client which input failed.
            if (action.getPageData() == null)
            {
                return null;
            }
            logger.error("Module is required");
            action.getViolation().add(new ViolationDTO("MODULE", "MODULE", 1, "MODULE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // The cast requires the action to be a FileUploadAction, as the page request annotation
        // and init both arrange.
        FileUploadAction uploadAction = (FileUploadAction) action;
        if (CollectionUtils.isEmpty(uploadAction.getFileUpload()))
        {
            if (action.getPageData() == null)
            {
                return null;
            }
            logger.error("File is required");
            action.getViolation().add(new ViolationDTO("PLUGIN_FILE", "PLUGIN_FILE", 1, "PLUGIN_FILE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        ModuleDataModel moduleData = moduleBO.loadByName(module);
        if (moduleData == null)
        {
            if (action.getPageData() == null)
            {
                return null;
            }
            logger.error("Module {} is not found" , module);
            action.getViolation().add(new ViolationDTO("MODULE", "MODULE", 1, "MODULE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        boolean executed = false;
        // Each uploaded file is handled on its own; null files and names not ending in .zip are
        // skipped without error.
        for (int count = 0; count < uploadAction.getFileUpload().size(); count++)
        {
            File fileData = uploadAction.getFileUpload().get(count);
            String fileName = uploadAction.getFileName(count);
            if (fileData != null && fileName.endsWith(".zip"))
            {
                // The plugin name is the file name without the extension, e.g. theme-blue.zip
                // gives theme-blue. Module plus name find an existing record.
                String name = fileName.substring(0, fileName.length() - 4);
                // Stays empty for a new plugin, which later makes the record be added rather than
                // updated.
                String uuid = "";
                PluginThemeModel model = pluginBO.loadByName(module, name);
                if (model != null)
                {
                    // same archive as already deployed: nothing to do
                    if (model.getModified() == fileData.lastModified())
                    {
                        model = null;
                    }
                    else
                    {
                        // A changed archive replaces the old one: its UUID is kept for the new
                        // record, the old data and local content are removed, and the removal
                        // message goes to the cluster under the delete service's name.
                        uuid = model.getUuid();
                        PluginRemoveMessage message = pluginDataRemove(model, uploadAction, params);
                        pluginContentRemove(message);
                        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("pluginthemedelete", PluginThemeDeleteDataservice.class, message));
                    }
                }
                else
                {
                    model = new PluginThemeModel();
                }
                if (model != null)
                {
                    try
                    {
                        // pluginProfile picks the profile entry from the archive's resource list.
                        // When one is found, its JSON replaces the empty or old model. A failure
                        // here is only logged, and the deploy goes on with the model it already
                        // had.
                        String path = this.pluginProfile(name, ResourceArchive.resourceList(fileData, "/**"));
                        if (StringUtils.hasLength(path))
                        {
                            StringWriter writer = new StringWriter();
                            logger.debug("Read application {} of file : {}", path, fileData);
                            ResourceArchive.resourceReader(writer, fileData, path);
                            if (writer != null)
                            {
                                logger.debug("Profile content is : {}", writer.toString());
                                model = JSONUtils.toObject(writer.toString(), PluginThemeModel.class);
                            }
                        }
                    }
                    catch (Throwable ex)
                    {
                        logger.warn("Read plugin profile fail: {}", ex);
                    }
                    // These fields are set after parsing, so values in the archive's profile never
                    // override the module, name, timestamp or UUID.
                    model.setModule(module);
                    model.setName(name);
                    model.setModified(fileData.lastModified());
                    model.setUuid(uuid);
                    // An empty UUID means a new plugin; add stores it and its returned UUID is
                    // what the deploy-failure update uses.
                    if (StringUtils.hasLength(model.getUuid()))
                    {
                        pluginBO.update(model.getUuid(), model);
                    }
                    else
                    {
                        model.setUuid(pluginBO.add(model));
                    }
                    try
                    {
                        // The record is already saved when this runs. A failed deploy is logged,
                        // executed is not set for this file, and the stored modified time is
                        // cleared so a later run deploys the file again.
                        this.pluginContentDeploy(fileData, action.getSiteID(), model.getModule(), model.getName());
                        executed = true;
                    }
                    catch (Throwable ex)
                    {
                        logger.warn("Plugin content deploy fail: {}", ex);
                        model.setModified(0L);
                        pluginBO.update(model.getUuid(), model);
                    }
                }
            }
        }
        // executed is true once any archive deployed, so one deploy message covers all files in
        // the request.
        if (executed)
        {
            logger.debug("Update module content...");
            // The message names the site and module with an empty plugin name.
            PluginDeployMessage message = new PluginDeployMessage(action.getSiteID(), module, "");
            // Cleared before both broadcasts so the local broadcast call passes false to the
            // cache.
            injectAction = false;
            MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("pluginthemecreate", PluginThemeCreateDataservice.class, message));
            broadcast(message);
            if (action.getPageData() != null)
            {
                // Only requests with page data ask the client to refresh.
                action.setRefreshAction(true);
            }
        }
        logger.debug("System is clean..");
        // The response is the module record, not the plugin records.
        return new ObjectWebDataservice(moduleData);
    }
    
    @Override
    public void broadcast(Object message) {
        if (message instanceof PluginDeployMessage)
        {
            PluginDeployMessage msgDeploy = (PluginDeployMessage) message;
            if (msgDeploy != null)
            {
                try
                {
                    // A deploy error is only logged, so the cache flag below is still set.
                    this.pluginContentDeploy(msgDeploy.getSiteID(), msgDeploy.getModule(), msgDeploy.getName());
                }
                catch (Throwable ex)
                {
                    logger.warn("Plugin content deploy fail: {}", ex);
                }
                WebContext.INSTANCE.cache().setInjectAction(injectAction);
            }
        }
    }
    
    @Override
    public void init() {
        // The plugin section maps each module name to a value the configuration loader tokenizes;
        // each token gives a file name in element 0 and a download location in element 1.
        Ini.Section section = ConfigureLoader.INSTANCE.ini().getSection("plugin");
        logger.debug("Load plugin section {}", section);
        if (section != null)
        {
            // Configured files are kept under the system path in module/<web context>.
            String parentPath = FileUtil.pathBuilder(SystemUtil.getSystemPath(), new String[] {"module", WebContext.INSTANCE.cache().getWebContext()});
            for (String key : section.keySet())
            {
                String movementList = section.get(key).trim();
                logger.debug("Check file {} of module : {}", movementList, key);
                List<String[]> fileList = ConfigureLoader.INSTANCE.tokenizeEx(movementList);
                for (String[] item : fileList)
                {
                    String urlDocument = item[1];
                    File fileData = new File(parentPath, item[0]);
                    // marketFileDownload runs first, and a file is deployed only if it then exists
                    // and is not empty.
                    this.marketFileDownload(fileData, urlDocument, parentPath);
                    logger.debug("Deploy file: {}", fileData.getAbsolutePath());
                    if (fileData.exists() && fileData.length() > 0)
                    {
                        FileUploadAction action =  new FileUploadAction();
                        // The action built here carries the file as an upload under the configured
                        // file name and the module as a request parameter, so service handles it
                        // like a normal upload.
                        action.fileBuilder(fileData, "plugin", item[0], MimeTypeUtil.getMimeTypeByExtention("zip"));
                        action.getRequestParams().put("module", key);
                        try {
                            Map<String, Object> dataEncoding = action.getRequestParams();
                            this.service(action, dataEncoding);
                        } catch (Throwable ex) {
                            // A failure for one file is logged, and the remaining files and
                            // modules still run.
                            logger.warn("File {} deploy fail. {}", item[0], ex);
                        }
                    }
                }
            }
        }
    }
}
