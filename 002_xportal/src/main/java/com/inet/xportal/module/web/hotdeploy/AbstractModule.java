/*
 * Stores uploaded module JARs as documents in the "cloudms-module-asset" collection, while the JAR
 * bytes live in the subclass's binary store and are linked by contentID. Adding looks a module up
 * by name, so a second upload with the same name replaces the stored binary and the descriptive
 * lists of the existing document instead of inserting another one. Removal deletes the binary
 * before the document. Query helpers gather unit names, queues, NoSQL names, entities, roles,
 * emails and dependencies across a set of module ids. webJars fetches each module's binary into
 * the temp path and packs it into a WAR under WEB-INF/lib.
 */
package com.inet.xportal.module.web.hotdeploy;

import com.inet.xportal.module.web.data.DependencyDTO;
import com.inet.xportal.module.web.model.CloudApplication;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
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
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.jboss.shrinkwrap.api.spec.WebArchive;

public abstract class AbstractModule extends MagicContentBO<ModuleAsset> implements BeanInitiateInvoke {

	/**
	 * Tells the converter that the "dependencies" field holds DependencyDTO objects, so stored
	 * sub-documents come back typed; returned by childrenConvertMap.
	 */
	private static final Map<String, Class<?>> CHILDREN_MAP = new HashMap<String, Class<?>>();
	static {
		CHILDREN_MAP.put("dependencies", DependencyDTO.class);
	}

	/**
	 * Binary store for the JAR contents; every save, load and remove of module content in this
	 * class goes through it.
	 */
	protected abstract AbstractBaseFileBO<FileInfoModel> getBinaryBO();

	protected AbstractModule(MagicContentBF magicContentBF) {
		super(magicContentBF, "cloudms-module-asset");
	}

	/**
	 * Add Module Model, If Module has Asset already, update asset and return FALSE,
	 * otherwise insert it and return TRUE
	 * 
	 * @param model
	 * @param mimeType
	 * @param file
	 * @return Boolean True/False
	 * @throws WebOSBOException
	 */

	public boolean add(ModuleAsset model, String mimeType, File file) throws WebOSBOException {
		// The module name is the key that decides insert versus update, so two uploads with the
		// same file name share one document.
		ModuleAsset load = loadByName(model.getName());
		if (load == null) {
			// The binary is stored first so the contentID is already on the model when the
			// document is inserted.
			fileContentSave(model, mimeType, file);
			model.setUuid(super.add(model));
			return true;
		} else {
			// Only these descriptive fields are copied onto the stored document; its uuid and name
			// are kept.
			load.setDependencies(model.getDependencies());
			load.setEntity(model.getEntity());
			load.setNosqls(model.getNosqls());
			load.setQueues(model.getQueues());
			load.setRoles(model.getRoles());
			load.setUnitNames(model.getUnitNames());
			load.setEmails(model.getEmails());
			// The new contentID is written onto load, not model; model only receives the stored
			// uuid, so the caller can report the id on either branch.
			update(load, mimeType, file);
			model.setUuid(load.getUuid());
			return false;
		}
	}

	/**
	 * New Module Asset has been updated with Asset
	 * 
	 * @param model
	 * @param mimeType
	 * @param file
	 * @return ModuleAsset total module contents with fully binary content ID
	 * @throws WebOSBOException
	 */
	public ModuleAsset update(ModuleAsset model, String mimeType, File file) throws WebOSBOException {
		if (model != null) {
			// The previous binary is deleted before the new one is saved, so a document points at
			// one stored copy; an empty contentID skips the delete.
			if (StringUtils.hasLength(model.getContentID())) {
				getBinaryBO().remove(model.getContentID());
			}
			fileContentSave(model, mimeType, file);
			super.update(model.getUuid(), model);
		}
		return model;
	}

	public void fileContentSave(ModuleAsset model, String mimeType, File file) {
		// The file metadata is named after the module and placed in folder "CLOUD-MODULE"; the id
		// returned by add becomes contentID, which loadAsset and remove use later.
		FileInfoModel fileInfo = getBinaryBO().getFileModel(file, mimeType, model.getName());
		fileInfo.setFolder("CLOUD-MODULE");
		String contentID = getBinaryBO().add(file, fileInfo);
		model.setContentID(contentID);
	}

