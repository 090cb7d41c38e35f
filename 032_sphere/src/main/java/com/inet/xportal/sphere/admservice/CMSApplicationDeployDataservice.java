/*
 * Repackages the running web application's war with the modules of changed CMS applications and
 * redeploys it. service first asks appBO whether anything changed, then gets the war's path from
 * the JBoss management interface. It copies the war to a working file under module/ and opens that
 * copy as a ShrinkWrap archive. The first contentBuilder reads the old dependencies and strips the
 * descriptors and the jars of unpublished apps. The second contentBuilder adds the jars of
 * published apps and gathers queues and entities. The descriptors are then rebuilt, apps are
 * published, the archive is written back over the deployed war, and temporary files are removed.
 */
package com.inet.xportal.sphere.admservice;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.module.web.data.DependencyDTO;
import com.inet.xportal.module.web.management.ManagementCmmd;
import com.inet.xportal.module.web.hotdeploy.ModuleAsset;
import com.inet.xportal.module.web.util.CommonUtil;
import com.inet.xportal.module.web.util.DeployUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.bo.ModuleAssetBO;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.util.SystemUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMS Application service.
 *  
 *
 */
@Named("cmsapplicationdeploy")
@XPortalDataService(roles={"$firm_admin"}, description = "CMS Application service")
@XPortalPageRequest(uri = "cms/application/deploy", transaction=true, result = "json-xstream")
public class CMSApplicationDeployDataservice extends DataServiceMarker
{
	private static final Logger logger = LoggerFactory.getLogger(CMSApplicationDeployDataservice.class);

	// Holds the changed-application state; it is queried by both contentBuilder methods and
	// published after repackaging.
	@Inject
	private CMSApplicationBO appBO;

	// Supplies the JBoss management username and stored password.
	@Inject
	private CloudServiceConfigBO cloudCfgBO;
	
