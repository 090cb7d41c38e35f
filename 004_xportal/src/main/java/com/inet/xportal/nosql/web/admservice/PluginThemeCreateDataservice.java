/*
 * Deploys zipped plugin or theme packages for a named module. service checks the module parameter,
 * the uploaded files and the module record. For each .zip upload it compares the stored plugin's
 * modified time with the file's lastModified: equal times skip the file, and different times
 * remove the old data and content first while keeping the uuid. It then reads an optional JSON
 * profile from the archive, saves the record and deploys the content. If any deploy succeeds, a
 * PluginDeployMessage goes to the cluster and to the local broadcast, which redeploys each listed
 * plugin by site, module and name. init feeds files listed in the "plugin" configuration section
 * through service at startup.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.ModuleBO;
import com.inet.xportal.nosql.web.bo.PluginThemeBO;
import com.inet.xportal.nosql.web.data.PluginDeployMessage;
import com.inet.xportal.nosql.web.data.PluginRemoveMessage;
import com.inet.xportal.nosql.web.dataservice.PluginThemeAbstraction;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.config.Ini;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a plugin deployer web data-service class. It is used to deploy
 * plugin/theme files of a module.
 * <p>Class name: PluginThemeCreateDataservice</p>
 * <p>Description: Plugin service</p>
 */
