/*
 * Stores and queries folder records in the docx-folder collection, and pushes notifications about
 * them. Private folders are matched on owner equal to the user ID. Company folders are matched on
 * owner equal to the COMPANY folder type name. Shared access is granted when permissions.code
 * matches the ALL right, one of the user's roles, or the user ID itself. Removing a folder first
 * removes its documents through the document business object. At init, each site gets six redirect
 * mappings: plain and MOBILE_ variants for the download, folder list and company-shared keys.
 */
package com.inet.xportal.document.bo;

import com.inet.xportal.document.DocumentConstant;
import com.inet.xportal.document.data.FolderType;
import com.inet.xportal.document.data.RightObject;
import com.inet.xportal.document.data.RightType;
import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.RedirectMapBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.RedirectMapModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.unifiedpush.api.PushMessageAPI;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.message.NotifyMessage;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("FolderDocumentBO")
public class FolderDocumentBO extends MagicContentBO<FolderDocument> implements BeanInitiateInvoke {

   /**
    * Used by remove to delete the documents held in a folder before the folder record is removed.
    */
   @Inject
   private ObjectDocumentBO docxBO;

   /**
    * Receives the per-site redirect mappings created in init.
    */
   @Inject
   private RedirectMapBO  redirectBO;

   /**
    * Tells the base converter that entries of the permissions array become RightObject instances;
    * it is static, so every instance shares it, and childrenConvertMap returns it.
    */
   static Map<String, Class<?>> childrenConvert = new HashMap<>();
   static {
      childrenConvert.put("permissions", RightObject.class);
   }

   @Inject
   protected FolderDocumentBO(@ContentContext(context = "DocXContext") MagicContentBF bf) {
      // Records of this class live in the docx-folder collection of the DocXContext content store.
      super(bf, "docx-folder");
   }

   @Override
   public String add(FolderDocument doc) throws WebOSBOException {
      // Hands owner, parentID and name to the base add along with the document; these are the same
      // three fields that loadByName matches on.
      return super.add(doc, new String[] { "owner", "parentID", "name" });
   }

   public void remove(FolderDocument doc) throws WebOSBOException {
      // Documents filed under the folder's UUID are removed first, then the folder record itself;
      // subfolders are not visited by this method.
      this.docxBO.removeByFolder(doc.getUuid());
      super.remove(doc.getUuid());
   }