	// Loads the module asset records of an application and their jar content.
	@Inject
	private ModuleAssetBO assetBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
	{
		// When no application is marked modified, all war work is skipped and the call still
		// returns SUCCESS.
		if(!appBO.modified())
		{
			logger.debug("Nothing is changed!");
			return new ObjectWebDataservice("SUCCESS");
		}
		
		// Check configuration.
		String[] jbossMngm = this.getJbossMngm();
		
		// The deployed war is looked up by the web context name plus ".war", e.g. context "portal"
		// gives "portal.war".
		String warName = WebContext.INSTANCE.cache().getWebContext() + ".war";
		
		ManagementCmmd ws = new ManagementCmmd();

		// Maps deployed war names to their paths relative to the system path; the credentials are
		// the [username, password] pair from getJbossMngm.
		Map<String, String> deployPath = ws.deployPath(jbossMngm[0], jbossMngm[1]);
		
		// Without an entry for this war there is no file to rebuild, so the request fails with
		// WARFILE_MISSED.
		if(!deployPath.containsKey(warName))
		{
			logger.error("The war name is not detected.");
			action.getViolation().add(new ViolationDTO("WARFILE", "WARFILE", 1, "WARFILE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		String pathName = deployPath.get(warName);
		
		String folderPath = FileUtil.pathBuilder(SystemUtil.getSystemPath(), pathName);

		// The working copy lives under module/<warName> in the system path, so the deployed war is
		// not touched until the export step.
		String newFolderPath = FileUtil.pathBuilder(SystemUtil.getSystemPath(), "module", warName);

		List<DependencyDTO> dependency = new ArrayList<DependencyDTO>();

		File sourceFile = new File(folderPath);
		File destFile = new File(newFolderPath);

		try
		{
			// Any copy error, not only IOException, becomes a WARFILE_FAIL violation.
			this.copy(sourceFile, destFile);
		}
		catch (Throwable e1)
		{
			logger.error("Fail to copy war content. {}", e1);
			action.getViolation().add(new ViolationDTO("WARFILE", "WARFILE", 1, "WARFILE_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
		
		// All archive edits below go to the working copy; sourceFile is rewritten only at export.
		WebArchive war = ShrinkWrap.createFromZipFile(WebArchive.class, destFile);

		// Queue entries filled by the second contentBuilder and turned into ejb-jar.xml.
		Map<String, String> queues = new HashMap<String, String>();

		// Load deployment descriptor of war as dependency.
		this.contentBuilder(sourceFile, war, dependency, action);

		// Maps a persistence unit name to its entity class names; it is later written out as
		// persistence.xml.
		Map<String, List<String>> entities = new HashMap<String, List<String>>();
		// Returns the downloaded asset jars so they can be deleted after export.
		List<File> assets = this.contentBuilder(war, dependency, queues, entities, action);

		// The first contentBuilder stripped all three descriptors, so each one is rebuilt only
		// when its collected data is non-empty; with empty data the war ships without that
		// descriptor.
		if (!CollectionUtils.isEmpty(dependency))
		{
			try
			{
				logger.debug("Build content of jboss-deployment-structure.xml file.");

				// The list now holds the old dependencies read from the war, merged with those of
				// the published apps.
				String xml = DeployUtils.dependencyBuilder(dependency, null);

				if (StringUtils.hasLength(xml))
				{
					logger.debug("The content {}", xml);
					ResourceArchive.WebInfBuilder(war, "jboss-deployment-structure.xml", xml.getBytes());
				}
			}
			catch (Throwable e)
			{
				// A builder failure only drops this descriptor; the deployment goes on.
				logger.warn("File jboss-deployment-structure.template is not found. {}", e);
			}
		}

		if (!CollectionUtils.isEmpty(queues))
		{
			try
			{
				logger.debug("Build content of ejb-jar.xml file.");

				String xml = DeployUtils.EjbJarBuilder(WebContext.INSTANCE.cache().getWebContext(), queues);

				if (StringUtils.hasLength(xml))
				{
					logger.debug("The content {}", xml);
					ResourceArchive.WebInfBuilder(war, "ejb-jar.xml", xml.getBytes());
				}
			}
			catch (Throwable e)
			{
				logger.warn("File jboss-deployment-structure.template is not found. {}", e);
			}
		}

		if (!CollectionUtils.isEmpty(entities))
		{
			try
			{
				logger.debug("Build content of persistence.xml file.");

				String xml = DeployUtils.persistenceBuilder(WebContext.INSTANCE.cache().getWebContext(), entities);

				if (StringUtils.hasLength(xml))
				{
					logger.debug("The content {}", xml);
					// persistence.xml is placed as a web resource under META-INF, while the other
					// two descriptors go under WEB-INF.
					ResourceArchive.WebResourceBuilder(war, "META-INF/persistence.xml", xml.getBytes());
				}
			}
			catch (Throwable e)
			{
				logger.warn("File jboss-deployment-structure.template is not found. {}", e);
			}
		}
		
		// Publishing runs before the export, so an export failure below raises WebOSBOException
		// after this call has run.
		appBO.publish(action.getSiteID());
		
		// Deploy the war file to server.
		try
		{
			// Overwrites the deployed war in place with the rebuilt archive.
			ResourceArchive.exportTo(war, sourceFile);
		}
		catch (Throwable e1)
		{
			logger.error("Fail to copy war content. {}", e1);
			action.getViolation().add(new ViolationDTO("WARFILE", "WARFILE", 1, "WARFILE_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
		
		// Delete unused files.
		destFile.delete();
		
		// Removes the asset jars that were downloaded into the upload directory.
		for(File file : assets)
		{
			file.delete();
		}
		
		// Deploy war file to server if is deployed as filesystem method.
		if(!pathName.startsWith("deployments/"))
		{
			// Only wars whose path is outside deployments/ are started through the management
			// interface; e.g. "deployments/portal.war" skips this call.
			ws.start(warName, jbossMngm[0], jbossMngm[1]);
		}
		
		return new ObjectWebDataservice("SUCCESS");
	}
	
	// Adds the module jars of each application whose changed status is PUBLISHED. It merges their
	// dependencies, queues and entities into the caller's collections and returns the downloaded
	// files.
	private List<File> contentBuilder(WebArchive archive, List<DependencyDTO> dependency, Map<String, String> queues, Map<String, List<String>> entities, AbstractBaseAction action) throws WebOSBOException
	{
		List<File> files = new ArrayList<File>();
		
		SearchDTO result = appBO.queryByChanged();
		
		if(result != null && result.getTotal() > 0)
		{
			// Holds the asset names already packaged; the first app that supplies a name wins, and
			// later assets with that name are skipped.
			List<String> builded = new ArrayList<String>();
			
			for(CMSApplication app : (List<CMSApplication>) result.getItems())
			{
				// Only PUBLISHED changes add jars here; the jars of other changed apps were
				// removed by the other contentBuilder.
				if(!StatusType.PUBLISHED.name().equalsIgnoreCase(app.getChanged()))
				{
					continue;
				}
				
				if (!CollectionUtils.isEmpty(app.getDependencies()))
				{
					for (DependencyDTO dep : app.getDependencies())
					{
						// Dependencies are matched by equals. An equal entry keeps its place and
						// only takes the newer service when that service is non-empty.
						if (!dependency.contains(dep))
						{
							dependency.add(dep);
						}
						else if(StringUtils.hasLength(dep.getService()))
						{
							int index = dependency.indexOf(dep);
							dependency.get(index).setService(dep.getService());
						}
					}
				}
				
				// Assets are looked up by the application's UUID.
				SearchDTO apps = assetBO.query(app.getUuid());
				
				if(apps != null && apps.getTotal() > 0)
				{
					for(ModuleAsset asset : (List<ModuleAsset>) apps.getItems())
					{
						if(builded.contains(asset.getName()))
						{
							continue;
						}
						
						File newFile = new File(action.getUploadSaveDir(), asset.getName());
						
						logger.debug("Add module {} to warfile.", asset.getName());
						
						try
						{
							// A null load result, or a missing or zero-length file, skips the
							// asset without marking it as built, so another app's asset of the
							// same name can still be tried.
							if(assetBO.loadAssetByContentID(asset.getContentID(), newFile) == null || !newFile.exists() || newFile.length() == 0)
							{
								continue;
							}
							
							files.add(newFile);
							
							// Removes any earlier jar of the same name before the new one is
							// added.
							ResourceArchive.WebAssetRemove(archive, "WEB-INF/lib/" + asset.getName());
							ResourceArchive.WebInfBuilder(archive, "lib/" + asset.getName(), newFile);
							
							logger.debug("Load entities in {} unitName.", unitName(asset));
							
							if (!CollectionUtils.isEmpty(asset.getEntity()))
							{
								// Entities are grouped by unitName; e.g. two assets in unit "crm"
								// end up in one list under "crm".
								if(entities.containsKey(unitName(asset)))
								{
									List<String> entity = entities.get(unitName(asset));
									entity.addAll(asset.getEntity());
									entities.put(unitName(asset), entity);
								}
								else
								{
									entities.put(unitName(asset), asset.getEntity());
								}
							}

							if (!CollectionUtils.isEmpty(asset.getQueues()))
							{
								// A later asset overwrites an earlier queue entry that has the
								// same key.
								queues.putAll(asset.getQueues());
							}
							
							builded.add(asset.getName());
						}
						catch(Throwable e)
						{
							// A failing asset is logged and left out of builded, and the loop goes
							// on with the next asset.
							logger.warn("Module {} is fail packaged.: {}", asset.getName(), e);
						}
					}
				}
			}
		}
		
		return files;
	}

	/**
	 * load old dependencies.
	 * @param warFile
	 * @param archive
	 * @param dependency
	 * @param action
	 */
	private void contentBuilder(File warFile, WebArchive archive, List<DependencyDTO> dependency, AbstractBaseAction action) throws WebOSBOException
	{
		try
		{
			logger.debug("Read jboss-deployment-structure.xml content from war file");

			StringWriter writer = new StringWriter();
			// Reads the existing descriptor from the archive so that its dependencies carry over
			// into the rebuilt one.
			ResourceArchive.resourceReader(writer, archive, "WEB-INF/jboss-deployment-structure.xml");

			String structure = writer.toString();
			
			logger.debug("Content: {}", structure);
			
			if (StringUtils.hasLength(structure))
			{
				// Parses the old descriptor into the shared dependency list before the second
				// contentBuilder adds to it.
				CommonUtil.deploymentParser(structure.getBytes(), dependency, logger);
			}

			logger.debug("Eliminating content from war file");

			// All three generated descriptors are removed so the caller can rebuild them from the
			// current data.
			ResourceArchive.WebAssetRemove(archive, "WEB-INF/jboss-deployment-structure.xml");
			ResourceArchive.WebAssetRemove(archive, "WEB-INF/ejb-jar.xml");
			ResourceArchive.WebAssetRemove(archive, "WEB-INF/classes/META-INF/persistence.xml");
			
			SearchDTO result = appBO.queryByChanged();
			
			if(result != null && result.getTotal() > 0)
			{
				for(CMSApplication app : (List<CMSApplication>) result.getItems())
				{
					// The filter is the reverse of the other contentBuilder: apps whose change is
					// not PUBLISHED have their module jars removed from WEB-INF/lib.
					if(StatusType.PUBLISHED.name().equalsIgnoreCase(app.getChanged()))
					{
						continue;
					}
					
					if(CollectionUtils.isEmpty(app.getModules()))
					{
						continue;
					}
					
					for(String module : app.getModules())
					{
						ResourceArchive.WebAssetRemove(archive, "WEB-INF/lib/" + module);
					}
				}
			}
		}
		catch (Throwable e2)
		{
			// Any failure while reading or stripping aborts the request with WARFILE_FAIL.
			logger.error("Read war content fail. {}", e2);
			action.getViolation().add(new ViolationDTO("WARFILE", "WARFILE", 1, "WARFILE_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}
	
	// Copies one file byte for byte. Both streams are closed quietly even when the copy throws,
	// and the IOException still reaches the caller.
	private void copy(File source, File target) throws IOException
	{
		FileInputStream in = null;
		FileOutputStream out = null;
		
		try
		{
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			
			IOUtils.copy(in, out);
		}
		finally
		{
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Get JBoss management service setting.
	 * @return
	 */
	private String[] getJbossMngm()
	{
		// Returns [username, password]. A non-empty password is decrypted with the configured
		// encryption key; if decryption throws, the stored value is returned as it is.
		String userName = cloudCfgBO.getJBossUsername();

		String passWord = cloudCfgBO.getJBossPassword();
		
		if(StringUtils.hasLength(passWord))
		{
			try
			{
				Object[] cip = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));

				// Decrypt the stored password with the configured key
				passWord = TrippleDesUtil.decrypt((Cipher) cip[0], (SecretKey) cip[1], passWord);
			}
			catch (Exception e)
			{
			}
		}
		
		return new String[] { userName, passWord };
	}

	// The persistence unit of a module: the first unit name read from its jar, else the default
	// unit "magiccloud" (as CommonUtil.getContextName names it).
	private static String unitName(ModuleAsset asset)
	{
		return CollectionUtils.isEmpty(asset.getUnitNames()) ? "magiccloud" : asset.getUnitNames().keySet().iterator().next();
	}
}
