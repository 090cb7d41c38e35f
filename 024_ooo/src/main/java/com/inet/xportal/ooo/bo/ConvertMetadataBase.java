package com.inet.xportal.ooo.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.ooo.model.ConvertMetadata;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

/**
 * The business object for cache metadata from convert engine
 */
public abstract class ConvertMetadataBase extends MagicContentBO<ConvertMetadata> {

    @Inject
    protected OooBinaryBO binaryBO;

    /**
     * Constructor for BO, the parameters are the common utilities and the metadata collection name.
     *
     * @param magicContentBF the utilities
     * @param collection     the metadata collection/table name
     */
    protected ConvertMetadataBase(final MagicContentBF magicContentBF, final String collection) {
        super(magicContentBF, collection);
    }

    /**
     * Default mime type of the stored file
     */
    protected String mineType() {
        return "application/pdf";
    }

    /**
     * Add new metadata, and save file in metadata
     *
     * @param code     is md5 file
     * @param mimeType mine type
     * @param file     is data of file
     * @return uuid of metadata
     * @throws WebOSBOException for catch error
     */
    public String add(String code, String mimeType, File file) throws WebOSBOException {
        // A missing or empty file stores nothing and returns an empty string instead of a uuid.
        if (file.exists() && file.length() > 0) {
            //retrieve by md5 value
            ConvertMetadata metadata = loadByCode(code);
            if (!StringUtils.hasLength(mimeType)) {
                mimeType = mineType();
            }
            // An existing record keeps its uuid and its first mime type; only its stored file is
            // replaced.
            if (metadata != null) {
                //remove old file in metadata
                binaryBO.removeByFolder(metadata.getUuid(), code);
            } else {
                metadata = new ConvertMetadata();
                metadata.setCode(code);
                metadata.setMimetype(mimeType);
                // Insert first to get the uuid, which becomes the binary folder; the record is
                // saved again below with the content id.
                metadata.setUuid(super.add(metadata));
            }
            FileInfoModel fileInfoModel = binaryBO.getFileModel(file, mimeType, code);
            fileInfoModel.setMimetype(mimeType);
            fileInfoModel.setFile(code);
            fileInfoModel.setFolder(metadata.getUuid());
            metadata.setContentID(binaryBO.add(file, fileInfoModel));
            // Second save is needed to persist the content id returned by the binary store.
            super.update(metadata.getUuid(), metadata);
            return metadata.getUuid();
        }
        return "";
    }

    /**
     * Retrieve Metadata by md5 value
     *
     * @param code is string md5
     * @return ConvertMetadata
     * @throws WebOSBOException for catch error
     */
    public ConvertMetadata loadByCode(String code) throws WebOSBOException {
        return super.load(new QueryImpl().field("code").equal(code));
    }

    /**
     * Load file by md5 value
     *
     * @param code is md5 of file data
     * @param file is file
     * @return data of file in metadata
     * @throws WebOSBOException for catch error
     */
    public FileInfoModel loadByCode(String code, File file) throws WebOSBOException {
        ConvertMetadata metadata = loadByCode(code);
        if (metadata != null) {
            //update lastaccess
            metadata.setLastaccess(System.currentTimeMillis());
            super.update(metadata.getUuid(), metadata);
            return binaryBO.getLast(metadata.getContentID(), file);
        }
        return null;
    }

    /**
     * Remove by md5 value
     *
     * @param code is md5 of file
     * @throws WebOSBOException for catch error
     */
    public void removeByCode(String code) throws WebOSBOException {
        ConvertMetadata metadata = loadByCode(code);
        if (metadata != null) {
            // Binaries go first, because the record's uuid is the folder used to find them.
            binaryBO.removeByFolder(metadata.getUuid());
            super.remove(metadata.getUuid());
        }
    }

    /**
     * {@inheritDoc}
     */
    protected Class<ConvertMetadata> getClassConvetor() {
        return ConvertMetadata.class;
    }
}
