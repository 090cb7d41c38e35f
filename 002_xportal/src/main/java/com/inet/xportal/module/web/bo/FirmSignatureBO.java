/*
 * Stores signature records per organization and name, each owning up to three files: a picture, a
 * background picture and a key file. The files live through CloudMngmFileBO in a folder named by
 * the signature's uuid. signAdd builds a record from certificate fields and passes it to signSave.
 * signSave reuses a stored record with the same organId and name, adds a bundled default
 * background only for a new record, replaces whichever files are given and saves the record once
 * at the end. The load methods write the latest stored file for a slot's uid into the given stream
 * or file.
 */
package com.inet.xportal.module.web.bo;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.inet.base.util.FileUtils;
import com.inet.xportal.module.web.model.FirmSignature;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileMeta;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("FirmSignatureBO")
public class FirmSignatureBO extends MagicContentBO<FirmSignature> implements BeanInitiateInvoke {

    private static final Logger logger = LoggerFactory.getLogger(FirmSignatureBO.class);

    /**
     * saveFile puts each signature file in a folder named by the signature uuid, which remove
     * later clears as a whole.
     */
    @Inject
    public CloudMngmFileBO fileBO;

    @Inject
    protected FirmSignatureBO(@ContentContext(context = "CloudMngm") final MagicContentBF mcbf) {
        super(mcbf, "icloudplatform-firmsignature");
    }

    /**
     * Clears the signature's file folder before deleting the record.
     */
    public void remove(final FirmSignature sign) throws WebOSBOException {
        fileBO.removeByFolder(sign.getUuid());
        super.remove(sign.getUuid());
    }

