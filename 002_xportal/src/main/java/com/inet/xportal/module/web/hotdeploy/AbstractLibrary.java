package com.inet.xportal.module.web.hotdeploy;

import com.inet.xportal.module.web.bo.CloudMngmFileBO;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.jboss.shrinkwrap.api.spec.WebArchive;

/**
 * @category Abstract File save BO
 */
public abstract class AbstractLibrary extends MagicContentBO<LibraryModel> implements BeanInitiateInvoke {

	/**
	 * Storage for the JAR bytes. Every add, update or remove of a library record also writes or
	 * deletes its binary here.
	 */
	protected abstract CloudMngmFileBO getBinaryBO();

	public AbstractLibrary(MagicContentBF magicContentBF) {
		// Library records live in this collection, keyed in practice by "name" (indexed in init).
		super(magicContentBF, "cloudms-application-library");
	}

	/**
	 * Application Library has been loaded by Name
	 * 
	 * @param name
	 *            Library name pattern : test-1.0.jar
	 * @return LibraryModel
	 * @throws WebOSBOException
	 */

	public LibraryModel loadByName(String name) throws WebOSBOException {
		// Exact match on the file name, e.g. "test-1.0.jar". This lookup is what makes add an
		// insert-or-replace by name.
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("name").equal(name);
		return load(query);
	}

	/**
	 * Each string id is converted with BaseDBStore.getId before the "_id in" query. A null list
	 * fails in the loop.
	 */
	public SearchDTO<LibraryModel> query(List<String> ids) throws WebOSBOException {
		List<ObjectId> list = new ArrayList<ObjectId>();
		for (String uuid : ids) {
			list.add(BaseDBStore.getId(uuid));
		}
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(list);
		return query(query);
	}

	/**
	 * Save Library with JAR contents in File
	 * 
	 * @param model
	 *            library Model
	 * @param mimeType
	 *            from HTTP multi-form data
	 * @param file
	 *            library contents
	 * @return LibraryModel with binary stored ID from File storage.
	 * @throws WebOSBOException
	 */

	public LibraryModel add(LibraryModel model, String mimeType, File file) throws WebOSBOException {
		// Same name means same library. The stored record keeps its uuid and gets the new binary.
		// The passed model is then not saved, and the stored record is returned instead.
		LibraryModel load = loadByName(model.getName());
		if (load == null) {
			// The binary is stored first so that the contentID is part of the record on insert.
			fileContentSave(model, mimeType, file);
			model.setUuid(super.add(model));
			return model;
		} else {
			return update(load, mimeType, file);
		}
	}

	public void fileContentSave(LibraryModel model, String mimeType, File file) {
		FileInfoModel fileInfo = getBinaryBO().getFileModel(file, mimeType, model.getName());
		fileInfo.setFolder("CLOUD-LIB");
		String contentID = getBinaryBO().add(file, fileInfo);
		model.setContentID(contentID);
	}

	/**
	 * Update Library Model by ID
	 * 
	 * @param id
	 *            library document ID
	 * @param mimeType
	 *            from HTTP multi-form data
	 * @param file
	 *            library contents
	 * @return LibraryModel
	 * @throws WebOSBOException
	 */

	public LibraryModel update(String id, String mimeType, File file) throws WebOSBOException {
		// If no record has this id, nothing is stored and null is returned.
		return update(load(id), mimeType, file);
	}

	/**
	 * Update Library with contents.
	 * 
	 * @param model
	 *            library Model
	 * @param mimeType
	 *            from HTTP multi-form data
	 * @param file
	 *            library contents
	 * @return LibraryModel
	 * @throws WebOSBOException
	 */
	public LibraryModel update(LibraryModel model, String mimeType, File file) throws WebOSBOException {
		if (model != null) {
			// The previous binary is deleted before the new one is saved, so a record points to
			// exactly one stored file.
			if (StringUtils.hasLength(model.getContentID())) {
				getBinaryBO().remove(model.getContentID());
			}
			fileContentSave(model, mimeType, file);
			super.update(model.getUuid(), model);
		}
		return model;
	}

	/**
	 * Loading Jar File contents
	 * 
	 * @param model
	 *            application Library 
	 *            
	 * @param file
	 *            FileType will be created by system.
	 * @return FileDTO
	 * @throws WebOSBOException
	 */

	public FileDTO loadAsset(LibraryModel model, File file) throws WebOSBOException {
		if (model != null) {
			return loadAsset(model.getContentID(), file);
		}
		return null;
	}

	/**
	 * Load Library content by content ID
	 * 
	 * @param contentID
	 * @param file
	 * @return FileDTO
	 * @throws WebOSBOException
	 * */
	public FileDTO loadAsset(String contentID, File file) throws WebOSBOException {
		// A null or empty contentID returns null without touching storage.
		if (StringUtils.hasLength(contentID)) {
			return getBinaryBO().getLast(contentID, file);
		}
		return null;
	}

	/**
	 * Remove Library by ID, also binary content also remove from repository
	 * 
	 * @param modelID
	 * @return LibraryModel
	 * @throws WebOSBOException
	 */
	public LibraryModel removeByID(String modelID) throws WebOSBOException {
		LibraryModel existModel = load(modelID);
		if (existModel != null) {
			remove(existModel);
		}
		return existModel;
	}

	protected void remove(LibraryModel existModel) throws WebOSBOException {
		if (existModel != null) {
			// The binary goes first, then the record itself.
			if (StringUtils.hasLength(existModel.getContentID())) {
				getBinaryBO().remove(existModel.getContentID());
			}
			super.remove(existModel.getUuid());
		}
	}

	/**
	 * Remove all collection of Library by Query
	 * 
	 * @param query
	 * @throws WebOSBOException
	 */
	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		// The matching records are read before deletion because their contentIDs are needed to
		// delete the binaries.
		SearchDTO<LibraryModel> searchDTO = query(query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (LibraryModel moduleAsset : searchDTO.getItems()) {
				if (StringUtils.hasLength(moduleAsset.getContentID())) {
					getBinaryBO().remove(moduleAsset.getContentID());
				}
			}
			super.remove(query);
		}
	}

	public void webJars(WebArchive war, CloudApplication application) {
		if (!CollectionUtils.isEmpty(application.getLibs())) {
			SearchDTO<LibraryModel> modules = query(application.getLibs());
			if (modules != null && modules.getTotal() > 0) {

				for (LibraryModel dependencyElement : modules.getItems()) {

					try {
						// The binary is fetched into the system temp path under its contentID and
						// added to the WAR as WEB-INF/lib/<name>. A failure on one library is
						// logged and skips only that library.
						File file = new File(WebContext.INSTANCE.tmpSystemPath(), dependencyElement.getContentID());
						if (loadAsset(dependencyElement.getContentID(), file) != null) {
							// Missing or zero-length downloads are not added to the archive.
							if (file.exists() && file.length() > 0) {
								ResourceArchive.WebInfBuilder(war, "lib/" + dependencyElement.getName(), file);
							}
						}
					} catch (Throwable e) {
						logger.warn("Library {} was not added to the archive", dependencyElement.getName(), e);
					}
				}
			}
		}
	}

	@Override
	protected Class<LibraryModel> getClassConvetor() {
		return LibraryModel.class;
	}

	@Override
	public void init() {
		ensureIndex("name");
	}
}
