/*
 * Renames a company-shared file for firm admins on docx/firmfile/rename, inside a transaction,
 * after the inherited chain has resolved the folder and the current file.
 */
package com.inet.xportal.document.firmservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("docxfirmfilerename")
@XPortalDataService(roles = "$firm_admin", description = "Document service")
@XPortalPageRequest(uri = "docx/firmfile/rename", transaction = true, result = "json-xstream")
public class CompanyDocRenameDataservice extends CompanyDocAbstraction {

    @Override
    @SuppressWarnings("unchecked")
    protected WebDataService biz(FolderDocument folder, ObjectDocument document,
            AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
        // The new name comes from the name parameter, which is separate from the file parameter
        // that selected the document.
        String name = XParamUtils.getString("name", data);
        if (!StringUtils.hasLength(name)) {
            logger.error("File name is required!");
            action.getViolation().add(new ViolationDTO("NAME",
                    "NAME", 1, "NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        // name unchanged
        if(name.equals(document.getFile())) {
            return new ObjectWebDataservice(document);
        }
        // Reached only when the name differs, compared case-sensitively. The new name is checked
        // within the document's folder before the document is changed, so a clash leaves the
        // document untouched and raises NAME_FOUND.
        ObjectDocument doc = documentBO.loadByName(document.getFolder(), name);
        if (doc != null) {
            logger.error("File {} is existed!", name);
            action.getViolation().add(new ViolationDTO("NAME",
                    "NAME", 1, "NAME_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        // update file name
        document.setFile(name);
        // Persists the whole document under its UUID after setFile has changed it in memory.
        documentBO.update(document.getUuid(), document);
        return new ObjectWebDataservice(document);
    }
}
