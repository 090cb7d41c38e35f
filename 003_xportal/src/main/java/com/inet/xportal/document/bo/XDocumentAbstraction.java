package com.inet.xportal.document.bo;

import com.inet.xportal.document.data.XFileDTO;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.data.FileUploadDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class XDocumentAbstraction {
    private static final Logger logger = LoggerFactory.getLogger(XDocumentAbstraction.class);

    protected abstract AbstractionDocumentBO getDocXBO();

    /**
     * Add one or more documents to the document storage
     *
     * @param subtree   folder location (folder/subfolder)
     * @param reference reference id
     * @param viewType  preferred view (unused)
     * @param xfiles    file list
     * @return metadata file storage
     * @throws WebOSBOException When the system could not save the documents
     */
    public List<FileUploadDTO> uploadDoc(String subtree, String reference, String viewType, List<XFileDTO> xfiles)
            throws WebOSBOException
    {
        // The owner is the principal of the current security context.
        return uploadDoc(subtree, reference, viewType, SecurityUtil.getPrincipal(), xfiles);
    }

    /**
     * Add one or more documents to the document storage
     *
     * @param subtree    folder location (folder/subfolder)
     * @param reference  reference id
     * @param viewType   preferred view (unused)
     * @param emailOwner owner of the document
     * @param xfiles     file list
     * @return metadata file storage
     * @throws WebOSBOException When the system could not save the documents
     */
    public List<FileUploadDTO> uploadDoc(String subtree, String reference, String viewType, String emailOwner,
                                         List<XFileDTO> xfiles) throws WebOSBOException
    {
        logger.debug("Save file to {} folder anf {} reference {}", subtree, reference);
        List<FileUploadDTO> fileUpload = new ArrayList<>();
        for (XFileDTO xfile : xfiles) {
            ObjectDocument docx = new ObjectDocument();
            docx.setCreated(new Date().getTime());
            docx.setFile(xfile.getFilename());
            // When no mimetype is supplied it is derived from the file name.
            if (!StringUtils.hasLength(xfile.getMimetype()))
            {
                docx.setMimetype(MimeTypeUtil.getMimeTypeByFile(xfile.getFilename()));
            }
            else
            {
                docx.setMimetype(xfile.getMimetype());
            }
            // The long size is narrowed to int. Unlike saveFile, no permission entry is added
            // here.
            docx.setSize((int) xfile.getSize());
            docx.setViewType(0);
            docx.setFolder(subtree);
            docx.setReferenceID(reference);
            // An empty owner leaves the owner field unset.
            if (StringUtils.hasLength(emailOwner))
            {
                docx.setOwner(emailOwner);
            }
            logger.debug("File {} with mimetype {}", docx.getFile(), docx.getMimetype());
            String uuid = getDocXBO().add(xfile.getFile(), docx);
            // Files whose add returns no uuid are left out of the result, and the loop goes on
            // with the next file.
            if (StringUtils.hasLength(uuid))
            {
                docx.setUuid(uuid);
                FileUploadDTO dto = new FileUploadDTO();
                dto.setFilesize(docx.getSize());
                dto.setName(docx.getFile());
                dto.setMimetype(docx.getMimetype());
                dto.setUuid(docx.getUuid());
                fileUpload.add(dto);
            }
        }
        return fileUpload;
    }
}
