package com.inet.xportal.document.bo;

import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.document.pdfconvert.ConvertService;
import com.inet.xportal.document.pdfconvert.Docx2PDFService;
import com.inet.xportal.document.pdfconvert.Odt2PDFService;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;

import org.apache.shiro.util.StringUtils;

public abstract class AbstractionConvertBO<T extends FileDTO> extends AbstractBaseFileBO<T> {

    protected AbstractionConvertBO(MagicContentBF bf, String path)
    {
        super(bf, path);
    }

    /**
     * Returns null and leaves the file untouched when no record has this id; otherwise the stored
     * binary is written into the given file.
     */
    public T loadFile(String id, File file) throws WebOSBOException
    {
        T obj = load(id);
        if (obj != null)
        {
            loadFSFile(obj.getGridfsUUID(), file);
        }
        return obj;
    }

    /**
     * The id of the converted (PDF) content of the record, or null while there is none (not
     * converted, or still "CONVERTING").
     */
    public String convertMetaData(String id) throws WebOSBOException
    {
        T obj = load(id);
        String pdfID = obj == null ? "" : pdfFieldID(obj);
        return StringUtils.hasLength(pdfID) && !"CONVERTING".equalsIgnoreCase(pdfID) ? pdfID : null;
    }

    /**
     * Converts the document, whose content is in file, to PDF: DOCX and ODT here, other types
     * through the conversion engine. A document already converted (or converting) is left as is.
     */
    public void documentConvert(File file, T doc) throws WebOSBOException
    {
        if (StringUtils.hasLength(pdfFieldID(doc)))
        {
            return;
        }
        String ext = MimeTypeUtil.getExtension(doc.getFile(), doc.getMimetype());
        ConvertService service = "docx".equalsIgnoreCase(ext) ? new Docx2PDFService()
                : "odt".equalsIgnoreCase(ext) ? new Odt2PDFService() : null;
        if (service == null)
        {
            pdfConvert(doc);
            return;
        }
        File pdf = new File(file.getAbsolutePath() + ".pdf");
        try
        {
            service.convert(file, pdf);
            pdfSave(doc, pdf);
        }
        finally
        {
            pdf.delete();
        }
    }

    /**
     * Writes the converted content of the record into the given file; null when no record has
     * this id.
     */
    public T convertFile(String id, File file) throws WebOSBOException
    {
        T obj = load(id);
        String pdfID = convertMetaData(id);
        if (obj != null && pdfID != null)
        {
            if (CommonUtil.isObjectId(pdfID))
            {
                loadFSFile(pdfID, file);
            }
            else
            {
                ConfigureLoader.INSTANCE.getFsHandler().getFile(getFileHandler(obj.getFile(), "application/pdf"), pdfID, file);
            }
        }
        return obj;
    }
}
