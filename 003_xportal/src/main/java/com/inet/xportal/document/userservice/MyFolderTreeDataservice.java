/*
 * Builds the current user's folder hierarchy as a FolderTree. The root is a synthetic node whose
 * uuid and name are both FolderType.ROOT.name(). folderTreeBuilder queries the principal's folders
 * under a parent uuid, adds one node per result, and recurses depth-first into each, so a tree of
 * n folders costs n + 1 queries.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.bo.FolderDocumentBO;
import com.inet.xportal.document.data.FolderTree;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@XPortalDataService(roles = "$firm_user", description = "Document service")
@Named("docxmyfoldertree")
@XPortalPageRequest(uri = "docx/myfolder/tree", result = "json-xstream")
public class MyFolderTreeDataservice extends DataServiceMarker {

    @Inject
    private FolderDocumentBO folderBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        FolderTree myFolder = new FolderTree();
        // This value is passed as the parent id in the first query, so top-level folders are those
        // stored under it.
        myFolder.setUuid(FolderType.ROOT.name());
        myFolder.setName(FolderType.ROOT.name());
        folderTreeBuilder(myFolder);
        return new ObjectWebDataservice(myFolder);
    }

    private void folderTreeBuilder(FolderTree parent) {
        // Query folder by parent
        SearchDTO folders = folderBO.queryMyFolder(SecurityUtil.getPrincipal(), parent.getUuid(), "");
        if (folders != null && folders.getTotal() > 0) {
            // Each item add/found into parent children
            for (FolderDocument folder : (List<FolderDocument>) folders.getItems()) {
                FolderTree dataItem = new FolderTree();
                dataItem.setUuid(folder.getUuid());
                dataItem.setName(folder.getName());

                // Each child is sorted into place as it is added. Its own children are then filled
                // in by recursion before the next sibling is handled, so n siblings mean n sorts
                // of the same list by FolderTree's natural order.
                parent.getChildren().add(dataItem);
                Collections.sort(parent.getChildren());

                // Find children of each child item
                folderTreeBuilder(dataItem);
            }
        }
    }
}
