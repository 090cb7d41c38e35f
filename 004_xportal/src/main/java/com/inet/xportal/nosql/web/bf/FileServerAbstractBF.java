package com.inet.xportal.nosql.web.bf;

import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.BaseDB;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.CommonUtil;
import com.inet.xportal.xdb.util.JSONUtil;

import java.io.File;

import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @param <M> BaseDB Entities
 * @param <T> FileServer Implementation Class
 */
public abstract class FileServerAbstractBF<M extends BaseDB, T extends BaseDBStore<M>> {

    private final static Logger logger = LoggerFactory.getLogger(FileServerAbstractBF.class);

    /**
     * Class extends of BaseDBStore bean for static implement.
     *
     * @param   dbName
     * @return  BaseDBStore bean
     */
    protected abstract T getDB(String dbName);

    /**
     * Get one entity from FileServer Implementation.
     *
     * @param dbName
     * @param fileId
     * @return BaseDB Entity
     * @throws Exception
     */
    public final M load(String dbName, String fileId) throws Exception {
        return getDB(dbName).get(fileId);
    }

    /**
     * Download file content from Local Database with FileServer Implementation.
     *
     * @param dbName
     * @param fileId
     * @param file
     * @throws Exception
     */
    public final void loadFile(String dbName, String fileId, File file)
            throws Exception {

        /*
         * Find in Storage Engine if available.
         */
        logger.debug("loadFile : {}", fileId);
        // With the storage engine running, ObjectId-shaped ids are still read from the local
        // database store and any other id goes to the engine handler. Without the engine, every id
        // is read locally.
        if (ConfigureLoader.INSTANCE.getFsHandler().storageEngineStart()) {
            if (CommonUtil.isObjectId(fileId)) {
                getDB(dbName).loadFile(fileId, file);
            } else {
                ConfigureLoader.INSTANCE.getFsHandler().getFile(
                        null, fileId, file);
            }
        } else {

            /*
             * Find in Local Database if available.
             */
            getDB(dbName).loadFile(fileId, file);
        }
    }

    /**
     * Update FileServer new uploaded file with Storage engine system.
     *
     * @param dbName
     * @param recordId
     * @param fileFieldName
     * @param oldGridId
     * @param file
     * @param contentType
     * @return new GridFS uploaded file key reference
     */
    public final String updateFile(String dbName, String recordId,
            String fileFieldName, String oldGridId, File file,
            String contentType) {

        /*
         * Update with new uploaded file
         */
        if (null != file && file.exists() && file.length() > 0) {
            // Reached only for an existing, non-empty file; a null, missing or zero-length file
            // returns "" and changes nothing.
            logger.debug("File {} is saving with {} ..", recordId, dbName);
            try {

                /*
                 * Get GridFS File Content
                 *
                 * @description Load from Local Database
                 */
                Document fileMeta = CommonUtil.isObjectId(oldGridId)
                        ? getDB(dbName).loadFileMeta(oldGridId) : null;
                logger.debug("loadFileMeta {} with content :{}",
                        oldGridId, fileMeta);
                // Old metadata is reused only when the old id is ObjectId-shaped and its meta
                // loads. Otherwise fresh meta carries the given content type, or
                // application/octet-stream when that is null or empty.
                if (fileMeta == null) {
                    fileMeta = new Document("contentType",
                            StringUtils.hasLength(contentType) ? contentType
                                    : "application/octet-stream");
                    logger.debug("There is no meta file");
                }

                // The old id picks the target: an ObjectId-shaped id saves to the local grid
                // store, and anything else, null or empty included, is handed to the storage
                // engine along with the old id.
                String newGridId = "";

                /*
                 * Store new file into storage system
                 * @description Save to Local Database
                 */
                if (CommonUtil.isObjectId(oldGridId)) {
                    newGridId = getDB(dbName).saveFile(file, fileMeta);
                } else {
                    newGridId = ConfigureLoader.INSTANCE.getFsHandler()
                            .fileStorage(null, file, oldGridId, null,
                                    false, null);
                }

                // If nothing was stored, the record is not updated and the old file is kept.
                if (!StringUtils.hasLength(newGridId)) {
                    return "";
                }

                logger.debug("Update new gridUUID {} to {} key.",
                        newGridId, fileFieldName);
                /*
                 * Update new GridFS content
                 */
                final Update update = new UpdateImpl()
                        .set(fileFieldName, newGridId);
                /*
                 * Update New GridFS into responding key.
                 *
                 * @description Update into Local Database.
                 */
                getDB(dbName)
                        .update(recordId,
                                JSONUtil.getDocument(
                                        ((UpdateImpl<M>) update).getOps()),
                                false);
                /*
                 * Remove Old GridFS content
                 *
                 * @description Removed from Local Database.
                 */
                if (CommonUtil.isObjectId(oldGridId)) {
                    // The old file is removed only after the record points at the new id, so a
                    // failed record update leaves the old reference usable.
                    getDB(dbName).deleteFile(oldGridId);
                }
                return newGridId;
            } catch (Throwable throwable) {
                // Any Throwable, Errors included, is logged and swallowed. The caller gets "", the
                // same as for an empty file.
                logger.warn("File content {} update fail.",
                        recordId, throwable);
            }
        }
        return "";
    }

}
