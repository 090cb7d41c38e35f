/*
 * Keeps one shared-root record per owner and folder ID in the docx-rootshared-folder collection.
 * When a root is added, the UUID of an existing record is returned if one is found. Otherwise the
 * record is stored, and the owner's records whose parentID is the new folder are removed.
 */
package com.inet.xportal.document.bo;

import com.inet.xportal.document.model.RootFolderShared;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("RootFolderSharedBO")
public class RootFolderSharedBO extends MagicContentBO<RootFolderShared> {

   @Inject
   protected RootFolderSharedBO(@ContentContext(context = "DocXContext") MagicContentBF bf) {
      super(bf, "docx-rootshared-folder");

   }

   @Override
   public String add(RootFolderShared doc) throws WebOSBOException {

      // Duplicate guard: if an owner shares the same folder twice, the first record's UUID comes
      // back and nothing new is stored.
      RootFolderShared rootShared = loadByFolderID(doc.getOwner(), doc.getFolderID());
      if (rootShared != null) {
         return rootShared.getUuid();
      } else {
         String result = super.add(doc);
         // Runs only after the add returns. It removes the owner's records whose parentID equals
         // this folder ID.
         removeByParentID(doc.getOwner(), doc.getFolderID());
         return result;
      }
   }

   public RootFolderShared loadByFolderID(String userID, String folderID) throws WebOSBOException {

      // Matches on owner and folderID, the same key that add uses to detect duplicates.
      Query<JSONDB> q = new QueryImpl<JSONDB>().field("owner").equal(userID).field("folderID").equal(folderID);
      return super.load((QueryImpl<JSONDB>) q);
   }

   public void removeByFolderID(String userID, String folderID) throws WebOSBOException {

      Query<JSONDB> q = new QueryImpl<JSONDB>().field("owner").equal(userID).field("folderID").equal(folderID);
      super.remove((QueryImpl<JSONDB>) q);
   }

   public void removeByParentID(String userID, String parentID) throws WebOSBOException {

      // Deletes every record of the owner with this parentID, not just one.
      Query<JSONDB> q = new QueryImpl<JSONDB>().field("owner").equal(userID).field("parentID").equal(parentID);
      super.remove((QueryImpl<JSONDB>) q);
   }

   @Override
   protected Class<RootFolderShared> getClassConvetor() {

      return RootFolderShared.class;
   }

}