   public FolderDocument loadByName(String userID, String parentID, String folderName) throws WebOSBOException {
      // Matches all three of owner, parent folder ID and name at once.
      return super.load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("owner").equal(userID).field("parentID").equal(parentID).field("name").equal(folderName));
   }

   public FolderDocument loadByID(String userID, String folderID) throws WebOSBOException {
      // Loads only a folder owned by this user; the string ID is converted by BaseDBStore.getId
      // before it is compared with _id.
      return super.load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("owner").equal(userID).field("_id").equal(BaseDBStore.getId(folderID)));
   }

   public FolderDocument loadByID(String userID, List<String> roles, String folderID) throws WebOSBOException {
      // Access rule: the ID must match and at least one of the or-criteria must hold. Example: a
      // folder whose permissions hold the code of role "editor" loads for a user whose roles
      // include "editor", even though the owner differs.
      Query<JSONDB> q = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(folderID));
      q.and(q.or(q.criteria("owner").equal(userID), q.criteria("permissions.code").equal(RightType.ALL.name()),
            q.criteria("permissions.code").in(roles), q.criteria("permissions.code").equal(userID)));
      return super.load((QueryImpl<JSONDB>) q);
   }

   public boolean hasChildren(String userID, String folderID) throws WebOSBOException {
      // True when at least one folder of this owner lists folderID as its parent; folders of other
      // owners under the same parent are not counted.
      return super.count((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("owner").equal(userID).field("parentID").equal(folderID)) > 0;
   }

   /**
    * Query Company Shared Folders
    * 
    * @param userID
    *           ID.
    * @param roles
    *           Roles of User.
    * @return List out folder docx
    * @throws WebOSBOException
    *            if error
    */
   public SearchDTO<FolderDocument> queryCompanyShared(String userID, List<String> roles) throws WebOSBOException {
      // Uses the COMPANY type name as the parentID, so this lists the folders whose parentID
      // equals that name.
      return queryCompanyShared(userID, roles, FolderType.COMPANY.name());
   }

   /**
    * Query Company Shared Folders
    * 
    * @param userID
    *           ID.
    * @param roles
    *           Roles of User.
    * @param parentID
    *           Parent of folder.
    * @return List out folder docx
    * @throws WebOSBOException
    *            if error
    */
   public SearchDTO<FolderDocument> queryCompanyShared(String userID, List<String> roles, String parentID) throws WebOSBOException {
      // Company folders are stored with owner set to the COMPANY type name instead of a user ID,
      // and the results are sorted by name.
      Query<JSONDB> q = new QueryImpl<JSONDB>().field("parentID").equal(parentID).field("owner").equal(FolderType.COMPANY.name())
            .order("name");
      // One permission match is enough: the ALL right, any of the user's roles, or the user's own
      // ID.
      q.and(q.or(q.criteria("permissions.code").equal(RightType.ALL.name()), q.criteria("permissions.code").in(roles),
            q.criteria("permissions.code").equal(userID)));
      return super.query((QueryImpl<JSONDB>) q);
   }

   /**
    * Load folder by company shared .
    * 
    * @param userID
    *           ID.
    * @param roles
    *           is set of user role have
    * @param id
    *           of company share
    * @return FolderDocument
    * @throws WebOSBOException
    *            if error
    */
   public FolderDocument loadByCompanyShared(String userID, List<String> roles, String id) throws WebOSBOException {
      // Unlike loadByID with roles, being the owner does not grant access here; the folder must
      // belong to the company and carry a matching permission.
      Query<JSONDB> q = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(id)).field("owner").equal(FolderType.COMPANY.name());
      q.and(q.or(q.criteria("permissions.code").equal(RightType.ALL.name()), q.criteria("permissions.code").in(roles),
            q.criteria("permissions.code").equal(userID)));
      return super.load((QueryImpl<JSONDB>) q);
   }

   /**
    * Query People Shared Folders
    * 
    * @param userID
    *           ID
    * @param roles
    *           Roles of user
    * @param order
    *           Order query
    * @param parent
    *           parent folder ID
    * @param owner
    *           owner of folder
    * @return List out folder docx
    * @throws WebOSBOException
    *            if error
    */
   public SearchDTO<FolderDocument> queryPeopleShared(String userID, List<String> roles, String owner, String parent, String order)
         throws WebOSBOException {
      // Excludes the caller's own folders and the company folders, which leaves folders owned by
      // other people.
      Query<JSONDB> q = new QueryImpl<JSONDB>().field("owner").notEqual(userID).field("owner").notEqual(FolderType.COMPANY.name());
      if (StringUtils.hasLength(owner)) {
         // Optional narrowing to one owner; a null or empty owner skips this filter.
         q.field("owner").equal(owner);
      }
      if (StringUtils.hasLength(parent)) {
         // Without a parent, the query spans shared folders at every depth instead of one level.
         q.field("parentID").equal(parent);
      }
      q.and(q.or(q.criteria("permissions.code").equal(RightType.ALL.name()), q.criteria("permissions.code").in(roles),
            q.criteria("permissions.code").equal(userID)));
      // Falls back to name order when no order field is given; queryMyFolder follows the same
      // rule.
      if (StringUtils.hasLength(order)) {
         q.order(order);
      } else {
         q.order("name");
      }
      return super.query((QueryImpl<JSONDB>) q);
   }

   /**
    * Query Private Folder
    * 
    * @param userID
    *           ID of user
    * @param parent
    *           Parent ID
    * @param order
    *           Order query
    * @return List out folder docx
    * @throws WebOSBOException
    *            if error
    */
   public SearchDTO<FolderDocument> queryMyFolder(String userID, String parent, String order) throws WebOSBOException {
      // Unlike the people-shared query, the parent filter is applied even when parent is empty.
      Query<JSONDB> q = new QueryImpl<JSONDB>().field("owner").equal(userID).field("parentID").equal(parent);
      if (StringUtils.hasLength(order)) {
         q.order(order);
      } else {
         q.order("name");
      }
      return super.query((QueryImpl<JSONDB>) q);
   }

   @Override
   protected Class<FolderDocument> getClassConvetor() {
      return FolderDocument.class;
   }

   @Override
   protected Map<String, Class<?>> childrenConvertMap() {
      // Lets the base class convert the permissions children by using the static map.
      return FolderDocumentBO.childrenConvert;
   }

   public void notifyMessage(String siteID, String activityID, String application, String sender, String from, String msg,
         List<String> receivers, Map<String, String> urls, Map<String, String> uuids) throws WebOSBOException {
      // Nothing is sent when there are no receivers; a null list counts as empty.
      if (CollectionUtils.isEmpty(receivers)) {
         return;
      }
      // push notify client
      Map<String, Object> msgMap = new HashMap<>();
      // The same text goes out as both the alert and the content of the push payload.
      msgMap.put("alert", msg);
      msgMap.put("content", msg);
      // The timestamp is the current time in epoch milliseconds.
      AckMessageImpl ack = new AckMessageImpl(activityID, application, sender, "Contoso Works", msgMap, (new Date()).getTime());
      // Receivers become the aliases of the ack. The web notification below copies its members
      // from these aliases, so the web and mobile channels reach the same users.
      ack.getAlias().addAll(receivers);
      ack.getMessage().put("action", "NOTIFY");
      if (ack.getAlias().size() > 0) {
         // publish message to client
         NotifyMessage notify = new NotifyMessage();
         notify.setSiteID(siteID);
         notify.setActivityID(activityID);
         notify.setApplication(application);
         notify.setSender(sender);
         notify.setFullname(from);
         notify.setMessage(msg);
         notify.getMembers().addAll(ack.getAlias());
         // The URLs and UUID parameters travel only on the web notification, not on the mobile
         // ack.
         notify.setUrls(urls);
         notify.setParams(uuids);
         // Both push services are looked up from the web context bean cache at call time, not
         // injected.
         PushEventBO pushBO = WebContext.INSTANCE.cache().getBean(PushEventBO.class);
         pushBO.message(notify);
         // push message to mobile
         PushMessageAPI pushMessageAPI = WebContext.INSTANCE.cache().getBean(PushMessageAPI.class);
         pushMessageAPI.notify(ack);
      }
   }

   @Override
   public void init() {
      // Runs as the bean's init hook; when the site query returns null or zero sites, no mappings
      // are added.
      SearchDTO<SiteDataModel> sps = WebContext.INSTANCE.cache().getBean(SiteBO.class).query();
      if (sps != null && sps.getTotal() > 0) {
         for (SiteDataModel item : sps.getItems()) {
            // A new model is built for each mapping. Each MOBILE_ prefixed key points to the same
            // target path as its plain counterpart.
            RedirectMapModel maps = new RedirectMapModel();
            maps.setSite(item.getUuid());
            maps.setFrompath(DocumentConstant.DOC_REDIRECT_LOAD);
            maps.setTopath("docx/myfile/download");
            redirectBO.add(maps);

            maps = new RedirectMapModel();
            maps.setSite(item.getUuid());
            maps.setFrompath("MOBILE_" + DocumentConstant.DOC_REDIRECT_LOAD);
            maps.setTopath("docx/myfile/download");
            redirectBO.add(maps);

            maps = new RedirectMapModel();
            maps.setSite(item.getUuid());
            // The folder list key redirects to docx/myfile/list for this site.
            maps.setFrompath(DocumentConstant.FOLDER_REDIRECT_QUERY);
            maps.setTopath("docx/myfile/list");
            redirectBO.add(maps);

            maps = new RedirectMapModel();
            maps.setSite(item.getUuid());
            maps.setFrompath("MOBILE_" + DocumentConstant.FOLDER_REDIRECT_QUERY);
            maps.setTopath("docx/myfile/list");
            redirectBO.add(maps);

            maps = new RedirectMapModel();
            maps.setSite(item.getUuid());
            // The company-shared key redirects to docx/myfolder/frmshared for this site.
            maps.setFrompath(DocumentConstant.FOLDER_COMPANY_QUERY);
            maps.setTopath("docx/myfolder/frmshared");
            redirectBO.add(maps);

            maps = new RedirectMapModel();
            maps.setSite(item.getUuid());
            maps.setFrompath("MOBILE_" + DocumentConstant.FOLDER_COMPANY_QUERY);
            maps.setTopath("docx/myfolder/frmshared");
            redirectBO.add(maps);
         }
      }

   }
}
