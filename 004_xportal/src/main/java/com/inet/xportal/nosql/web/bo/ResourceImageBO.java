package com.inet.xportal.nosql.web.bo;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.model.ResourceImageModel;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("ResourceImageBO")
public class ResourceImageBO extends MagicContentBO<ResourceImageModel> implements BroadcastInvoke, BeanInitiateInvoke {
    
    private final static Logger logger = LoggerFactory.getLogger(ResourceImageBO.class);

    private static final String CLOUD_IMAGE_RESOURCE_DIR = "FIRM-CLOUD-IMAGE-ROOT";

    @Inject
    private FileBO fileBO;

    @Inject
    protected ResourceImageBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-resource-image");
    }

    public FileBO getFileBO() {
        return fileBO;
    }

    /**
     * Normalises the path field first because the duplicate lookup below matches on path, module
     * and name.
     */
    @Override
    public String add(ResourceImageModel model) throws WebOSBOException {
        //Init path field.
        model.pathFieldUpdate();
        
        // An existing record with the same path, module and name is reused, so repeated adds
        // return one uuid and never store a duplicate.
        ResourceImageModel image = loadByPath(model.getPath(), model.getModule(), model.getName());
        if (image == null) {
            return super.add(model); 
        }
        return image.getUuid();
    }

    /**
     * Add image file into database
     * 
     * @param site site name
     * @param module the module resource belongs to.
     * @param name
     * @param file
     * @param modified
     * @param sealed whether the image is sealed; an existing image is only updated when true.
     * @param folders a folder name list. The list is null or empty, the root
     * folder is used.
     * @return the ResourceImageModel
     * @throws WebOSBOException
     */
    public ResourceImageModel addImage(String site, String module, String name, File file, long modified, boolean sealed, String ... folders) throws WebOSBOException {
        // Gets or creates an image record under the module's folder path. An existing record is
        // rewritten only when sealed is true and its modified stamp is zero or differs from the
        // given one.
        logger.debug("addImage : {} of {}", module, folders);
        String[] path = builderFolderPath(CLOUD_IMAGE_RESOURCE_DIR, module, folders);
        // builderFolderPath always returns two entries. Only an empty folder id token stops the
        // add here.
        if (path == null || path.length <= 0 || !StringUtils.hasLength(path[0])) {
            logger.warn("Couldn't created folders.");
            return null;
        }

        // The fallback type is used when the file is null, missing or empty. Otherwise the file's
        // own extension wins, then the lower-cased extension of name, then the fallback again.
        String contentType = "binary/octet-stream";
        if (file != null && file.exists() && file.length() > 0) {
            contentType = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(file));
            if (!StringUtils.hasLength(contentType)) {
                contentType = MimeTypeUtil.getMimeTypeByExtention(FileUtils.getExtension(name).toLowerCase());
                if (!StringUtils.hasLength(contentType)) {
                    contentType = "binary/octet-stream";
                }
            }
        }

        //update image name if exists.
        ResourceImageModel model = loadByPath(path[1], module, name);
        logger.debug("Resource {} folder load : {}", path[0], model);
        // A new model is built only when nothing exists at this path.
        if (model == null) {
            model = new ResourceImageModel();
            if (file != null && file.exists() && file.length() > 0) {
                FileInfoModel fileModel = fileBO.getFileModel(file, contentType, name);
                fileModel.setFolder(path[0]);
                model.setContentID(fileBO.add(file, fileModel));
            } else if (file != null) {
                model.setContentID(file.getPath());
            }
            model.setSite(site);
            model.setFolderID(path[0]);
            model.setPath(path[1]);
            model.setName(name);
            model.setModule(module);
            model.setSealed(sealed);
            model.setModified(modified);
            model.setUuid(add(model));
        } else { //Modify file data.
            // An unsealed call on an existing image with a changed stamp changes nothing and
            // returns the stored record, as does any call whose non-zero stamp matches the stored one.
            if (sealed && (model.getModified() == 0 || model.getModified() != modified)) {
                if (file != null && file.exists() && file.length() > 0) {
                    FileInfoModel fileModel = fileBO.getFileModel(file, contentType, name);
                    fileModel.setFolder(path[0]);
                    // A failed removal of the old content is ignored, so the new content is still
                    // stored and the record still updated.
                    try {
                        fileBO.removeByFolder(fileModel.getFolder(), fileModel.getFile());
                    } catch (Throwable ex) {
                        //Do nothing.
                    }
                    model.setContentID(fileBO.add(file, fileModel));
                } else if (file != null) {
                    model.setContentID(file.getPath());
                }
                model.setFolderID(path[0]);
                model.setPath(path[1]);
                model.setSealed(true);
                model.setModified(modified);
                super.update(model.getUuid(), model);
            }
        }
        return model;
    }

    /**
     * Add image file into database
     * 
     * @param site site name
     * @param module the module resource belongs to.
     * @param name
     * @param file
     * @param modified
     * @param folders a folder name list. The list is null or empty, the root
     * folder is used.
     * @return the ResourceImageModel
     * @throws WebOSBOException
     */
    public ResourceImageModel addImage(String site, String module, String name, File file, long modified, String ... folders) throws WebOSBOException {
        return addImage(site, module, name, file, modified, false, folders);
    }

    /**
     * Nothing is written unless the stored stamp is zero or differs from the given one. The record
     * is saved before its file content is replaced. Returns null when the uuid is unknown.
     */
    public ResourceImageModel updateImage(String site, String uuid, File file, long modified) throws WebOSBOException {
        ResourceImageModel model = load(uuid);
        if (model != null && (model.getModified() == 0 || model.getModified() != modified)) {
            model.setModified(modified);
            super.update(uuid, model);
            fileBO.update(model.getContentID(), file);
        }
        
        return model;
    }

    /**
     * Query resource image model by module.
     *
     * @param site site name
     * @param module name
     * @return model list
     * @throws WebOSBOException
     */
    public SearchDTO<ResourceImageModel> queryByModule(String site, String module) throws WebOSBOException {
        Query query = new QueryImpl();
        // An empty or null module adds no filter, so every image record is returned.
        if (StringUtils.hasLength(module)) {
            query.field("module").equal(module);
        }
        return super.query((QueryImpl)query);
    }

    /**
     * Resource image sets gallery tag.
     * @param site site name
     * @param uuid uuid value
     * @param galleryTag gallery name
     * @param sharedForGallery set yes, if sharing this for gallery.
     * @throws WebOSBOException
     */
    public void galleryTag(String site, String uuid, String galleryTag, boolean sharedForGallery) throws WebOSBOException {
        // An unknown uuid is logged with the site and rejected, rather than silently ignored.
        ResourceImageModel model = load(uuid);
        if (model == null) {
            String message = "The site {} is not matched with your request.";
            logger.error(message, site);
            throw new WebOSBOException("Bad request!");
        }

        if (model != null) {
            model.setGalleryTag(galleryTag);
            model.setSharedForGallery(sharedForGallery);
            super.update(model.getUuid(), model);
        }
    }

    /**
     * Resource image sets gallery tag.
     * @param site site name
     * @param uuid uuid value
     * @param sharedForGallery set yes, if sharing this for gallery.
     * @throws WebOSBOException
     */
    public void galleryTag(String site, String uuid, boolean sharedForGallery) throws WebOSBOException {
        ResourceImageModel model = load(uuid);
        if (model == null) {
            String message = "The site {} is not matched with your request.";
            logger.error(message, site);
            throw new WebOSBOException("Bad request!");
        }

        if (model != null) {
            model.setSharedForGallery(sharedForGallery);
            super.update(model.getUuid(), model);
        }
    }

    /**
     * Remove unused modules.
     * @param site site name
     * @param modules list of modules
     * @throws WebOSBOException passed params error
     */
    public void removeModules(String site, List<String> modules) throws WebOSBOException {
        // Sealed images are kept whatever their module. Only unsealed records outside the given
        // modules are removed.
        Query query = new QueryImpl().field("sealed").equal(false).field("module").notIn(modules);
        SearchDTO<ResourceImageModel> searchDTO = super.query((QueryImpl)query);
        if (searchDTO != null && searchDTO.getTotal() > 0) {
            // File contents are removed first, because their content ids are lost once the records
            // matching the same query are deleted.
            for (ResourceImageModel model : searchDTO.getItems()) {
                fileBO.remove(model.getContentID());
            }
            super.remove((QueryImpl)query);
        }
    }

    /**
     * Remove the module's existing images from the files list.
     *
     * @param site site name
     * @param module module name
     * @param keys files list.
     * @throws WebOSBOException passed params error
     * */
    public void newFilesQuery(String site, String module, Map<String, String> keys) throws WebOSBOException {
        Query query = new QueryImpl().field("module").equal(module);
        // Only name and path are fetched. The map key is the folder path joined with the name
        // minus its extension, so whatever stays in the map has no stored image yet.
        SearchDTO<ResourceImageModel> searchDTO = query((QueryImpl)query.retrievedFields(true, "name", "path"));
        if (searchDTO != null && searchDTO.getTotal() > 0) {
            for (ResourceImageModel model : searchDTO.getItems()) {
                String name = PageUtil.truncateExtension(model.getName());
                keys.remove(PageUtil.uriBuilder(model.getPath(), name));
            }
        }
    }

    /**
     * Delete site resource image
     * 
     * @param site site name
     * @param uuid uuid value
     * @return ResourceImageModel
     * @throws WebOSBOException
     */
    public ResourceImageModel deleteImage(String site, String uuid) throws WebOSBOException {
        ResourceImageModel model = load(uuid);
        if (model != null) {
            // The stored content goes before the record. Returns the removed model, or null when
            // nothing matched.
            fileBO.remove(model.getContentID());
            super.remove(uuid);
        }
        return model;
    }
    
    public FileInfoModel loadResByID(String uuid, OutputStream out) throws WebOSBOException {
        return loadResByID(load(uuid), out);
    }
    public FileInfoModel loadResByID(ResourceImageModel model, OutputStream out) throws WebOSBOException {
        // Returns null when the record is missing or has no content id.
        if (model != null && StringUtils.hasLength(model.getContentID())) {
            return fileBO.getLast(model.getContentID(), out);
        }
        return null;
    }

    public FileInfoModel loadResByID(String uuid, File toFile) throws WebOSBOException {
        return loadResByID(load(uuid), toFile);
    }

    public FileInfoModel loadResByID(ResourceImageModel model, File toFile) throws WebOSBOException {
        if (model != null && StringUtils.hasLength(model.getContentID())) {
            return fileBO.getLast(model.getContentID(), toFile);
        }
        return null;
    }

    /**
     * 
     * @param site
     * @param module
     * @param folderID
     * @param name
     * @param contentType
     * @param file
     * @return logo image model.
     */
    public ResourceImageModel addLogo(String site, String module, String folderID, String name, String contentType, File file) throws WebOSBOException {
        // Any previous logo content under this folder id and name is removed before the new file
        // is stored. The record itself is reused.
        ResourceImageModel model = loadByFolderID(site, folderID, name);
        if (model != null && StringUtils.hasLength(model.getContentID())) {
            fileBO.remove(model.getContentID());
        }

        FileInfoModel fileModel = fileBO.getFileModel(file, contentType, name);
        fileModel.setFolder(folderID);
        String contentID = fileBO.add(file, fileModel);
        if (model == null) {
            model = new ResourceImageModel();
            model.setSite(site);
            model.setContentID(contentID);
            model.setName(name);
            model.setModule(module);
            // A new record stores the derived folder token, not the folderID argument. folderID
            // becomes the folder path, for example "/banner", or "/" when empty.
            String[] paths = builderFolderPath(CLOUD_IMAGE_RESOURCE_DIR, module, folderID);
            model.setFolderID(paths[0]);
            model.setPath(paths[1] != null ? paths[1] : "/");
            model.setUuid(add(model));
        } else {
            model.setContentID(contentID);
            update(model.getUuid(), model);
        }
        
        return model;
    }

    public ResourceImageModel load(String site, String uuid) throws WebOSBOException {
        return super.load(new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid)));
    }

    public ResourceImageModel load(String site, String uuid, OutputStream out) throws WebOSBOException {
        ResourceImageModel model = load(site, uuid);
        if (model != null && StringUtils.hasLength(model.getContentID())) {
            fileBO.getLast(model.getContentID(), out);
        }
        return model;
    }

    public ResourceImageModel loadByPath(String path, String module, String name) throws WebOSBOException {
        return super.load(new QueryImpl().field("path").equal(path).field("name").equal(name).field("module").equal(module));
    }

    public ResourceImageModel loadByFolderID(String site, String folderID, String name) throws WebOSBOException {
        return super.load(new QueryImpl().field("name").equal(name).field("folderID").equal(folderID));
    }

    public ResourceImageModel loadByFolderID(String site, String folderID, String name, File toFile) throws WebOSBOException {
        ResourceImageModel model = loadByFolderID(site, folderID, name);
        if (model != null && StringUtils.hasLength(model.getContentID())) {
            fileBO.getLast(model.getContentID(), toFile);
        }
        return model;
    }

    public List<String> modules(String site) throws WebOSBOException {
        return distinct("module", new QueryImpl());
    }

    public List<String> queryFolder(String site, String module) throws WebOSBOException {
        Query query = new QueryImpl().field("module").equal(module);
        return distinct("path", (QueryImpl)query);
    }

    /**
     * Get all distinct modules.
     *
     * @param modules module list
     * @throws WebOSBOException passed args error.
     * */
    public List<String> excluseModules(List<String> modules) throws WebOSBOException {
        return super.distinct("module", new QueryImpl());
    }

    /**
     * Get gallery tags.
     * @return all gallery tags.
     */
    public List<String> queryGallery(String site) throws WebOSBOException {
        // Lists distinct tags of shared images only.
        return distinct("galleryTag", new QueryImpl().field("sharedForGallery").equal(Boolean.TRUE));
    }

    public SearchDTO<ResourceImageModel> queryBySite(List<String> modules, boolean sharedForGallery) throws WebOSBOException {
        Query query = new QueryImpl().field("module").in(modules);
        // false means no filter on sharing, not only unshared images. The same holds for the query
        // methods below.
        if (sharedForGallery) {
            query.field("sharedForGallery").equal(true);
        }
        logger.debug("Resource Image : {}", query);
        return query((QueryImpl)query);
    }

    public SearchDTO<ResourceImageModel> query(String site, String module, boolean sharedForGallery) throws WebOSBOException {
        Query query = new QueryImpl().field("module").equal(module).order("path");
        if (sharedForGallery) {
            query.field("sharedForGallery").equal(true);
        }
        return query((QueryImpl)query);
    }

    public SearchDTO<ResourceImageModel> query(String site, String module, String folderID, boolean sharedForGallery) throws WebOSBOException {
        Query query = new QueryImpl().field("module").equal(module).field("folderID").equal(folderID);
        if (sharedForGallery) {
            query.field("sharedForGallery").equal(true);
        }
        return query((QueryImpl)query);
    }

    public SearchDTO<ResourceImageModel> queryByPath(String site, String module, String path, boolean sharedForGallery) throws WebOSBOException {
        Query query = new QueryImpl().field("module").equal(module).field("path").equal(path);
        if (sharedForGallery) {
            query.field("sharedForGallery").equal(true);
        }
        return query((QueryImpl)query);
    }

    
    /**
     * Get folder list data by gallery tag.
     * @param site site name
     * @param galleryTag gallery name
     * @param offset from
     * @param limit to
     * @return searchDTO data.
     * @throws WebOSBOException
     */
    public SearchDTO<ResourceImageModel> gallery(String site, String galleryTag, int offset, int limit) throws WebOSBOException {
        // The tag is matched with contains, not equality. Newest uploads come first, and offset
        // and limit page the result.
        Query query = new QueryImpl().field("sharedForGallery").equal(true);
        query.field("galleryTag").contains(galleryTag);
        query.order("-dateUploaded").offset(offset).limit(limit);
        return super.query((QueryImpl)query);
    }

    @Override
    public void broadcast(Object object) {
        if (object instanceof UUIDMessage) {
            UUIDMessage eventMessage = (UUIDMessage) object;
            String uuid = eventMessage.getUuid();
            // Strips a three-character tag such as the "[0]" prefix this method itself adds below
            // before handing the uuid on.
            if (uuid.startsWith("[")) {
                uuid = eventMessage.getUuid().substring(3);
            }
            DeployHandler resourceHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            ObjectId objectID = null;
            // A uuid that does not parse as an ObjectId is treated as a module name and routed to
            // the module branch.
            try {
                objectID = BaseDBStore.getId(uuid);
            } catch (Exception ex) {
                objectID = null;
            }
            
            if (objectID != null) { //resource image handler.
                ResourceImageModel resourceImageModel = load(eventMessage.getSite(), uuid);
                if (resourceImageModel != null) {
                    // The "[0]" prefix marks the id as a resource image for the handler. The site
                    // and module come from the stored record, not from the message.
                    resourceHandler.execute(null, "[0]" + uuid, resourceImageModel.getSite(),
                            resourceImageModel.getModule(),
                            resourceImageModel.pathBuilder(), "INETCLOUD-REQUESTED");
                }
            } else { //module handler.
                resourceHandler.execute(null, eventMessage.getSite(), uuid, null, null);
            }
        }
    }

    @Override
    protected Class<ResourceImageModel> getClassConvetor() {
        return ResourceImageModel.class;
    }

    /**
     * Builder folder path, like a folder path, example
     * [ /logo ] -> [ FIRM-CLOUD-IMAGE-ROOT/module-name/logo ]
     *
     * @param rootName root name folder.
     * @param module module name
     * @param folders a patch folder.
     * @return The [0] part -> folder id in database. [1] is the folder path inside the module.
     */
    protected String[] builderFolderPath(String rootName, String module, String ... folders) {
        // A null or empty rootName falls back to the image root. An empty module is left out of
        // the path.
        String path = CLOUD_IMAGE_RESOURCE_DIR;
        if (StringUtils.hasLength(rootName)) {
            path = rootName;
        }

        if (StringUtils.hasLength(module)) {
            path = path + "/" + module;
        }

        // With no folders, or only empty ones, the folder path is "/" and the token covers just
        // root and module.
        if (folders == null || folders.length == 0) {
            return new String[]{StringUUID.uniqueToken(path), "/"};
        }
        
        String folderPatch = "";
        for (String folder : folders) {
            if (StringUtils.hasLength(folder)) {            
                folderPatch = folderPatch + "/" + folder;
            }
        }
        if (StringUtils.hasLength(folderPatch)) {
            path = path + folderPatch;
        } else {
            folderPatch = "/";
        }

        return new String[]{StringUUID.uniqueToken(path), folderPatch};
    }

    /**
     * Each compound index matches a query shape used here. For example, "module,path,name" backs
     * loadByPath, and "folderID,name" backs loadByFolderID.
     */
    public void init() {
        //module query.
        ensureIndex("module");
        //unsealed module query.
        ensureIndex("module,sealed");
        //module query by path.
        ensureIndex("module,sharedForGallery,path");
        //module query by folder id.
        ensureIndex("module,sharedForGallery,folderID");
        //module query by path and name.
        ensureIndex("module,path,name");
        //solve resource query by folder id and name.
        ensureIndex("folderID,name");

        //solve resource image gallery tag.
        ensureIndex("sharedForGallery,galleryTag");
        
    }
}