	/**
	 * Load By Module name
	 * 
	 * @param moduleName
	 *            : Module file name
	 * @return Module Asset Model with Module assets
	 * @throws WebOSBOException
	 *             BO Exceptions
	 */
	public ModuleAsset loadByName(String moduleName) throws WebOSBOException {
		// Exact match on name; add treats a null result as no existing module.
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("name").equal(moduleName);
		return super.load(query);
	}

	/**
	 * Loading module content by Module Asset ID
	 * 
	 * @param id
	 *            module asset
	 * @param file
	 *            file system destination page, typically FileType will be created
	 *            by system.
	 * @return File Model DTO
	 * @throws WebOSBOException
	 *             BO Exceptions
	 */

	public FileDTO loadAsset(String id, File file) throws WebOSBOException {
		// A missing id leads load to hand on its result, and the model overload returns null for a
		// null model.
		return loadAsset(load(id), file);
	}

	/**
	 * Load Module by Module Model Object.
	 * 
	 * @param model
	 * @param file
	 * @return FileDTO
	 * @throws WebOSBOException
	 */

	public FileDTO loadAsset(ModuleAsset model, File file) throws WebOSBOException {
		if (model != null) {
			if (StringUtils.hasLength(model.getContentID())) {
				// Writes the content into the given file and returns its DTO; null is returned
				// when the model or its contentID is missing.
				return getBinaryBO().getLast(model.getContentID(), file);
			}
		}
		return null;
	}

	/**
	 * Remove Module By ID
	 * 
	 * @param modelID
	 *            Mongo Document ID
	 * @return
	 * @throws WebOSBOException
	 */
	public ModuleAsset removeByID(String modelID) throws WebOSBOException {
		// Returns the model that was removed, or null when nothing matched, so callers can tell
		// the two cases apart.
		ModuleAsset existModel = load(modelID);
		if (existModel != null) {
			remove(existModel);
		}
		return existModel;
	}

	protected void remove(ModuleAsset existModel) throws WebOSBOException {
		if (existModel != null) {
			if (StringUtils.hasLength(existModel.getContentID())) {
				getBinaryBO().remove(existModel.getContentID());
			}
			// The binary goes first so no stored content is left without a document pointing at
			// it.
			super.remove(existModel.getUuid());
		}
	}

