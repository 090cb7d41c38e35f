/*
 * Base for CMS binary assets stored through AbstractBaseFileBO in "cms-assert-file". It builds
 * CMSBinaryModel metadata for uploaded text or files, gives each asset a fresh unique code, and
 * finds assets by that code or by their gridfsUUID. Subclasses supply the content bean.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.base.util.FileUtils;
import com.inet.base.util.StringUtils;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;

public abstract class CMSAssetFileAbstraction extends AbstractBaseFileBO<CMSBinaryModel> implements BeanInitiateInvoke
{
    protected CMSAssetFileAbstraction(MagicContentBF contentBF)
    {
        super(contentBF, "cms-assert-file");
    }

    /**
     * In this text variant the file field holds the data itself, not a file name.
     */
    public CMSBinaryModel addAsset(String folder, String data, String fileName, String mimeType) throws WebOSBOException
    {
        CMSBinaryModel binaryModel = new CMSBinaryModel();
        binaryModel.setCreated(System.currentTimeMillis());
        binaryModel.setMimetype(mimeType);
        binaryModel.setFolder(folder);
        binaryModel.setFile(data);
        binaryModel.setCode(StringUUID.uniqueToken());
        binaryModel.setBrief(fileName);

        // Size is the character count, which can differ from the length of data.getBytes() for
        // non-ASCII text.
        binaryModel.setSize(data.length());

        binaryModel.setFolder(folder);
        super.add(data.getBytes(), binaryModel);

        return binaryModel;

    }

    public CMSBinaryModel addAsset(String folder, String fileName, String mimeType, File content) throws WebOSBOException
    {
        CMSBinaryModel binaryModel = new CMSBinaryModel();
        binaryModel.setCreated(System.currentTimeMillis());
        binaryModel.setMimetype(mimeType);
        binaryModel.setCode(StringUUID.uniqueToken());
        // The extension comes from the MIME type first and falls back to the uploaded name's
        // extension. Example: code X with a lookup result of png gives the stored name "X.png".
        String ext = MimeTypeUtil.getExtentionByMimeType(mimeType);
        if(!StringUtils.hasLength(ext))
        {
            ext = FileUtils.getExtension(fileName);
        }
        binaryModel.setFile(binaryModel.getCode() + "." + ext);
        // The uploaded file name survives only in brief.
        binaryModel.setBrief(fileName);

        // File.length() returns a long; the int cast holds sizes only up to Integer.MAX_VALUE
        // bytes.
        binaryModel.setSize((int)content.length());

        binaryModel.setFolder(folder);
        super.add(content, binaryModel);

        return binaryModel;
    }

    public CMSBinaryModel loadByCode(String code) throws WebOSBOException
    {
        Query query = new QueryImpl();
        // Matches either field, so both the generated code and the storage id find the same asset.
        query.and(query.or(query.criteria("code").equal(code), query.criteria("gridfsUUID").equal(code)));
        
        return super.load((QueryImpl)query);
    }

    @Override
    protected Class<CMSBinaryModel> getClassConvetor()
    {
        return CMSBinaryModel.class;
    }

    @Override
    public void init()
    {
        // Runs the base class init first, then adds indexes for the two fields loadByCode
        // searches.
        super.init();

        ensureIndex("code");
        ensureIndex("gridfsUUID");
        ensureIndex("code,gridfsUUID");
    }
}