@Named("pluginthemecreate")
@XPortalDataService(roles = { "$firm_admin" }, systemLog = true, description = "Plugin service")
@XPortalPageRequest(action = "com.inet.xportal.web.action.FileUploadAction", uri = "system/plugin/create", transaction = true, result = "json-xstream")
public class PluginThemeCreateDataservice extends PluginThemeAbstraction implements BroadcastInvoke, BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory.getLogger(PluginThemeCreateDataservice.class);
    
    @Inject
    private PluginThemeBO pluginBO;

    @Inject
    private ModuleBO moduleBO;
    
    @SuppressWarnings("unchecked")
	@Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
        // Set only after a content deploy succeeds. It decides whether the deploy message is sent
        // at the end.
        boolean WebContentChanged = false;

        String moduleName = XParamUtils.getString("module", parameters);
        if (!StringUtils.hasLength(moduleName)) {
        	// With no page data the call ends quietly with null, and no violation is recorded. The
        	// file and module checks below follow the same pattern.
        	if (action.getPageData() == null) {
        		return null;
        	}
            logger.error("Module is required");
            action.getViolation().add(new ViolationDTO("MODULE", "MODULE", 1, "MODULE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }

        // Check uploaded files
        FileUploadAction uploadAction = (FileUploadAction)action;
        if (CollectionUtils.isEmpty(uploadAction.getFileUpload())) {
            if (action.getPageData() == null) {
        		return null;
        	}
        	logger.error("File is required");
        	action.getViolation().add(new ViolationDTO("PLUGIN_FILE", "PLUGIN_FILE", 1, "PLUGIN_FILE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        
        // Get module site
        ModuleDataModel module = moduleBO.loadByName(moduleName);
        if (module == null) {
        	if (action.getPageData() == null) {
        		return null;
        	}
        	logger.error("Module {} is not found", moduleName);
        	action.getViolation().add(new ViolationDTO("MODULE", "MODULE", 1, "MODULE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }

        // Collects the names of plugins whose content deployed successfully in this call. The list
        // is sent to the cluster afterwards.
        List<String> plugins = new ArrayList<String>();
        for (int i = 0; i < uploadAction.getFileUpload().size(); i++) {
	        // Get uploaded file
        	File file = uploadAction.getFileUpload().get(i);
        
	        // Check uploaded file name
	        String fileName = uploadAction.getFileName(i);
	        // Null files and names not ending in ".zip" are skipped without any violation or
	        // error.
	        if (file == null || !fileName.endsWith(".zip")) {
	            continue;
	        }
	        // Strips the ".zip" suffix, so "blog.zip" becomes plugin name "blog". That name is
	        // used for the lookup and for storage.
	        fileName = fileName.substring(0, fileName.length() - 4);
	        // Stays empty for a new plugin, so the record is added below. When an existing package
	        // is replaced, it holds the old uuid.
	        String uuid = "";
	        
	        PluginThemeModel plugin = pluginBO.loadByName(moduleName, fileName);
	        if (plugin != null) {
	            // An equal timestamp means this package was already deployed, so plugin is set to
	            // null and the rest of the loop body is skipped. A failed deploy resets the stored
	            // time to 0 so that this check no longer matches.
	            if (plugin.getModified() == file.lastModified()) {
	            	plugin = null;
	            }
	            else {
	        		// Delete profile 
	            	uuid = plugin.getUuid();
	            	// Old data is removed first. The returned message cleans content locally and
	            	// is sent to the cluster under the delete service's name, so other nodes run
	            	// PluginThemeDeleteDataservice.broadcast.
	            	PluginRemoveMessage message = pluginDataRemove(plugin, action, parameters);
	            	
	            	// Clean local content
	            	pluginContentRemove(message);
	                // Clean site content
	                MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage("pluginthemedelete", PluginThemeDeleteDataservice.class, message));
	            }
	        }
	        else {
	        	// Without a stored plugin, a blank model is used, and a record is added below.
	        	plugin = new PluginThemeModel();
	        }
	        
        	if (plugin != null) {
	            // Read profile
	            try {
	            	// Searches every archive entry for the profile file. An empty result leaves
	            	// the current model unchanged.
	            	String profileFile = pluginProfile(fileName, ResourceArchive.resourceList(file, "/**"));
	            	if (StringUtils.hasLength(profileFile)) {
		            	// Read plugin configure 
	            		StringWriter writer = new StringWriter();
		    	        logger.debug("Read application {} of file : {}", profileFile, file);
		                ResourceArchive.resourceReader(writer, file, profileFile);
		                if (writer != null) {
		                	logger.debug("Profile content is : {}", writer.toString());
		                	// The parsed profile replaces the whole model object. The module,
		                	// name, modified time and uuid set below then override whatever the
		                	// profile contained.
		                	plugin = JSONUtils.toObject(writer.toString(), PluginThemeModel.class);
		                }
			    	    // Close writer
			            IOUtils.closeQuietly(writer);
	            	}
                }
                catch(Throwable th) {
                	// A failed profile read is only logged. The current model is still saved and
                	// deployed.
                	logger.warn("Read plugin profile fail: {}", th);
                }
	            
	            // combine vaues
	            plugin.setModule(moduleName);
	            plugin.setName(fileName);
	            plugin.setModified(file.lastModified());
	            plugin.setUuid(uuid);
	            
	        	// A non-empty uuid means the existing record is updated. Otherwise add returns the
	        	// new uuid, which is stored on the model.
	        	if (StringUtils.hasLength(plugin.getUuid())) {
	                pluginBO.update(plugin.getUuid(), plugin);
	            }
	            else {
	                plugin.setUuid(pluginBO.add(plugin));
	            }
	        	
	            // A failed deploy is logged and the stored modified time cleared, so a later run
	            // deploys the file again. The plugin is left out of the cluster deploy list.
	            try {
	            	// Content is unpacked from the uploaded file under the site, module and plugin
	            	// name.
	            	pluginContentDeploy(file, action.getSiteID(), plugin.getModule(), plugin.getName());
	            	WebContentChanged = true;
	            	plugins.add(plugin.getName());
	            }
	            catch(Throwable th) {
	            	logger.warn("Plugin content deploy fail: {}", th);
	            	plugin.setModified(0L);
	            	pluginBO.update(plugin.getUuid(), plugin);
	            }
        	}
        }
        
        if (WebContentChanged) {
        	logger.debug("Update module content...");
	        PluginDeployMessage adminMessage = new PluginDeployMessage(action.getSiteID(), moduleName, plugins);
	    	// Remote nodes receive only names, not files, and redeploy through broadcast. The
	    	// local broadcast call then runs the same per-name deploy on this node.
	    	MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(PluginThemeCreateDataservice.class, adminMessage));
	    	broadcast(adminMessage);
        }
        logger.debug("System is clean..");
        
        // The response is the module record, not the deployed plugins.
        return new ObjectWebDataservice(module);
   }
    
	@Override
	protected JSONObject systemLogBuilder(Object response) {
	    // A non-null response, here the module, is logged as its JSON form. Otherwise the parent
	    // builder is used.
	    return response != null ? JSONObject.fromObject(response) : super.systemLogBuilder(response);
	}

    @Override
	public void broadcast(Object message) {

		if (message instanceof PluginDeployMessage) {
	        	
        	PluginDeployMessage deployMessage = (PluginDeployMessage)message;
        	// A missing or empty plugin list does nothing. Each plugin's failure is logged and the
        	// loop goes on to the next one.
        	if (deployMessage != null && !CollectionUtils.isEmpty(deployMessage.getPlugins())) {
	        	for (String plugin : deployMessage.getPlugins()) {
	            	try {
	            		pluginContentDeploy(deployMessage.getSiteID(), deployMessage.getModule(), plugin);
	            	}
	                catch(Throwable th) {
	                	logger.warn("Plugin content deploy fail: {}", th);
	                }
	        	}
        	}
        }
	}
	
	/**
	 * Find and deploy plugin configured in main configure file
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void init() {
		// Reads the "plugin" section of the main configuration, where each key is a module name.
		// Without the section nothing is deployed.
		Ini.Section s = (ConfigureLoader.INSTANCE.ini()).getSection("plugin");
		logger.debug("Load plugin section {}", s);
		if (s != null) {
			// Packages are kept under the system path, in module/<current web context>.
			String dir = FileUtil.pathBuilder(SystemUtil.getSystemPath(), new String[] { "module", WebContext.INSTANCE.cache().getWebContext() });
			for (String module : (Set<String>) (Set) s.keySet()) {
				String files = s.get(module).trim();
				logger.debug("Check file {} of module : {}", files, module);
				// Each token pair gives the file name inside dir as [0] and its URL as [1].
				for (String[] file : (List<String[]>) (List) ConfigureLoader.INSTANCE.tokenizeEx(files)) {
					String url = file[1];
					File packaged = new File(dir, file[0]);
					// marketFileDownload is called with the URL before the file is checked.
					marketFileDownload(packaged, url, dir);
			        logger.debug("Deploy file: {}", packaged.getAbsolutePath());
			        // Only an existing, non-empty file is deployed. A missing or empty file is
			        // skipped without a log entry.
			        if (packaged.exists() && packaged.length() > 0) {
			        	FileUploadAction action = new FileUploadAction();
			        	// Wraps the package as a synthetic upload. service then keeps it only if
			        	// file[0] ends in ".zip".
			        	action.fileBuilder(packaged, "plugin", file[0], MimeTypeUtil.getMimeTypeByExtention("zip"));
						// service reads the module from these request parameters, so the key must
						// be "module".
						action.getRequestParams().put("module", module);
						try {
							service(action, action.getRequestParams());
						} 
						catch (Throwable th) {
							// A failure is logged and the loop continues with the next configured
							// file.
							logger.warn("File {} deploy fail. {}", file[0], th);
						}
			        }
				}
			}
		}
	}
}