    public SearchDTO<FirmSignature> query(final String organId) throws WebOSBOException {
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId);
        return super.query((QueryImpl) query);
    }

    public SearchDTO<FirmSignature> queryByApp(final String organId) throws WebOSBOException {
        Query query = new QueryImpl();
        // Keeps only signatures whose services field matches the current application from the web
        // context cache.
        query = query.field("organId").equal(organId).field("services").equal(WebContext.INSTANCE.cache().getApplication());
        return super.query((QueryImpl) query);
    }

    public FirmSignature loadByApp(final String organId, final String name) throws WebOSBOException {
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId).field("name").equal(name).field("services").equal(WebContext.INSTANCE.cache().getApplication());
        return super.load((QueryImpl) query);
    }

    /**
     * organId and name pick out one signature; signSave and signAdd use this to choose between
     * update and create.
     */
    public FirmSignature loadByName(final String organId, final String name) throws WebOSBOException {
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId).field("name").equal(name);
        return super.load((QueryImpl) query);
    }

    /**
     * Loads by name first; with no match, nothing is written and null comes back.
     */
    public FirmSignature loadPicture(final String organId, final String name, final OutputStream out) throws WebOSBOException {
        return loadPicture(loadByName(organId, name), out);
    }

    public FirmSignature loadPicture(final FirmSignature sign, final File out) throws WebOSBOException {
        // Writes nothing when the picture uid is empty, yet still returns the signature; callers
        // cannot tell from the return value whether bytes were written.
        if (null != sign && StringUtils.hasLength(sign.getSignPictureUid())) {
            fileBO.getLast(sign.getSignPictureUid(), out);
        }
        return sign;
    }

    public FirmSignature loadPicture(final FirmSignature sign, final OutputStream out) throws WebOSBOException {
        if (null != sign && StringUtils.hasLength(sign.getSignPictureUid())) {
            fileBO.getLast(sign.getSignPictureUid(), out);
        }
        return sign;
    }

    public FirmSignature loadBgPicture(final String organId, final String name, final OutputStream out) throws WebOSBOException {
        return loadBgPicture(loadByName(organId, name), out);
    }

    public FirmSignature loadBgPicture(final FirmSignature sign, final File out) throws WebOSBOException {
        // Same as the picture loader, but reads the background slot's uid.
        if (null != sign && StringUtils.hasLength(sign.getSignBgPicUid())) {
            fileBO.getLast(sign.getSignBgPicUid(), out);
        }
        return sign;
    }

    public FirmSignature loadBgPicture(final FirmSignature sign, final OutputStream out) throws WebOSBOException {
        if (null != sign && StringUtils.hasLength(sign.getSignBgPicUid())) {
            fileBO.getLast(sign.getSignBgPicUid(), out);
        }
        return sign;
    }

    public FirmSignature loadSignature(final String organId, final String name, final OutputStream out) throws WebOSBOException {
        return loadSignature(loadByName(organId, name), out);
    }

    public FirmSignature loadSignature(final FirmSignature sign, final OutputStream out) throws WebOSBOException {
        // The key file is fetched by signKeyUid in the same way.
        if (null != sign && StringUtils.hasLength(sign.getSignKeyUid())) {
            fileBO.getLast(sign.getSignKeyUid(), out);
        }
        return sign;
    }

    /**
     * A stored record keeps its files and other fields and takes only display, description and
     * image from sign; otherwise sign itself becomes the record. The default background is used
     * only for a new record given no bgMeta. Each non-null FileMeta replaces that slot's file.
     */
    public FirmSignature signSave(final FirmSignature sign, final FileMeta picMeta, final FileMeta bgMeta, final FileMeta signMeta) {
        final FirmSignature signature;
        final FirmSignature dbObj = loadByName(sign.getOrganId(), sign.getName());
        FileMeta background = bgMeta;
        File tempDir = null;
        if (null != dbObj) {
            dbObj.setDisplay(sign.getDisplay());
            dbObj.setDescription(sign.getDescription());
            dbObj.setImage(sign.getImage());
            signature = dbObj;
        } else {
            if (null == bgMeta) {
                // The bundled background is copied into a fresh temp directory so it can be stored
                // like an uploaded file; a failed read is logged and the record gets no
                // background.
                tempDir = Files.createTempDir();
                final File targetLocal = new File(tempDir, "signature-bg.png");
                if (!targetLocal.exists()) {
                    InputStream in = null;
                    try {
                        in = ResourceUtil.getResourceAsInputStream("signature-background.png");
                        FileUtils.copyToFile(in, targetLocal, true);
                    } catch (Throwable e1) {
                        logger.warn("There is no signature-bg.png existed in jar package.", e1);
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }

                // A missing or zero-length copy counts as no background.
                if (targetLocal.exists() && targetLocal.length() > 0) {
                    background = new FileMeta();
                    background.setFile(targetLocal.getPath());
                    background.setMimetype(MimeTypeUtil.getMimeTypeByFile(targetLocal));
                }
            }
            signature = sign;
        }

        // A new record is inserted first so a uuid exists to name the file folder.
        if (Strings.isNullOrEmpty(signature.getUuid())) {
            signature.setUuid(super.add(signature));
        }
        logger.debug("Picture update is : {}", picMeta);
        if (picMeta != null) {
            // The old picture is deleted and its uid and path cleared before the new one is
            // stored, so the slot holds one current file.
            if (StringUtils.hasLength(signature.getSignPictureUid())) {
                fileBO.remove(signature.getSignPictureUid());
                signature.setSignPicFSPath("");
                signature.setSignPictureUid("");
            }

            // The stored name is "pic-" plus a random UUID, with an extension that MimeTypeUtil
            // picks from the mime type.
            final FileInfoModel model = saveFile(new File(picMeta.getFile()), signature.getUuid(), picMeta.getMimetype(), MimeTypeUtil.fileWithExt("pic-" + UUID.randomUUID().toString(),
                    MimeTypeUtil.getExtentionByMimeType(picMeta.getMimetype())));
            signature.setSignPicFSPath(model.getGridfsUUID());
            signature.setSignPictureUid(model.getUuid());
        }

        logger.debug("Picture background update is : {}", background);
        if (background != null) {
            // Same replace step for the background slot.
            if (StringUtils.hasLength(signature.getSignBgPicUid())) {
                fileBO.remove(signature.getSignBgPicUid());
                signature.setSignBgPicUid("");
                signature.setSignBgPicFSPath("");
            }

            final FileInfoModel model = saveFile(new File(background.getFile()), signature.getUuid(), background.getMimetype(), MimeTypeUtil.fileWithExt("pic-bg-"
                    + UUID.randomUUID().toString(), MimeTypeUtil.getExtentionByMimeType(background.getMimetype())));
            signature.setSignBgPicFSPath(model.getGridfsUUID());
            signature.setSignBgPicUid(model.getUuid());
        }
        // The temp copy is deleted only after the background has been stored from it.
        if (null != tempDir) {
            new File(tempDir, "signature-bg.png").delete();
            tempDir.delete();
        }

        if (signMeta != null) {
            // Same replace step for the key file slot.
            if (StringUtils.hasLength(signature.getSignKeyUid())) {
                fileBO.remove(signature.getSignKeyUid());
                signature.setSignKeyFSPath("");
                signature.setSignKeyUid("");
            }

            final FileInfoModel model = saveFile(new File(signMeta.getFile()), signature.getUuid(), signMeta.getMimetype(), MimeTypeUtil.fileWithExt("sign-" + UUID.randomUUID(),
                    MimeTypeUtil.getExtentionByMimeType(signMeta.getMimetype())));
            signature.setSignKeyFSPath(model.getGridfsUUID());
            signature.setSignKeyUid(model.getUuid());
        }
        // One final update saves all new uids and storage paths together.
        super.update(signature.getUuid(), signature);
        return signature;
    }

    /**
     * Copies the certificate fields into a new signature. If one already exists for organId and
     * group, its description and image are carried over, because signSave copies those two onto
     * the stored record and would otherwise clear them. display always comes from the arguments.
     */
    public FirmSignature signAdd(final String organId, final String group, final String issuedBy, final String self, final String validator, final long from, final long to,
            final String protocol, final List<String> display, final FileMeta picMeta, final FileMeta bgMeta, final FileMeta signMeta) throws WebOSBOException {

        logger.debug("SignAdd !!!!");
        final FirmSignature signature = new FirmSignature();
        signature.setName(group);
        signature.setSignIssued(issuedBy);
        signature.setOrganId(organId);
        signature.setProtocol(protocol);
        signature.setSignIssued(issuedBy);
        signature.setSerial(self);
        signature.setSignVerify(validator);
        signature.setValidDateFrom(from);
        signature.setValidDateTo(to);
        signature.setDisplay(display);
        final FirmSignature stored = loadByName(organId, group);
        if (null != stored) {
            signature.setDescription(stored.getDescription());
            signature.setImage(stored.getImage());
        }

        // 存储picture
        return signSave(signature, picMeta, bgMeta, signMeta);
    }

    /**
     * Builds the file model, sets its folder to code (the signature uuid), stores the file, and
     * returns the model whose uuid and storage id the caller writes into the record.
     */
    private FileInfoModel saveFile(final File inputFile, final String code, final String mimetype, final String name) {
        final FileInfoModel model = fileBO.getFileModel(inputFile, mimetype, name);
        model.setFolder(code);
        fileBO.add(inputFile, model);
        return model;
    }

    @Override
    public void init() {
        // Covers loadByApp's organId, name and services filter; its leading fields also serve
        // query and loadByName.
        ensureIndex("organId,name,services");
    }

    @ActionDependAnnotation(type = "firmReplaceOrganId")
    public void replaceOrganId(final String organId, final String newOrganId) throws WebOSBOException {
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId);
        final Update update = new UpdateImpl().set("organId", newOrganId);
        super.update((UpdateImpl) update, (QueryImpl) query);
    }

    @ActionDependAnnotation(type = "firmRemoveOrganId")
    public void removeOrganId(final String organId) throws WebOSBOException {
        Query query = new QueryImpl();
        query = query.field("organId").equal(organId);
        super.remove((QueryImpl) query);
    }

    @Override
    protected Class<FirmSignature> getClassConvetor() {
        return FirmSignature.class;
    }
}
