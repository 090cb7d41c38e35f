/*
 * Stores file records and their content: each upload goes first to the configured file storage
 * handler and, when that returns no ID, into the database through the parent's saveFile, with the
 * resulting ID kept in the record's gridfsUUID. Adding, updating, copying and removing all route
 * through fileStorage and deleteStorage, which adjust the storage quota when the file storage
 * handler succeeds and, for a subclass that names a PDF field, clear or request the converted PDF.
 * Reads go through getLast, which loads from the database when the stored ID is an ObjectId and
 * from the file storage handler otherwise. Image sizes, cropping, optimisation and date
 * partitioning of storage paths are fixed per class at construction from the class annotation or
 * from defaults, and the query methods here exclude the content field so lists carry only
 * metadata.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.base.util.FileUtils;
import com.inet.xportal.common.utils.ODFUtil;
import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.FileServerEnvelope;
import com.inet.xportal.nosql.web.data.MongoConfDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.impl.FileServerInitiate;
import com.inet.xportal.nosql.web.message.FileConvertEnvelope;
import com.inet.xportal.nosql.web.model.FileConvertState;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.FileServerReport;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.util.BeanUtil;
import com.inet.xportal.web.util.ImageScaleUtil;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件数据服务基类, 负责文件的存储、读取与删除.<br/>
 * 文件优先存储到文件存储中, 失败时存入数据库.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractBaseFileBO<D extends FileDTO> extends MagicContentBO<D> implements BeanInitiateInvoke, FileServerInitiate
{

    /**
     * logger
     */
    protected static final Logger logger = LoggerFactory.getLogger(AbstractBaseFileBO.class);

    /**
     * Size list handed to the storage handler when storing files, to deleteResource when deleting
     * images, and to synchronisation envelopes; it comes from the annotation only when the
     * annotation lists at least one entry, otherwise from the site ini.
     */
    private final int[] matrix;

    /**
     * Passed to the storage handler with align on every store and sent in synchronisation
     * envelopes; true when the class has no annotation.
     */
    private final boolean square;

    /**
     * Turns on image handling: when false, getFileHandler always returns null, mediaBuilder always
     * returns null, and deleteStorage never passes the size list.
     */
    private final boolean media;

    /**
     * Level handed to ImageScaleUtil.webOptimize; 0 or less makes optimizeContent return its input
     * unchanged.
     */
    private final int optimize;

    /**
     * Read only by pathPartition to choose the date directory placed in front of storage paths.
     */
    private final int partition;

    /**
     * Sent with square to the storage handler and in synchronisation envelopes; "center" when the
     * class has no annotation.
     */
    private final String align;

    /**
     * When true, records are added through the parent's add with the field names "folder" and
     * "file"; used by add, addFile and copyFile.
     */
    private final boolean directoryMode;

    /**
     * 构造方法.
     */
    protected AbstractBaseFileBO(final MagicContentBF bf, final String folder)
    {
        // Records built through this constructor are added without the "folder"/"file" field
        // names.
        this(bf, folder, false);
    }

    /**
     * 构造方法, 配置取自{@link FileserverAnnotation}, 没有注解时使用默认值.
     */
    @SuppressWarnings("unchecked")
    protected AbstractBaseFileBO(final MagicContentBF bf, final String folder, final boolean directory)
    {
        super(bf, folder);
        // Looks on the concrete subclass's runtime class, so each subclass's own annotation
        // decides its settings.
        if (this.getClass().isAnnotationPresent(FileserverAnnotation.class))
        {
            final FileserverAnnotation anno = this.getClass().getAnnotation(FileserverAnnotation.class);
            // An annotation with an empty size list behaves like no annotation for this setting
            // and falls back to the ini list.
            if (anno.matrix() != null && anno.matrix().length > 0)
            {
                this.matrix = anno.matrix();
            }
            else
            {
                this.matrix = ConfigureLoader.INSTANCE.ini().getFilesMatrix();
            }
            this.align = anno.align();
            this.square = anno.square();
            this.media = anno.media();
            this.optimize = anno.optimize();
            this.partition = anno.partition();
        }
        else
        {
            // Defaults without annotation: square cropping, no media handling, no optimisation and
            // no date partitioning.
            this.matrix = ConfigureLoader.INSTANCE.ini().getFilesMatrix();
            this.align = "center";
            this.square = true;
            this.media = false;
            this.optimize = 0;
            this.partition = 0;
        }
        this.directoryMode = directory;
    }

    /**
     * 当前请求范围内存在{@link MagicContextBO}时由它决定目录, 否则使用父类的实现.
     */
    @Override
    protected final String magicContext(final String folder)
    {
        // Any failure looking up the request scope or the context bean is swallowed, so folder
        // resolution still falls back to the parent.
        try
        {
            // The cached MagicContextBO is consulted only inside the request scope; a null bean
            // also falls through to the parent.
            if (WebContext.INSTANCE.scopeCtx(this.getRequestScope()))
            {
                final MagicContextBO cxt = WebContext.INSTANCE.cache().getBean(MagicContextBO.class);
                if (cxt != null)
                {
                    return cxt.folder(folder);
                }
            }
        }
        catch (final Throwable e)
        {
            ;// ignore.
        }
        return super.magicContext(folder);
    }

    /**
     * 返回文件单索引的属性的取值.
     *
     * @param dto
     * @return 不能返回null
     */
    protected String getFSIndex(final D dto)
    {
        // Defaults to the record's uuid; an override must not return null.
        return dto.getUuid();
    }

    /**
     * 通过pdf convert 来转换PDF, 重载此方法用来定义PDF文件ID字段的名称.<br/>
     */
    public String pdfField()
    {
        // An empty name disables every PDF feature here, since pdfFieldID, pdfSave, pdfRemove,
        // pdfConvert and the PDF branch of pathBuilder all first check that this name has length.
        return "";
    }

    /**
     * 返回字段名称为参数指定的数据记录中对应字段的值, 参数数据记录中不存在对应字段的话返回"".
     *
     * @param dto 数据记录
     * @return 不能返回null
     */
    public String pdfFieldID(final D dto)
    {
        if (StringUtils.hasLength(this.pdfField()))
        {
            try
            {
                // Reads the named property through BeanUtil and converts it to a String; any
                // failure, such as a record without that property, yields "".
                return XParamUtils.getString(BeanUtil.getValue(dto, this.pdfField()));
            }
            catch (final Throwable e)
            {
                return "";
            }
        }
        return "";
    }

    /**
     * 设置参数数据记录中字段名称为{@link #pdfField()}返回的字符串值的字段的值为参数指定的值.
     *
     * @param dto   数据记录
     * @param value 字符串值
     */
    public void pdfFieldID(final D dto, final String value)
    {
        if (StringUtils.hasLength(this.pdfField()))
        {
            try
            {
                // A failed write is ignored, so the record keeps whatever value it held before.
                BeanUtil.setValue(dto, this.pdfField(), value);
            }
            catch (final Throwable e)
            {
                ;// ignore.
            }
        }
    }

    /**
     * 保存转换后的PDF文件, 路径由{@link #pathBuilder(FileDTO, boolean)}生成, 并更新数据记录.
     */
    public final void pdfSave(final D dto, final File file) throws WebOSBOException
    {
        // Does nothing when no PDF field is named, or the file is missing or zero bytes long.
        if (StringUtils.hasLength(this.pdfField()) && file.exists() && file.length() > 0)
        {
            // 上传文件入线上或数据库.
            String fileId = ConfigureLoader.INSTANCE.getFsHandler().fileStorage(null, file,
                    this.pathBuilder(dto, true), null, false, null);
            // An empty ID means the file storage handler did not keep the file; the PDF then goes
            // into the database with the record's metadata. The storage path is built from the
            // value currently in the PDF field, for example folder "docs" and value "p1" give
            // "docs/p1" with partition 0.
            if (!StringUtils.hasLength(fileId))
            {
                fileId = super.saveFile(file, "application/pdf", this.metaDataBuilder(dto));
            }
            // The new storage ID replaces the field value and the record is written back at once.
            this.pdfFieldID(dto, fileId);
            super.update(dto.getUuid(), dto);
        }
    }

    /**
     * pdf remove.
     */
    public final void pdfRemove(final D dto) throws WebOSBOException
    {
        if (StringUtils.hasLength(this.pdfField()))
        {
            final String pdfID = this.pdfFieldID(dto);
            if (StringUtils.hasLength(pdfID))
            {
                // deleteStorage returns false when the file storage handler did not delete the
                // file; only then, and only for an ObjectId-shaped ID, is the database copy
                // removed.
                if (!this.deleteStorage(null, dto.getFolder(), pdfID))
                {
                    // 文件存储中删除失败时, 才删除数据库中对应的文件.
                    if (CommonUtil.isObjectId(pdfID))
                    {
                        super.deleteFile(pdfID);
                    }
                }
            }
            // The field is cleared and saved even when deletion failed in both places.
            this.pdfFieldID(dto, "");
            super.update(dto.getUuid(), dto);
        }
    }

    /**
     * 返回规范后的扩展名.
     *
     * @param filename 文件名
     * @return 规范后的扩展名
     */
    protected final String imageExtension(final String filename)
    {
        return ConfigureLoader.INSTANCE.imageExtension(filename);
    }

    /**
     * 如果{@link #media}为<tt>true</tt>且文件名或mimetype对应图片, 则返回站点的资源handler, 否则返回null.
     *
     * @param file     可选参数, file name
     * @param mimetype 可选参数, mimetype
     * @return {@link FileDeployAbstraction}或null
     */
    protected final FileDeployAbstraction getFileHandler(final String file, final String mimetype)
    {
        // Without media every call returns null, so storage calls get a null handler.
        if (this.media)
        {
            // The file name is tested first; when it is empty or not an image, the extension
            // mapped from the mimetype is tested, so an image mimetype alone is enough.
            if (StringUtils.hasLength(file) && ConfigureLoader.INSTANCE.isMatchedImages(file))
            {
                return (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            }
            if (StringUtils.hasLength(mimetype) && ConfigureLoader.INSTANCE
                    .isMatchedImages(MimeTypeUtil.getExtentionByMimeType(mimetype)))
            {
                return (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler().getResourceHandler();
            }
        }
        return null;
    }

    /**
     * 返回指向fileserver中文件的{@link FileServerSignal}. 此方法返回非null值的条件:
     * <ul>
     * <li>{@link #media}为<tt>true</tt></li>
     * <li>{@link ConfigureLoader#fileserver()}为<tt>true</tt></li>
     * <li>根据{@link FileDTO#getFile()}判断其一定是图片</li>
     * <li>{@link FileDTO#getGridfsUUID()}的值不是ObjectId</li>
     * </ul>
     */
    public final Object mediaBuilder(final D dto)
    {
        if (this.media)
        {
            if (ConfigureLoader.INSTANCE.fileserver() && dto != null)
            {
                // A non-ObjectId ID means the content lives in file storage rather than the
                // database, so the signal can point at it under fileserverPath.
                if (StringUtils.hasLength(dto.getGridfsUUID()) && !CommonUtil.isObjectId(dto.getGridfsUUID()))
                {
                    if (ConfigureLoader.INSTANCE.isMatchedImages(dto.getFile()))
                    {
                        // fileDownload returns this signal instead of streaming the content
                        // itself.
                        return new FileServerSignal(
                                FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverPath(), dto.getGridfsUUID()));
                    }
                }
            }
        }
        return null;
    }

    /**
     * 从文件存储中删除文件, 图片同时删除各尺寸的缩略图.
     *
     * @param fileHandler 文件handler
     * @param folder      目录
     * @param fileName    文件
     * @return 是否成功从文件存储中删除文件
     */
    public final boolean deleteStorage(final FileDeployAbstraction fileHandler, final String folder, final String fileName)
            throws WebOSBOException
    {
        // For an image in media mode the size list is passed so the handler also removes the sized
        // copies described above; otherwise null is passed.
        if (this.media && ConfigureLoader.INSTANCE.isMatchedImages(fileName))
        {
            return ConfigureLoader.INSTANCE.getFsHandler().deleteResource(fileHandler,
                    WebContext.INSTANCE.cache().getSiteID(), folder, fileName, this.matrix);
        }
        return ConfigureLoader.INSTANCE.getFsHandler().deleteResource(fileHandler,
                WebContext.INSTANCE.cache().getSiteID(), folder, fileName, null);
    }

    /**
     * 删除参数文件记录对应的文件资源, 包括文件存储和数据库中的文件.<br/>
     * 转换后的PDF文件单独存放, 所以需要将它一起删除.
     */
    public final boolean deleteStorage(final FileDeployAbstraction fileHandler, final D dto) throws WebOSBOException
    {
        // Stays false when the ID is empty or when only the database copy was deleted, so callers
        // learn only whether file storage deletion succeeded.
        boolean result = false;
        if (StringUtils.hasLength(dto.getGridfsUUID()))
        {
            // Read before any deletion because the PDF field is cleared afterwards.
            final String pdfID = this.pdfFieldID(dto);
            result = this.deleteStorage(fileHandler, dto.getFolder(), dto.getGridfsUUID());
            if (result)
            {
                // The quota drops by the recorded size only on file storage success, matching
                // fileStorage, which raises it only when the handler returns an ID.
                this.updateQuotation(-dto.getSize());
                if (StringUtils.hasLength(pdfID))
                {
                    this.deleteStorage(fileHandler, dto.getFolder(), pdfID);
                    this.pdfFieldID(dto, "");
                }
            }
            else if (CommonUtil.isObjectId(dto.getGridfsUUID()))
            {
                // Database deletion happens only for ObjectId-shaped IDs; any other ID that the
                // handler did not delete is not touched further.
                super.deleteFile(dto.getGridfsUUID());
                if (StringUtils.hasLength(pdfID))
                {
                    super.deleteFile(pdfID);
                    // The PDF field is cleared on the record object only and not saved here;
                    // remove then deletes the record, and update saves it after storing the new
                    // content.
                    this.pdfFieldID(dto, "");
                }
            }
        }
        return result;
    }

    /**
     * 删除数据记录对应的文件资源, handler由{@link #getFileHandler(String, String)}决定.
     *
     * @param dto 数据
     * @return 是否成功从文件存储中删除文件<br/>
     * @throws WebOSBOException 错误
     */
    public final boolean deleteFile(final D dto) throws WebOSBOException
    {
        // The handler is chosen from the record's own file name and mimetype, as in addFile and
        // remove.
        return this.deleteStorage(this.getFileHandler(dto.getFile(), dto.getMimetype()), dto);
    }

    /**
     * 图片压缩, 只对图片文件生效.
     *
     * @param content 原始数据
     * @param size    文件大小
     * @param dto     数据记录
     * @return 如果原始数据是图片且{@link #optimize}大于0, 则返回压缩后的数据, 否则返回原始数据
     */
    protected final Object optimizeContent(final Object content, final int size, final D dto)
    {
        // Only runs when optimize is positive and the extension mapped from the record's mimetype,
        // not its file name, is an image type.
        if (this.optimize > 0)
        {
            final String extension = MimeTypeUtil.getExtentionByMimeType(dto.getMimetype());
            if (ConfigureLoader.INSTANCE.isMatchedImages(extension))
            {
                OutputStream bos = null;
                try
                {
                    // A byte array comes back as a new byte array; a File or InputStream comes
                    // back as a new temp file under tmpSystemPath that the caller must delete, as
                    // fileStorage does.
                    if (content instanceof byte[])
                    {
                        bos = new ByteArrayOutputStream();
                        ImageScaleUtil.webOptimize((byte[]) content, extension, this.optimize, bos);
                        return ((ByteArrayOutputStream) bos).toByteArray();
                    }
                    // StringUUID.uniqueToken names the temp file so concurrent optimisations do
                    // not overwrite each other's output.
                    final File optimizeFile = new File(WebContext.INSTANCE.tmpSystemPath(), StringUUID.uniqueToken());
                    bos = new FileOutputStream(optimizeFile);
                    if (content instanceof File)
                    {
                        ImageScaleUtil.webOptimize((File) content, extension, this.optimize, bos);
                    }
                    else if (content instanceof InputStream)
                    {
                        ImageScaleUtil.webOptimize((InputStream) content, extension, this.optimize, bos);
                    }
                    return optimizeFile;
                }
                catch (final Throwable ex)
                {
                    // 异常后返回原始数据.
                    return content;
                }
                finally
                {
                    // The return value is computed before this runs, and the stream is closed on
                    // every path, so the temp file is complete before the caller reads it.
                    IOUtils.closeQuietly(bos);
                }
            }
        }
        return content;
    }

    /**
     * 存储文件内容, 文件存储失败时存入数据库, 并设置数据记录的文件ID和大小.
     *
     * @param fileHandler 文件handler
     * @param content     byte[]|File|InputStream
     * @param size        文件大小, 只在<tt>content</tt>为{@link InputStream}时使用
     * @param dto         数据记录
     */
    public final void fileStorage(final FileDeployAbstraction fileHandler, final Object content, final int size,
            final D dto) throws WebOSBOException
    {
        // Null content leaves the record unchanged, with no storage and no quota change.
        if (content != null)
        {
            if (content instanceof byte[])
            {
                // For a byte array the size argument is ignored; length is taken from the possibly
                // optimised bytes.
                final byte[] bs = (byte[]) this.optimizeContent(content, size, dto);
                // The path comes from folder, file name and partition; the handler's empty result
                // signals that it did not store the content.
                dto.setGridfsUUID(ConfigureLoader.INSTANCE.getFsHandler().fileStorage(fileHandler, bs,
                        this.pathBuilder(dto), this.matrix, this.square, this.align));
                if (StringUtils.hasLength(dto.getGridfsUUID()))
                {
                    // The quota grows only when file storage succeeded; database fallbacks leave
                    // it unchanged.
                    this.updateQuotation(bs.length);
                }
                else
                {
                    dto.setGridfsUUID(super.saveFile(bs, dto.getMimetype(), this.metaDataBuilder(dto)));
                }
                // The recorded size is the stored size after optimisation, for example 500000 raw
                // bytes optimised to 120000 give a size of 120000.
                dto.setSize(bs.length);
            }
            else if (content instanceof File)
            {
                // For a File the size argument is also ignored and the length is measured from the
                // file actually stored.
                final File file = (File) this.optimizeContent(content, size, dto);
                dto.setGridfsUUID(ConfigureLoader.INSTANCE.getFsHandler().fileStorage(fileHandler, file,
                        this.pathBuilder(dto), this.matrix, this.square, this.align));
                if (StringUtils.hasLength(dto.getGridfsUUID()))
                {
                    this.updateQuotation(file.length());
                }
                else
                {
                    dto.setGridfsUUID(super.saveFile(file, dto.getMimetype(), this.metaDataBuilder(dto)));
                }
                dto.setSize((int) file.length());
                // Reference comparison: a different File object means optimizeContent made a temp
                // copy, which is deleted after storing, while the caller's own file is kept.
                if (file != (File) content)
                {
                    file.delete();
                }
            }
            else if (content instanceof InputStream)
            {
                // The result is either the caller's own stream, unchanged, or a temp file holding
                // the optimised image.
                final Object optimized = this.optimizeContent(content, size, dto);
                final InputStream is;
                try
                {
                    is = optimized instanceof File ? new FileInputStream((File) optimized) : (InputStream) optimized;
                }
                catch (final Throwable e)
                {
                    // Failing to open the temp file aborts before anything is stored or counted.
                    throw new WebOSBOException(e);
                }
                // A temp file's real length is used when optimisation produced one; otherwise the
                // caller's size, which add and update clamp to at least 0.
                final int length = optimized instanceof File ? (int) ((File) optimized).length() : size;
                dto.setGridfsUUID(ConfigureLoader.INSTANCE.getFsHandler().fileStorage(fileHandler, is,
                        this.pathBuilder(dto), this.matrix, this.square, this.align));
                if (StringUtils.hasLength(dto.getGridfsUUID()))
                {
                    // A stream's length cannot be measured, so the caller's size is trusted for
                    // both quota and the record, unless the content was optimised into a file.
                    this.updateQuotation(length);
                }
                else
                {
                    // The database fallback reads the same stream object that the file storage
                    // handler was given.
                    dto.setGridfsUUID(super.saveFile(is, dto.getMimetype(), this.metaDataBuilder(dto)));
                }
                dto.setSize(length);
                // Only a stream opened here on the temp file is closed; a caller's stream is left
                // for the caller to close.
                if (optimized instanceof File)
                {
                    IOUtils.closeQuietly(is);
                    ((File) optimized).delete();
                }
            }
        }
    }

    /**
     * 存入数据库的文件元数据, 默认只包含folder.
     */
    protected Map<String, Object> metaDataBuilder(final D dto)
    {
        final Map<String, Object> result = new HashMap<String, Object>();
        // Only the folder is stored with database files; subclasses can override to add more keys.
        result.put("folder", dto.getFolder());
        return result;
    }

    /**
     * 构建存储文件的路径.
     */
    public final String pathBuilder(final D dto)
    {
        // Always the main file's path, never the PDF path.
        return this.pathBuilder(dto, false);
    }

    /**
     * 构建存储文件的路径, 再由{@link #pathPartition(FileDTO, String)}加上分区目录.
     *
     * @param isPDF 为true时构建转换后PDF文件的路径.
     */
    public String pathBuilder(final D dto, final boolean isPDF)
    {
        String toRet = "";
        if (isPDF)
        {
            // The PDF path uses the PDF field value in place of the file name; an empty value
            // gives "" without partitioning, which pdfSave then passes on to the handler.
            final String pdfID = this.pdfFieldID(dto);
            if (StringUtils.hasLength(pdfID))
            {
                if (StringUtils.hasLength(dto.getFolder()))
                {
                    // For example folder "docs" and PDF ID "p1" are joined by FileUtil.pathBuilder
                    // before the date directory is added.
                    toRet = FileUtil.pathBuilder(dto.getFolder(), pdfID);
                }
                else
                {
                    toRet = pdfID;
                }
                return this.pathPartition(dto, toRet);
            }
            return "";
        }
        // Folder joined with file name, or the bare name when there is no folder; a record without
        // a file name gets "" and no partition.
        if (StringUtils.hasLength(dto.getFile()))
        {
            if (StringUtils.hasLength(dto.getFolder()))
            {
                toRet = FileUtil.pathBuilder(dto.getFolder(), dto.getFile());
            }
            else
            {
                toRet = dto.getFile();
            }
            return this.pathPartition(dto, toRet);
        }
        return toRet;
    }

    /**
     * 按{@link #partition}的取值在路径前加上年份(大于1时为年-月)目录.
     */
    public final String pathPartition(final D dto, final String path)
    {
        // With partition 0 the path is unchanged. With 1 a year directory is added, and with more
        // than 1 a year-month directory, both of the record's creation time.
        if (this.partition > 0)
        {
            final Calendar cal = Calendar.getInstance();
            // The creation time is used when set, else the current time, so a record whose created
            // value is 0 still gets a directory; add sets created before storing.
            cal.setTimeInMillis(dto.getCreated() > 0 ? dto.getCreated() : System.currentTimeMillis());
            final int year = cal.get(Calendar.YEAR);
            // 返回值 0-11，因此在取月份时要 ＋1.
            final int month = cal.get(Calendar.MONTH) + 1;
            if (this.partition > 1)
            {
                // The month is not zero-padded, so a record created in March with partition 2 gets
                // a directory ending in "-3", not "-03".
                return FileUtil.pathBuilder(String.format("%d-%d", year, month), path);
            }
            return FileUtil.pathBuilder(String.format("%d", year), path);
        }
        return path;
    }

    /**
     * 添加文件数据记录.<br/>
     * <p>
     * 如果<tt>null != dto.getContent() && dto.getContent().length > 0</tt>为<tt>true</tt>, <br/>
     * 则先存储文件内容, 再保存数据记录.
     * </p>
     *
     * @param dto 数据
     * @return UUID, 文件上传失败时返回""
     * @throws WebOSBOException 错误
     */
    @Override
    public String add(final D dto) throws WebOSBOException
    {
        // Set before storage so pathPartition places the file under the record's own creation
        // date.
        if (dto.getCreated() <= 0)
        {
            dto.setCreated(System.currentTimeMillis());
        }
        // Non-empty inline content is stored through addFile; a record without content is saved
        // alone with no storage call.
        if (dto.getContent() != null && dto.getContent().length > 0)
        {
            return this.add(dto.getContent(), dto);
        }
        // Records added here keep whatever gridfsUUID they already carry.
        return this.directoryMode ? super.add(dto, "folder", "file") : super.add(dto);
    }

    /**
     * 存储文件并添加数据记录.
     *
     * @param src 文件
     * @param dto 数据
     * @return UUID, 文件上传失败时返回""
     * @throws WebOSBOException 错误
     */
    public String add(final File src, final D dto) throws WebOSBOException
    {
        // fileStorage ignores the size for a File, so -2 only fills the argument.
        return this.addFile(src, -2, dto);
    }

    /**
     * 同{@link #add(File, FileDTO)}.
     *
     * @param content 文件内容
     * @param dto     数据
     * @return UUID, 文件上传失败时返回""
     * @throws WebOSBOException 错误
     */
    public String add(final byte[] content, final D dto) throws WebOSBOException
    {
        // The size is likewise ignored for a byte array and measured from it.
        return this.addFile(content, -1, dto);
    }

    /**
     * {@link #add(InputStream, int, FileDTO)}.
     */
    public String add(final FileInputStream is, final int size, final D dto) throws WebOSBOException
    {
        // The cast makes the call resolve to the InputStream overload; without it the more
        // specific FileInputStream overload would call itself.
        return this.add((InputStream) is, size, dto);
    }

    /**
     * 同{@link #add(File, FileDTO)}.
     *
     * @param is   输入流
     * @param size 文件大小, 小于0时按0处理
     * @param dto  数据
     * @return UUID, 文件上传失败时返回""
     * @throws WebOSBOException 错误
     */
    public String add(final InputStream is, final int size, final D dto) throws WebOSBOException
    {
        // Negative sizes become 0, for example -1 is stored as 0 in the record and quota unless
        // optimisation produced a temp file.
        return this.addFile(is, size < 0 ? 0 : size, dto);
    }

    /**
     * 处理文件上传和数据记录保存.
     *
     * @param obj  byte[]|File|InputStream
     * @param size 文件大小
     * @param dto  数据
     * @return UUID, 文件上传失败时返回""
     * @throws WebOSBOException 错误
     */
    public final String addFile(Object obj, int size, final D dto) throws WebOSBOException
    {
        if (obj == null)
        {
            // A null source saves nothing and returns "" like a failed upload.
            return "";
        }
        this.fileStorage(this.getFileHandler(dto.getFile(), dto.getMimetype()), obj, size, dto);
        // An empty ID means neither file storage nor the database fallback produced one; the
        // record is then not saved.
        if (StringUtils.hasLength(dto.getGridfsUUID()))
        {
            // Content is cleared so the bytes are not also saved inside the record itself.
            dto.setContent(null);
            dto.setUuid(this.directoryMode ? super.add(dto, "folder", "file") : super.add(dto));
            // Conversion runs after the record is saved because it sends the record's uuid and may
            // update the record.
            this.pdfConvert(dto);
            return dto.getUuid();
        }
        return "";
    }

    /**
     * 复制uuid为参数1的文件内容, 作为参数2数据记录的文件并添加该记录.
     */
    public void copyFile(final String source, final D dto) throws WebOSBOException
    {
        final D sourceFile = super.load(source);
        if (sourceFile != null && StringUtils.hasLength(sourceFile.getGridfsUUID()))
        {
            // The temp name is the source uuid plus ".tmp", and the file is deleted in finally
            // whether the copy succeeds or not.
            final File tmp = new File(WebContext.INSTANCE.tmpSystemPath(), sourceFile.getUuid() + ".tmp");
            try
            {
                // Downloads the source content into the temp file through getLast.
                this.writerToFile(sourceFile, tmp);
                if (tmp.exists() && tmp.length() > 0)
                {
                    // Cleared so the new record never carries the source's stored ID; fileStorage
                    // assigns a fresh one.
                    dto.setGridfsUUID("");
                    dto.setMimetype(sourceFile.getMimetype());
                    dto.setSize(sourceFile.getSize());
                    // -2 fills the size slot, which fileStorage ignores for a File.
                    this.fileStorage(this.getFileHandler(dto.getFile(), dto.getMimetype()), tmp, -2, dto);
                    dto.setUuid(this.directoryMode ? super.add(dto, "folder", "file") : super.add(dto));
                    this.pdfConvert(dto);
                    // Applied to the record object after it was saved; the saved record keeps the
                    // size set by fileStorage.
                    dto.setSize(sourceFile.getSize());
                }
                else
                {
                    logger.error("File {} copy fail.", sourceFile.getFile());
                    // This exception is caught by the catch below and rethrown wrapped with the
                    // same message.
                    throw new WebOSBOException("Bad request");
                }
            }
            catch (final Throwable e)
            {
                logger.error("File {} copy fail.", sourceFile.getFile(), e);
                throw new WebOSBOException("Bad request", e);
            }
            finally
            {
                if (tmp.exists())
                {
                    tmp.delete();
                }
            }
        }
    }

    /**
     * 删除目录下所有文件.
     *
     * @param folder folder
     * @throws WebOSBOException 错误
     */
    public void removeByFolder(final String folder) throws WebOSBOException
    {
        // Each match is removed through remove(D), so its stored files are deleted along with the
        // record.
        final SearchDTO<D> search = super.query((QueryImpl) new QueryImpl().field("folder").equal(folder));
        // A null result or a total of 0 removes nothing.
        if (search != null && search.getTotal() > 0)
        {
            for (final D dto : search.getItems())
            {
                this.remove(dto);
            }
        }
    }

    /**
     * 同{@link #removeByFolder(String)}.
     *
     * @param folder folder
     * @param file   file
     * @throws WebOSBOException 错误
     */
    public void removeByFolder(final String folder, final String file) throws WebOSBOException
    {
        // Only one record matching both folder and file name is removed.
        final D dto = (D) super.load((QueryImpl) ((Query) new QueryImpl().field("folder").equal(folder)).field("file")
                .equal(file));
        if (dto != null)
        {
            this.remove(dto);
        }
    }

    /**
     * 删除所有文件记录及其文件.
     */
    @Override
    public void removeAll() throws WebOSBOException
    {
        // this.query excludes the content field, so the records carry only metadata.
        final SearchDTO<D> search = this.query();
        if (search != null)
        {
            for (final D dto : search.getItems())
            {
                this.remove(dto);
            }
        }
    }

    /**
     * 覆盖父类方法, 防止content数据的传输, 通过query调用删除方法.
     */
    @Override
    public void remove(final QueryImpl<JSONDB> query) throws WebOSBOException
    {
        // Goes through this class's query, which also excludes the content field on the caller's
        // query object.
        final SearchDTO<D> search = this.query(query);
        if (search != null)
        {
            for (final D dto : search.getItems())
            {
                this.remove(dto);
            }
        }
    }

    /**
     * 同{@link #remove(FileDTO)}.
     */
    @Override
    public void remove(final String id) throws WebOSBOException
    {
        // An unknown id loads null, which remove(D) ignores.
        this.remove(super.load(id));
    }

    /**
     * 删除参数数据记录及其对应的文件.<br/>
     *
     * @param dto 数据
     * @throws WebOSBOException 错误
     */
    public void remove(final D dto) throws WebOSBOException
    {
        if (dto != null)
        {
            // Stored files are deleted before the record so their IDs are still available; the
            // result of deleteStorage is not checked.
            this.deleteStorage(this.getFileHandler(dto.getFile(), dto.getMimetype()), dto);
            super.remove(dto.getUuid());
        }
    }

    /**
     * 用新内容替换参数数据记录对应的文件.
     */
    public void update(final D dto, final int size, final Object obj) throws WebOSBOException
    {
        if (dto != null && obj != null)
        {
            // 先删除原文件资源, 再存储新内容.
            final FileDeployAbstraction fileHandler = this.getFileHandler(dto.getFile(), dto.getMimetype());
            // The old content is removed first, lowering the quota and clearing the PDF field on
            // success, before fileStorage assigns a new ID and raises the quota.
            this.deleteStorage(fileHandler, dto);
            this.fileStorage(fileHandler, obj, size, dto);
            // The record is saved with the new storage ID and size.
            super.update(dto.getUuid(), dto);
            // A new conversion is requested only if deleteStorage cleared the PDF field.
            this.pdfConvert(dto);
        }
    }

    /**
     * uuid为参数指定的值的数据记录, 其对应的文件重新定义
     *
     * @param uuid UUID
     * @param src  文件
     * @return 更新后的数据记录
     * @throws WebOSBOException 错误
     */
    public D update(final String uuid, final File src) throws WebOSBOException
    {
        // A missing uuid yields null, which the update ignores and returns unchanged.
        final D dto = this.load(uuid);
        this.update(dto, src);
        return dto;
    }

    /**
     * @param content 同上个方法的<code>src</code>
     */
    public D update(final String uuid, final byte[] content) throws WebOSBOException
    {
        final D dto = this.load(uuid);
        this.update(dto, content);
        return dto;
    }

    /**
     * 同{@link #update(String, File)}.
     *
     * @param content 文件
     */
    public void update(final D dto, final File content) throws WebOSBOException
    {
        // -2 fills the size slot, which fileStorage ignores for a File.
        this.update(dto, -2, content);
    }

    public void update(final D dto, final byte[] content) throws WebOSBOException
    {
        // -1 fills the size slot, which fileStorage ignores for a byte array.
        this.update(dto, -1, content);
    }

    /**
     * 同{@link #update(FileDTO, int, Object)}, size小于0时按0处理.
     */
    public void update(final D dto, final int size, final InputStream is) throws WebOSBOException
    {
        this.update(dto, size < 0 ? 0 : size, (Object) is);
    }

    /**
     * 查找参数folder名称的目录下uuid为参数的文件.
     */
    public D load(final String id, final String folder) throws WebOSBOException
    {
        // Returns null when the id exists but the record lies in another folder.
        return (D) super.load((QueryImpl) ((Query) new QueryImpl().field("folder").equal(folder)).field("_id")
                .equal(BaseDBStore.getId(id)));
    }

    /**
     * 查找参数folder名称的目录下file为参数的文件.
     *
     * @param folder 目录
     * @param file   文件
     * @return {@link FileDTO}或null
     * @throws WebOSBOException 错误
     */
    public D loadByName(final String folder, final String file) throws WebOSBOException
    {
        return (D) super.load((QueryImpl) ((Query) new QueryImpl().field("folder").equal(folder)).field("file")
                .equal(file));
    }

    /**
     * {@link #getLast(FileDTO, File)}
     */
    public D loadByName(final String folder, final String file, final File buffer) throws WebOSBOException
    {
        // A missing record yields null and writes nothing into the buffer.
        return this.getLast(this.loadByName(folder, file), buffer);
    }

    /**
     * {@link #getLast(FileDTO, File)}
     */
    public D getLast(final String id, final File buffer) throws WebOSBOException
    {
        return this.getLast(this.load(id), buffer);
    }

    /**
     * {@link #getLast(FileDTO, File)}
     */
    public D getLast(final String id, final String folder, final File buffer) throws WebOSBOException
    {
        return this.getLast(this.load(id, folder), buffer);
    }

    /**
     * {@link #getLast(FileDTO, OutputStream)}
     */
    public D getLast(final String id, final OutputStream buffer) throws WebOSBOException
    {
        return this.getLast(this.load(id), buffer);
    }

    /**
     * {@link #getLast(FileDTO, OutputStream)}
     */
    public D getLast(final String id, final String folder, final OutputStream buffer) throws WebOSBOException
    {
        return this.getLast(this.load(id, folder), buffer);
    }

    /**
     * @param param FileDTO
     * @param buffer OutputStream
     * @return D
     */
    public D getLast(final D param, final OutputStream buffer) throws WebOSBOException
    {
        // A null record or empty stored ID writes nothing and returns the argument unchanged.
        if (param != null && StringUtils.hasLength(param.getGridfsUUID()))
        {
            // ObjectId-shaped IDs are read from the database; any other ID is read from the file
            // storage handler.
            if (CommonUtil.isObjectId(param.getGridfsUUID()))
            {
                super.loadFSFile(param.getGridfsUUID(), buffer);
            }
            else
            {
                try
                {
                    // Media images named as images are read through the site's resource handler;
                    // everything else uses getFileHandler, which may return null.
                    if (this.media && ConfigureLoader.INSTANCE.isMatchedImages(param.getFile()))
                    {
                        ConfigureLoader.INSTANCE.getFsHandler().getFile(
                                (FileDeployAbstraction) ConfigureLoader.INSTANCE.ini().getSiteHandler()
                                        .getResourceHandler(),
                                param.getGridfsUUID(), buffer);
                    }
                    else
                    {
                        ConfigureLoader.INSTANCE.getFsHandler().getFile(
                                this.getFileHandler(param.getFile(), param.getMimetype()), param.getGridfsUUID(),
                                buffer);
                    }
                }
                catch (final Throwable e)
                {
                    // Only file storage read failures are logged and wrapped here; database read
                    // errors pass through.
                    AbstractBaseFileBO.logger.warn("getLast {} fail.", param, e);
                    throw new WebOSBOException(e);
                }
            }
        }
        return param;
    }

    /**
     * 将文件内容写入参数文件.
     */
    public final D getLast(final D param, final File file) throws WebOSBOException
    {
        FileOutputStream fos = null;
        try
        {
            // The target file is created or truncated before reading, and the stream is closed in
            // finally even on failure.
            fos = new FileOutputStream(file);
            return this.getLast(param, fos);
        }
        catch (final Throwable e)
        {
            AbstractBaseFileBO.logger.warn("File content download fail: ", e);
            throw new WebOSBOException(e);
        }
        finally
        {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * @param id id
     * @param action 定制客户下载标识
     */
    public Object fileDownload(final String id, final FileDownloadAction action)
    {
        return this.fileDownload(this.load(id), action);
    }

    /**
     * @param item   item
     * @param action 定制客户下载标识
     */
    public Object fileDownload(final D item, final FileDownloadAction action)
    {
        if (item == null)
        {
            // A missing record returns an empty FileStreamSignal instead of failing.
            return new FileStreamSignal();
        }
        final Object signal = this.mediaBuilder(item);
        if (signal != null)
        {
            // Media images stored in file storage are answered with the file server signal and
            // never streamed.
            return signal;
        }
        // The content is written only when the action calls read with its output stream, which
        // getLast then fills.
        return action.service(true, item.getMimetype(), item.getFile(), new IStreamRead()
        {
            public void read(final OutputStream buffer)
            {
                getLast(item, buffer);
            }
        });
    }

    /**
     * 将参数文件记录的文件内容写入到参数目标文件.
     *
     * @param src 存在的文件记录
     * @param to  目标文件
     * @throws WebOSBOException 错误
     */
    public final void loadFile(final D src, final File to) throws WebOSBOException
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(to);
            // The stream is closed in finally, and any failure, including one from loadFile, is
            // logged and wrapped.
            this.loadFile(src, fos);
        }
        catch (final Throwable e)
        {
            AbstractBaseFileBO.logger.error("File content download fail: ", e);
            throw new WebOSBOException(e);
        }
        finally
        {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 将参数文件记录的文件内容写入到参数输出流.
     *
     * @param src    same {@link #loadFile(FileDTO, File)}
     * @param buffer 输出流
     * @throws WebOSBOException 错误
     */
    public void loadFile(final D src, final OutputStream buffer) throws WebOSBOException
    {
        // Same result as getLast with a stream; the record is not returned.
        this.getLast(src, buffer);
    }

    /**
     * 将文件内容从存储写到文件系统.
     *
     * @throws WebOSBOException 错误
     * @see #loadFile(FileDTO, File)
     */
    public void writerToFile(final D param, final File file) throws WebOSBOException
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // The target file is created or truncated first and may be left partly written after a
            // failure.
            this.getLast(param, fos);
        }
        catch (final Throwable e)
        {
            AbstractBaseFileBO.logger.error("File content download fail: ", e);
            throw new WebOSBOException(e);
        }
        finally
        {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * {@link #writerToFile(String, OutputStream)}.
     */
    public void writerToFile(final String uuid, final File file) throws WebOSBOException
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // Loads the record by uuid and streams its content into the opened file.
            this.writerToFile(uuid, fos);
        }
        catch (final Throwable e)
        {
            AbstractBaseFileBO.logger.error("File content download fail: ", e);
            throw new WebOSBOException(e);
        }
        finally
        {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * {@link #getLast(String, OutputStream)}.
     */
    public void writerToFile(final String uuid, final OutputStream buffer) throws WebOSBOException
    {
        // An unknown uuid writes nothing.
        this.getLast(uuid, buffer);
    }

    /**
     * {@link #writerToFile(String, File)}
     */
    public void writerToFile(final String uuid, final String file) throws WebOSBOException
    {
        // The string is used as a file system path as given.
        this.writerToFile(uuid, new File(file));
    }

    /**
     * uuid为参数的文件不读取content字段, 只读取数据记录.
     */
    public D getMeta(final String uuid) throws WebOSBOException
    {
        // retrievedFields(false, "content") leaves out the content field so inline bytes are not
        // loaded.
        return super.load((QueryImpl<JSONDB>) ((Query) new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid)))
                .retrievedFields(false, "content"));
    }

    /**
     * folder名称为参数的目录下所有文件, 不读取content字段, 只读取数据记录.
     */
    public SearchDTO<D> query(final String folder) throws WebOSBOException
    {
        return super.query((QueryImpl<JSONDB>) ((Query) new QueryImpl().field("folder").equal(folder))
                .retrievedFields(false, "content"));
    }

    /**
     * query所有文件记录, 不读取content字段, 只读取数据记录.
     */
    @Override
    public SearchDTO<D> query() throws WebOSBOException
    {
        return super.query((QueryImpl<JSONDB>) new QueryImpl().retrievedFields(false, "content"));
    }

    /**
     * 按参数query查询文件记录, 不读取content字段, 只读取数据记录.
     */
    @Override
    public SearchDTO<D> query(final QueryImpl<JSONDB> query) throws WebOSBOException
    {
        // The caller's query object itself is changed to exclude the content field.
        query.retrievedFields(false, "content");
        return super.query(query);
    }

    /**
     * {@link BeanInitiateInvoke#init()}.
     */
    public void init()
    {
        // 实际存储需要的目录index.
        this.ensureIndex("folder");
        // Compound index for the folder-and-file lookups used by loadByName and removeByFolder.
        this.ensureIndex("folder,file");
    }

    /**
     * Builds a file description without storing anything.
     */
    public FileInfoModel getFileModel(final File param)
    {
        if (param == null)
        {
            // A null file gives an empty model with no size or creation time set.
            return new FileInfoModel();
        }
        // The length is cast to int, and the mimetype is detected from the file.
        return this.getFileModel((int) param.length(), MimeTypeUtil.getMimeTypeByFile(param), param.getName());
    }

    public FileInfoModel getFileModel(final File param, final String mimetype, final String filename)
    {
        if (param == null)
        {
            // A null file still gives a model, with size 0.
            return this.getFileModel(0, mimetype, StringUtils.hasLength(filename) ? filename : "");
        }
        // A given file name wins over the file's own name.
        return this.getFileModel((int) param.length(), mimetype, StringUtils.hasLength(filename) ? filename : param.getName());
    }

    /**
     * Fills name, mimetype, size and creation time, deriving whichever of name extension or
     * mimetype is missing from the other.
     */
    public FileInfoModel getFileModel(final int size, final String mimetype, final String filename)
    {
        final FileInfoModel result = new FileInfoModel();
        if (StringUtils.hasLength(mimetype))
        {
            result.setMimetype(mimetype);
        }
        if (StringUtils.hasLength(filename))
        {
            result.setFile(filename);
            // No mimetype given: it is derived from the file name's extension when that maps to
            // one.
            if (!StringUtils.hasLength(result.getMimetype()))
            {
                final String extention = FileUtils.getExtension(filename);
                if (StringUtils.hasLength(extention))
                {
                    final String mt = MimeTypeUtil.getMimeTypeByExtention(extention);
                    if (StringUtils.hasLength(mt))
                    {
                        result.setMimetype(mt);
                    }
                }
            }
            else
            {
                // A mimetype was given: its extension is appended when the name does not end with
                // it, for example "report" becomes "report.pdf" if the mapping returns "pdf".
                final String extention = MimeTypeUtil.getExtentionByMimeType(result.getMimetype());
                if (StringUtils.hasLength(extention) && !filename.endsWith(extention))
                {
                    result.setFile(filename + "." + extention);
                }
            }
        }
        // The creation time is the moment the model is built, not the file's own time.
        result.setCreated(System.currentTimeMillis());
        result.setSize(size);
        return result;
    }

    /**
     * 转换引擎开启且文件允许转换时, 将PDF转换请求发送到负载最低的转换服务, 并把PDF字段标记为"CONVERTING".<br/>
     * 发送失败时清空PDF字段.
     */
    public final void pdfConvert(final D model)
    {
        // All four must hold: engine on, PDF field named, field still empty so no conversion is
        // pending or done, and the type allowed by ODFUtil.
        if (ConfigureLoader.INSTANCE.ini().isConvertEngine() && StringUtils.hasLength(this.pdfField())
                && !StringUtils.hasLength(this.pdfFieldID(model)) && ODFUtil.isAllowPDFConvert(model.getMimetype(), model.getFile()))
        {
            // The conversion service chosen by FileConvertStateBO's loadBalancer method.
            final FileConvertState loadBalancer = WebContext.INSTANCE
                    .requestContext("FileConvertStateBO", FileConvertStateBO.class).loadBalancer();
            // With no service or an empty service path nothing is sent and the field stays empty.
            if (loadBalancer != null && StringUtils.hasLength(loadBalancer.getWspath()))
            {
                final FileConvertEnvelope envelope = new FileConvertEnvelope();
                // Adds the database configuration, replication and magic so the service can reach
                // the stored file.
                this.configureBuilder(envelope);

                envelope.setContentID(model.getUuid());
                envelope.setGridfsID(model.getGridfsUUID());
                envelope.setGridKey(this.pdfField());
                envelope.setFileName(model.getFile());
                // The service path serves both as the post target and as the path sent inside the
                // envelope.
                envelope.setFilePath(loadBalancer.getWspath());
                envelope.setWspath(loadBalancer.getWspath());
                envelope.setMimetype("application/pdf");
                AbstractBaseFileBO.logger.debug("File converting to {}", envelope.getFilePath());
                try
                {
                    RestEasy3Util.postJson(envelope.getFilePath(), envelope);
                    // Marking "CONVERTING" makes later pdfConvert calls skip this record, since
                    // the field is no longer empty.
                    this.pdfFieldID(model, "CONVERTING");
                    super.update(model.getUuid(), model);
                }
                catch (final Throwable e)
                {
                    AbstractBaseFileBO.logger.warn("File convert fail.", e);
                    // A failed post clears the field so a later update can request conversion
                    // again.
                    this.pdfFieldID(model, "");
                    super.update(model.getUuid(), model);
                }
            }
        }
    }

    /**
     * 设置数据库配置、复制配置和magic.
     *
     * @param dto {@link MongoConfDTO}
     */
    public void configureBuilder(final MongoConfDTO dto)
    {
        dto.setConfig(this.getBusinessFacade().getDbConfig());
        dto.setReplication(this.getBusinessFacade().replication());
        // Read from the shared configuration object, so the replacement below changes that object
        // in place.
        final String host = dto.getConfig().getString("host");
        // 未配置或为本机地址时, 使用本机的IPv4地址.
        if (!StringUtils.hasLength(host) || "localhost".equalsIgnoreCase(host) || "127.0.0.1".equalsIgnoreCase(host))
        {
            // The local IPv4 address replaces an empty or loopback host because the envelope is
            // sent to another service.
            dto.getConfig().put("host", NetworkUtil.getIP4Address());
        }
        dto.setMagic(this.getMagic());
    }

    /**
     * {@link FileServerInitiate#synchonize(boolean)}: sends each file of this store kept in the database to the
     * file servers (event FileServerSynchronizeService), to the storage path under the file server root, and
     * reports it in {@link FileServerReportBO}. With onboot every file is sent again, otherwise only the files
     * not reported yet.
     */
    @Override
    public void synchonize(final boolean onboot)
    {
        final FileServerReportBO reportBO = WebContext.INSTANCE.cache().getBean(FileServerReportBO.class);
        // Walks every record without content; records whose ID is not ObjectId-shaped are already
        // in file storage.
        for (final D dto : this.query().getItems())
        {
            String path = this.pathBuilder(dto);
            // only database content can be fetched from the file servers
            if (!CommonUtil.isObjectId(dto.getGridfsUUID()) || !StringUtils.hasLength(path) || (!onboot
                    && reportBO.load((QueryImpl) new QueryImpl().field("gridfsID").equal(dto.getGridfsUUID())) != null))
            {
                // Skips records not stored in the database, records without a path, and, unless
                // onboot, records already reported for the same gridfsID.
                continue;
            }
            // The path gets the file server root in front, so a record path "docs/a.png" becomes
            // the root joined with it.
            path = FileUtil.pathBuilder(ConfigureLoader.INSTANCE.fileserverRoot(), path);
            final FileServerEnvelope envelope = new FileServerEnvelope();
            this.configureBuilder(envelope);
            envelope.setContentID(dto.getUuid());
            envelope.setGridfsID(dto.getGridfsUUID());
            // Split at the last '/', for example "root/docs/a.png" gives folder "root/docs" and
            // name "a.png".
            envelope.setFilePath(path.substring(0, path.lastIndexOf('/')));
            envelope.setFileName(path.substring(path.lastIndexOf('/') + 1));
            envelope.setMatrix(this.matrix);
            envelope.setSquare(this.square);
            envelope.setAlign(this.align);
            // Sent as a push event; the call does not wait for the copy to finish.
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(envelope);
            final FileServerReport report = new FileServerReport();
            report.copy(envelope);
            // The report is written right after sending, so a later run with onboot false skips
            // this gridfsID.
            reportBO.add(report);
        }
    }
}
