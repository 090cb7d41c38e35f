/*
 * Handles a module upload: it takes the first uploaded file and, when its name ends in .jar,
 * strips META-INF/persistence.xml, scans the entries to fill the ModuleAsset, then stores it
 * through the subclass's AbstractModule. The scan collects entity classes, unit and NoSQL names,
 * roles, queues, email JNDI names and deployment dependencies. Subclasses supply the module BO,
 * may override precheck to reject a request before any file work, and build the response in the
 * abstract service, which is told whether a new document was inserted. Actions that are not file
 * uploads get a "FAIL" identity without reaching that method.
 */
package com.inet.xportal.module.web.hotdeploy;

import com.inet.xportal.module.web.util.CommonUtil;
import com.inet.xportal.util.ZipHelper;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.StringUUID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract Production Module Upload Class
 *
 */
public abstract class AbstractModuleCreate extends DataServiceMarker {

	protected static final Logger logger = LoggerFactory.getLogger(AbstractModuleCreate.class);

	protected abstract AbstractModule getModuleBO();

	/**
	 * Default does nothing; it runs before the file checks, so throwing here aborts the upload.
	 */
	protected void precheck(ModuleAsset model, AbstractBaseAction action, Map<String, Object> context)
			throws WebOSBOException {
	}

	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> context)
			throws WebOSBOException {

		// Stays false unless add inserted a new document; updates, non-jar files and failures all
		// leave it false.
		boolean insert = false;
		ModuleAsset model = action.getModel(ModuleAsset.class);
		precheck(model, action, context);

		logger.debug("File upload check...");
		if (action instanceof FileUploadAction) {

			FileUploadAction fileAction = (FileUploadAction) action;
			// An empty upload list records a MODULE_FILE violation and throws, so service is never
			// reached.
			if (CollectionUtils.isEmpty(fileAction.getFileUpload())) {
				logger.error("Module file is required.");
				action.getViolation().add(new ViolationDTO("MODULE_FILE", "MODULE_FILE", 1, "MODULE_FILE_MISSED"));
				throw new WebOSBOException("Bad request!");
			}

			FileUploadDTO responseModel = new FileUploadDTO();
			// Only the first uploaded file is used; any others are ignored.
			File file = fileAction.getFileUpload().get(0);
			String fileMimeType = fileAction.getFileType(0);
			String fileName = fileAction.getFileName(0);
			if (!StringUtils.hasLength(fileName)) {
				fileName = file.getName();
			}
			model.setName(fileName);
			model.setEntity(new ArrayList<String>());

			logger.debug("Is this {} a jar format?", fileName);
			// A non-jar file is neither parsed nor stored; service still runs with an empty
			// response and insert false.
			if (fileName.endsWith(".jar")) {
				JarInputStream jarInStream = null;
				InputStream streamIn = null;
				File tmp = new File(action.getUploadSaveDir(), StringUUID.uniqueToken() + ".tmp");

				try {
					logger.debug("File {} content data with type {}", fileName, fileMimeType);
					streamIn = new FileInputStream(file);

					// The whole JAR is read into memory and persistence.xml removed; these amended
					// bytes are both written to tmp for storage and scanned below.
					byte[] amendContent = ZipHelper.delete(IOUtils.toByteArray(streamIn), "META-INF/persistence.xml");
					try (FileOutputStream tmpOut = new FileOutputStream(tmp)) {
						IOUtils.write(amendContent, tmpOut);
					}

					logger.debug("Module parsing to get roles, entities and dependencies...");
					jarInStream = new JarInputStream(new ByteArrayInputStream(amendContent), false);
					JarEntry jar;
					while ((jar = jarInStream.getNextJarEntry()) != null) {
						String jarEntryName = jar.getName();
						logger.debug("Entity name {} ", jarEntryName);

						if (jarEntryName.endsWith(".class")) {
							byte[] readContent = ZipHelper.readContent(jarInStream, jar);
							// Entity NoSQL Check
							if (CommonUtil.entityEnabled(readContent)) {
								// An entity class skips the unit, role, queue and email checks.
								model.getEntity().add(CommonUtil.getClazz(jarEntryName));
								continue;
							}
							// Type Check
							String[] unitName = CommonUtil.getContextName(readContent);
							// A non-empty first element maps the unit name to the second;
							// otherwise a non-empty second element counts as a NoSQL name. Classes
							// with unit info skip the role, queue and email checks.
							if (unitName != null) {
								if (StringUtils.hasLength(unitName[0])) {
									model.getUnitNames().put(unitName[0], unitName[1]);
								} else if (StringUtils.hasLength(unitName[1])) {
									model.getNosqls().add(unitName[1]);
								}
							} else {
								// Role or JMS Check
								CommonUtil.roleEnabled(readContent, model.getRoles());
								String[] jmsQueue = CommonUtil.jmsQueueEnabled(readContent);
								if (jmsQueue != null && jmsQueue.length == 2) {
									// The queue map is created on first use because the model may
									// arrive without one.
									if (model.getQueues() == null) {
										model.setQueues(new HashMap<String, String>());
									}
									model.getQueues().put(jmsQueue[0], jmsQueue[1]);
								}

								// Email check
								String emailJNDI = CommonUtil.emailJNDI(readContent);
								if (StringUtils.hasLength(emailJNDI)) {
									model.getEmails().add(emailJNDI);
								}
							}
						} else if (jarEntryName.endsWith("jboss-deployment-structure.xml")) {
							byte[] readContent = ZipHelper.readContent(jarInStream, jar);
							CommonUtil.deploymentParser(readContent, model.getDependencies(), logger);
						}
					}

					// tmp holds the amended JAR; add inserts or updates by the name set above.
					insert = getModuleBO().add(model, fileMimeType, tmp);
					logger.debug("File has been saved {}", model.getUuid());

					// The reported size is that of the amended bytes, not of the original upload.
					responseModel.setFilesize(amendContent.length);
					responseModel.setName(fileName);
					responseModel.setMimetype(fileMimeType);
					responseModel.setUuid(model.getUuid());
				} catch (Exception e) {
					// Any failure is logged as an error with its cause. The subclass service is
					// still called with insert=false.
					logger.error("Module upload {} could not be parsed or stored", fileName, e);
				} finally {
					if (jarInStream != null) {
						try {
							jarInStream.closeEntry();
							jarInStream.close();
						} catch (Exception e2) {
						}
					}
					if (streamIn != null) {
						try {
							streamIn.close();
						} catch (Exception e2) {
						}
					}
					// tmp is deleted on success and failure alike, after add has stored its
					// content.
					if (tmp.exists()) {
						tmp.delete();
					}
				}
			}
			// Reached for both jar and non-jar uploads, including after a caught failure.
			return service(model, responseModel, insert, fileAction, context);
		} else {
			return new ObjectWebDataservice(new IdentityDTO("FAIL"));
		}
	}

	protected abstract WebDataService service(ModuleAsset model, FileUploadDTO fileResponse, boolean insert,
			FileUploadAction fileAction, Map<String, Object> context) throws WebOSBOException;
}
