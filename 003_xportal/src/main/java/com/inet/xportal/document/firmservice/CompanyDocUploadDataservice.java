/*
 * Stores uploaded files in a company folder for firm admins on docx/firmfile/upload, inside a
 * transaction through FileUploadAction. The inherited chain checks the folder, while the replaced
 * loadDocument removes the need for an existing file, and biz then hands over to doUpload. For
 * each usable file, doUpload works out a name and mimetype, builds an ObjectDocument owned by
 * COMPANY, saves it through documentBO and notifies the folder's members. The saved documents are
 * returned as a list.
 */
package com.inet.xportal.document.firmservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.document.utils.DocumentUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("docxfirmfileupload")
@XPortalDataService(roles = "$firm_admin", description = "Document service")
@XPortalPageRequest(uri = "docx/firmfile/upload", transaction = true,
                            action = "com.inet.xportal.web.action.FileUploadAction", result = "json-xstream")
public class CompanyDocUploadDataservice extends CompanyDocAbstraction {

    @Override
    @SuppressWarnings("unchecked")
    protected ObjectDocument loadDocument(FolderDocument folder, AbstractBaseAction action,
            Map<String, Object> data) throws WebOSBOException {
        // Returns an empty document without reading the file parameter, since the upload creates
        // new entries instead of using an existing one.
        return new ObjectDocument();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected WebDataService biz(FolderDocument folder, ObjectDocument document,
             AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The cast holds because the request annotation declares FileUploadAction as the action.
        FileUploadAction uploadAction = (FileUploadAction) action;
        return doUpload(folder, uploadAction);
    }

    private WebDataService doUpload(FolderDocument folder,
                    FileUploadAction action) throws WebOSBOException {
        // An empty or absent upload list is rejected with FILE_ID_MISSED before any work is done.
        if (CollectionUtils.isEmpty(action.getFileUpload())) {
            action.getViolation().add(new ViolationDTO("FILE_ID",
                    "FILE_ID", 1, "FILE_ID_MISSED"));
            logger.error("File is required.");
            throw new WebOSBOException("Bad request!");
        }
        List<ObjectDocument> res = new ArrayList<ObjectDocument>();
        // Uploaded files, names and types are matched by the same index i. Null, missing or
        // zero-length files are skipped without error, so the result may hold fewer entries than
        // were uploaded, or none at all.
        for (int i = 0; i < action.getFileUpload().size(); i++) {
            File fl = action.getFileUpload().get(i);
            if (fl != null && fl.exists() && fl.length() > 0) {
                String filetype = action.getFileType(i);
                String filename = action.getFileName(i);
                if (!StringUtils.hasLength(filename)) {
                    filename = fl.getName();
                }
                // The extension decides the mimetype when it maps to one, and otherwise the
                // client-sent type is kept. For example, "report.pdf" takes the type mapped for
                // "pdf", while a name with no extension keeps the sent type.
                String ext = FileUtils.getExtension(filename);
                if (StringUtils.hasLength(ext)) {
                    filetype = MimeTypeUtil.getMimeTypeByExtention(ext);
                    if (!StringUtils.hasLength(filetype)) {
                        filetype = action.getFileType(i);
                    }
                }
                ObjectDocument doc = new ObjectDocument();
                doc.setCreated(new Date().getTime());
                doc.setFile(filename);
                doc.setMimetype(filetype);
                doc.setSize((int) fl.length());
                doc.setViewType(0);
                doc.setFolder(folder.getUuid());
                doc.setOwner(FolderType.COMPANY.name());
                doc.setOwnerName(FolderType.COMPANY.name());
                doc.setCreator(SecurityUtil.getPrincipal());
                doc.setCreatorName(SecurityUtil.getAlias());
                // saveFile returns the new UUID, which is set on the document before the document
                // is added to the result and used in the notification.
                doc.setUuid(documentBO.saveFile(fl, doc));
                res.add(doc);
                // notify
                Map httpAction = new HashMap<String, String>();
                // httpAction carries the folder, mimetype and docID for the notification, and
                // shortAction carries the two shortcut keys.
                httpAction.put("folder", folder.getUuid());
                httpAction.put("mimetype", doc.getMimetype());
                httpAction.put("docID", doc.getUuid());
                // shortcut action
                Map shortAction = new HashMap<String, String>();
                shortAction.put("shortcutURL", "DOCUMENT_DOWNLOAD");
                shortAction.put("mshortcutURL", "MOBILE_DOCUMENT_DOWNLOAD");
                // make a notification
                folderBO.notifyMessage(action.getSiteID(), doc.getUuid(), "iDocx", doc.getCreator(), doc.getCreatorName(),
                        "Document share:" + doc.getFile(), DocumentUtils.memberList(folder), shortAction, httpAction);
            }
        }
        // Returns every document saved in the loop, in upload order.
        return new ListWebDataservice(res);
    }
}