	/**
	 * Module Unit Name Query implementation
	 * 
	 * @param moduleIds
	 * @return
	 */
	public Map<String, List<String>> unitNames(List<ObjectId> moduleIds) {

		// Result maps each unit name to its connection names; a unit whose value is empty still
		// gets an empty list.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		// Only the unitNames field is fetched, which is all this method reads.
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(moduleIds)
				.retrievedFields(true, "unitNames");

		SearchDTO<ModuleAsset> searchDTO = query(query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (ModuleAsset moduleAsset : searchDTO.getItems()) {
				if (!CollectionUtils.isEmpty(moduleAsset.getUnitNames())) {
					for (String unitName : moduleAsset.getUnitNames().keySet()) {
						if (!map.containsKey(unitName)) {
							map.put(unitName, new ArrayList<String>());
						}
						String connectionfactory = moduleAsset.getUnitNames().get(unitName);
						if (StringUtils.hasLength(connectionfactory)) {
							List<String> jmsConnections = map.get(unitName);
							// Each stored value is a comma-separated string, merged without
							// duplicates across modules; for example module A {"pu":"jms/A,jms/B"}
							// and module B {"pu":"jms/B"} give {"pu":[jms/A, jms/B]}. Parts are
							// not trimmed, so "jms/A, jms/B" yields " jms/B".
							for (String jmsName : connectionfactory.split(",")) {
								if (!jmsConnections.contains(jmsName)) {
									jmsConnections.add(jmsName);
								}
							}
							map.put(unitName, jmsConnections);
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * These helpers each ask distinct for one field over the modules whose _id is in the list;
	 * entities reads the field "entity", the name setEntity stores under.
	 */
	public List<String> nosqls(List<ObjectId> moduleIds) {
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(moduleIds);
		return super.distinct("nosqls", query);
	}

	public List<String> entities(List<ObjectId> moduleIds) {
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(moduleIds);
		return super.distinct("entity", query);
	}

	public List<DependencyDTO> dependencies(List<ObjectId> moduleIds) {
		Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").in(moduleIds);
		// The DependencyDTO class is passed so the distinct sub-documents are converted to that
		// type.
		return super.distinct("dependencies", DependencyDTO.class, (QueryImpl<JSONDB>) query);
	}

	public List<String> roles(List<ObjectId> moduleIds) {
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(moduleIds);
		return super.distinct("roles", query);
	}

	public List<String> emails(List<ObjectId> moduleIds) {
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(moduleIds);
		return super.distinct("emails", query);
	}

	/**
	 * JMS Names from the Modules
	 * 
	 * @param modulesId
	 */
	public Map<String, String> queues(List<ObjectId> modulesId) {
		Map<String, String> map = new HashMap<String, String>();
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(modulesId)
				.retrievedFields(true, "queues");

		SearchDTO<ModuleAsset> searchDTO = query(query);
		if (searchDTO != null && searchDTO.getTotal() > 0) {
			for (ModuleAsset moduleAsset : searchDTO.getItems()) {
				if (!CollectionUtils.isEmpty(moduleAsset.getQueues())) {
					// putAll means that when two modules declare the same queue key, the one later
					// in the result order wins.
					map.putAll(moduleAsset.getQueues());
				}
			}
		}
		return map;
	}

	/**
	 * Query Collections of modules
	 * 
	 * @param moduleIds
	 * @return
	 * @throws WebOSBOException
	 */
	public SearchDTO<ModuleAsset> query(List<ObjectId> moduleIds) throws WebOSBOException {
		// Only name and contentID are fetched, which is what webJars needs; other fields are left
		// unset on the returned models.
		QueryImpl<JSONDB> query = (QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").in(moduleIds)
				.retrievedFields(true, "name", "contentID");
		return query(query);
	}

	public SearchDTO<ModuleAsset> query(String searchField, int offset, int limit) throws WebOSBOException {

		Query<JSONDB> query = new QueryImpl<JSONDB>().retrievedFields(true, "name", "contentID");

		// With no search text every module matches; like is applied to the name only.
		if (StringUtils.hasLength(searchField)) {
			query.field("name").like(searchField);
		}
		// An offset of 0 is applied, a negative one is ignored; a limit of 0 or less leaves the
		// result unbounded.
		if (offset >= 0) {
			query.offset(offset);
		}
		if (limit > 0) {
			query.limit(limit);
		}

		return query((QueryImpl<JSONDB>) query);
	}

	/**
	 * Bulk delete Mongo Query
	 */
	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		// Each matching module's binary is removed before the bulk document delete; a query with
		// no matches deletes nothing.
		SearchDTO<ModuleAsset> searchDTO = query(query);
		if (searchDTO != null && !CollectionUtils.isEmpty(searchDTO.getItems())) {
			for (ModuleAsset moduleAsset : searchDTO.getItems()) {
				if (StringUtils.hasLength(moduleAsset.getContentID())) {
					getBinaryBO().remove(moduleAsset.getContentID());
				}
			}
			super.remove(query);
		}
	}

	public void webJars(WebArchive war, CloudApplication application) {
		List<ObjectId> modulesId = new ArrayList<ObjectId>();
		// String ids are converted to ObjectId; a null or empty module list adds nothing to the
		// archive.
		if (!CollectionUtils.isEmpty(application.getModules())) {
			for (String moduleId : application.getModules()) {
				modulesId.add(BaseDBStore.getId(moduleId));
			}
			webJars(war, modulesId);
		}
	}

	public void webJars(WebArchive war, List<ObjectId> modulesId) {

		if (!CollectionUtils.isEmpty(modulesId)) {
			SearchDTO<ModuleAsset> modules = query(modulesId);
			if (modules != null && modules.getTotal() > 0) {

				for (ModuleAsset dependencyElement : modules.getItems()) {
					try {
						// The binary is written to the temp path named by the contentID and packed
						// as WEB-INF/lib/<name>. Errors for one module are logged and skip just
						// that module.
						File file = new File(WebContext.INSTANCE.tmpSystemPath(), dependencyElement.getContentID());
						if (loadAsset(dependencyElement, file) != null) {
							// A missing or zero-length download is skipped, so no empty JAR entry
							// is written to the archive.
							if (file.exists() && file.length() > 0) {
								ResourceArchive.WebInfBuilder(war, "lib/" + dependencyElement.getName(), file);
							}
						}
					} catch (Throwable e) {
						logger.warn("Module {} was not added to the archive", dependencyElement.getName(), e);
					}
				}
			}
		}
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return CHILDREN_MAP;
	}

	@Override
	protected Class<ModuleAsset> getClassConvetor() {
		return ModuleAsset.class;
	}

	@Override
	public void init() {
		// Indexes name, the field loadByName and add filter on.
		ensureIndex("name");
	}

}
