/*
 * Stores AdditionalPackage records in the "firmtask-additional" store and keeps their uploaded
 * files in TaskBinaryBO, using the package UUID as each file's folder. The add methods first make
 * sure the package is saved and has a UUID. They then upload each file into that folder, record
 * the returned content id on the package and save it again. The add and update methods finish with
 * ruleMatched, which lets each AdditionalService registered in AdditionalManager assign a task UI
 * form or mark the package completed, saving after each change. The query and count methods all
 * start from queryBuilder, which always filters on organId and adds only the optional filters
 * whose arguments are set.
 */
package com.inet.xportal.itask.bo;

import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.document.bo.AbstractionConvertBO;
import com.inet.xportal.itask.cache.AdditionalManager;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.rule.AdditionalService;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("AdditionalPackageBO")
public class AdditionalPackageBO extends MagicContentBO<AdditionalPackage> {
    private static final Logger logger = LoggerFactory.getLogger(AdditionalPackageBO.class);
    /**
     * Field-name-to-class map handed to the base class through childrenConvertMap(); it is static,
     * filled once by the block below and shared by every instance.
     */
    static  Map<String, Class<?>> childrenConvert = new HashMap<>();
    
    @Inject
    private TaskBinaryBO binaryBO;

    @Inject
    private TaskRequestBO requestBO;
    
    @Inject
    private TaskUIFormBO uiFormBO;
    
    static {
        childrenConvert.put("attachments", FileAttachment.class);
        childrenConvert.put("sourceAddress", Organization.class);
        childrenConvert.put("author", SignerInfo.class);
        childrenConvert.put("promulgation", PromulgationInfo.class);
    }

    @Inject
    protected AdditionalPackageBO(MagicContentBF bf) {
        // "firmtask-additional" is the store name this business object is built on; file binaries
        // live in TaskBinaryBO's own store instead.
        super(bf, "firmtask-additional");
    }

    /**
     * Safe add component AdditionalPackage, add attachments for the package.
     *
     * @param address
     * @param attactments
     * @return
     * @throws WebOSBOException
     */
    public String add(AdditionalPackage address, List<Attachment> attactments) throws WebOSBOException {
        // A caller-supplied UUID is kept even when a record already exists under it; that record
        // is then overwritten only by the update below, which runs only when attachments are
        // given.
        if(StringUtils.hasLength(address.getUuid())) {
            //add the package only when no stored package has this UUID
            AdditionalPackage ap = super.load(address.getUuid());
            if(ap == null) {
                String uuid = super.add(address);
                address.setUuid(uuid);
            }
        }else {
            // Without a UUID a new record is always created and its generated id copied back,
            // because the attachment folders below are keyed by it.
            String uuid = super.add(address);
            address.setUuid(uuid);
        }
        if (!CollectionUtils.isEmpty(attactments)) {
            for (Attachment attachment : attactments) {
                // Each Attachment becomes a FileDTO in the package folder, named by UIFormUtil
                // from the field name and the attachment name, and stamped with the current time.
                FileDTO file = new FileDTO();
                file.setFieldname(attachment.getFieldName());
                file.setFile(UIFormUtil.getFileName(attachment.getFieldName(), attachment.getName()));
                file.setMimetype(attachment.getMimeType());
                file.setFolder(address.getUuid());
                file.setSize((int) attachment.getContent().length());
                file.setCreated(System.currentTimeMillis());
                
                //try delete if exists, make sure only one file
                if(address.getAttachments().contains(file)) {
                    // Matching relies on the list's equals test against this FileDTO; on a match
                    // the binary is removed by folder plus file name before the entry is dropped,
                    // and the new upload below takes its place.
                    binaryBO.removeByFolder(file.getFolder(), file.getFile());
                    address.getAttachments().remove(file);
                }
                //add
                String uuid = binaryBO.add(attachment.getContent(), file);
                // An empty content id means the upload returned nothing; that attachment is
                // skipped without an error and the loop goes on.
                if (StringUtils.hasLength(uuid)) {
                    FileAttachment fileAt = new FileAttachment();
                    fileAt.setFilename(file.getFile());
                    fileAt.setContentID(uuid);
                    fileAt.setMimetype(file.getMimetype());
                    fileAt.setSize(file.getSize());
                    fileAt.setFieldname(file.getFieldname());
                    address.getAttachments().add(fileAt);
                }
            }
            // Saved again only when attachments were passed; with none, the stored record is
            // whatever super.add wrote or what already existed.
            super.update(address.getUuid(), address);
        }
        //check the graph ID, get the filter
        ruleMatched(address);
        
        return address.getUuid();
    }
    
    /**
     * Precondition: the package must already be stored, since its UUID is used as the folder and
     * for the update without being created here. Files go into getFiles() as FileInfoModel entries
     * carrying the binary id as gridfs UUID and the package note as brief, and ruleMatched is not
     * called.
     */
    public String addRefuseFiles(AdditionalPackage address, FileUploadAction fileAction) throws WebOSBOException {
        // One timestamp is taken before the loop, so every file of this call gets the same created
        // time.
        Calendar calStart = Calendar.getInstance();
        if (!CollectionUtils.isEmpty(fileAction.getFileUpload())) {
            FileInfoModel iFile;
            // The same index walks getFileUpload, getFileUploadName, getFileName and getFileType,
            // so these lists must line up one to one.
            for(int file=0;file<fileAction.getFileUpload().size();file++){
                File f = fileAction.getFileUpload().get(file);
                // A null upload slot is skipped but still uses up its index, so later names stay
                // aligned with their files.
                if(f == null) {
                    continue;
                }
                String attachmentFileName = fileAction.getFileUploadName().get(file);
                String filename = UIFormUtil.getFileName(fileAction.getFileName(file), attachmentFileName);
                String contentType = fileAction.getFileType(file);

                //transform
                iFile = ((AbstractionConvertBO) binaryBO).getFileModel(f, contentType, filename);

                iFile.setFolder(address.getUuid());
                iFile.setBrief(address.getNote());
                iFile.setCreated(calStart.getTimeInMillis());
                String object_id = ((AbstractionConvertBO) binaryBO).add(f, iFile);
                if (StringUtils.hasLength(object_id)) {
                    iFile.setGridfsUUID(object_id);
                    address.getFiles().add(iFile);
                }
            }
            // The size check also counts files already on the package, so a call whose uploads all
            // fail can still rewrite the record.
            if (address.getFiles().size() > 0) {
                super.update(address.getUuid(), address);
            }
        }
        return address.getUuid();
    }
    
    /**
     * Always creates a new record and replaces any UUID already set on the package, then uploads
     * the files into that folder and runs the rules.
     */
    public String add(AdditionalPackage address, FileUploadAction fileAction) throws WebOSBOException {
        //add content first
        String uuid = super.add(address);
        address.setUuid(uuid);

        //add files
        if (!CollectionUtils.isEmpty(fileAction.getFileUpload())) {
            //add
            FileDTO iFile;
            for (int file = 0; file < fileAction.getFileUpload().size(); file++) {
                File f = fileAction.getFileUpload().get(file);
                if(f == null){
                    continue;
                }
                String attachmentFileName = fileAction.getFileUploadName().get(file);
                // The stored file name comes from UIFormUtil, while the field name recorded below
                // is the raw uploaded file name.
                String filename = UIFormUtil.getFileName(fileAction.getFileName(file), attachmentFileName);
                
                String contentType = fileAction.getFileType(file);

                //transform
                iFile = binaryBO.getFileModel(f, contentType, filename);
                iFile.setFolder(uuid);

                //add to binary
                String object_id = binaryBO.add(f, iFile);
                if (StringUtils.hasLength(object_id)) {
                    FileAttachment fileAt = new FileAttachment();
                    fileAt.setFilename(iFile.getFile());
                    fileAt.setContentID(object_id);
                    fileAt.setMimetype(iFile.getMimetype());
                    fileAt.setSize(iFile.getSize());
                    fileAt.setFieldname(attachmentFileName);
                    address.getAttachments().add(fileAt);
                }
            }
            //save additional
            if (address.getAttachments().size() > 0) {
                super.update(uuid, address);
            }
        }
        //check the graph ID, get the filter
        ruleMatched(address);
        
        return address.getUuid();
    }
    
    /**
     * The first non-null upload removes every binary in the package folder and clears the
     * attachment list, once per call, so new uploads replace all previous ones. With no non-null
     * upload the old attachments stay. The package is always saved and the rules are run again.
     */
    public void update(AdditionalPackage address, FileUploadAction fileAction) throws WebOSBOException {
        //add files
        if (!CollectionUtils.isEmpty(fileAction.getFileUpload())) {
            //add
            boolean deleted = CollectionUtils.isEmpty(address.getAttachments());
            for (int file = 0; file < fileAction.getFileUpload().size(); file++) {
                File f = fileAction.getFileUpload().get(file);
                if(f == null){
                    continue;
                }
                // deleted starts true when the list is already empty, so no removal call is made
                // for a package with nothing attached.
                if(!deleted) {
                    //delete previous
                    binaryBO.removeByFolder(address.getUuid());
                    address.getAttachments().clear();
                    deleted = true;
                }
                // Unlike the add methods, the file name is used as given, without UIFormUtil.
                String filename = fileAction.getFileName(file);
                String contentType = fileAction.getFileType(file);

                //transform
                FileDTO fileAt = binaryBO.getFileModel(f, contentType, filename);
                fileAt.setFolder(address.getUuid());

                //add to binary
                String uuid = binaryBO.add(f, fileAt);
                if (StringUtils.hasLength(uuid)) {
                    FileAttachment attach = new FileAttachment();
                    attach.setFilename(fileAt.getFile());
                    attach.setContentID(uuid);
                    attach.setMimetype(fileAt.getMimetype());
                    attach.setSize(fileAt.getSize());
                    attach.setFieldname(fileAction.getFileUploadName().get(file));
                    address.getAttachments().add(attach);
                }
            }
        }
        // Saved even without uploads, so other field changes made on the package by the caller are
        // written too.
        super.update(address.getUuid(), address);
        
        //check the graph ID, get the filter
        ruleMatched(address);
    }
    
    /**
     * Uses the same filters as the query below plus taskFormUI in uuids. Results come newest
     * requestTime first, and an offset or limit of 0 or less means no paging.
     */
    public SearchDTO<AdditionalPackage> query(String organID, List<String> uuids, String status, int emergency, String findrevicer, String findfield, int offset, int limit) throws WebOSBOException {
        //1. build the queryBuilder
        Query queryBuilder = this.queryBuilder(organID, status, emergency, 0, findrevicer, findfield);
        queryBuilder.field("taskFormUI").in(uuids);
        
        //2. order by desc
        queryBuilder.order("-requestTime");
        
        //3. offset and limit
        if(offset > 0){
            queryBuilder.offset(offset);
        }
        if(limit > 0){
            queryBuilder.limit(limit);
        }

        return super.query((QueryImpl)queryBuilder);
    }
    
    /**
     * time becomes the lower bound of requestTime (requestTime >= time when time > 0). Each map
     * entry adds an equality on its key, e.g. {"status2": "X"} keeps only packages whose status2
     * is "X".
     */
    public long count(String organID, Map<String, String> uuids, String status, long time) {
        //1. build the queryBuilder
        Query queryBuilder = this.queryBuilder(organID, status, 0, time, "", "");
        //2. add extended field
        if(!CollectionUtils.isEmpty(uuids)) {
            for(String key : uuids.keySet()) {
                queryBuilder.field(key).equal(uuids.get(key));
            }
        }
        //get the count number
        return super.count((QueryImpl)queryBuilder);
    }
    
    public long count(String organID, List<String> uuids, String status, long time) {
        //1. build the queryBuilder
        Query queryBuilder = this.queryBuilder(organID, status, 0, time, "", "");
        // Same lower bound on requestTime, restricted to packages whose taskFormUI is one of
        // uuids.
        queryBuilder.field("taskFormUI").in(uuids);

        //get the count number
        return super.count((QueryImpl)queryBuilder);
    }
    
    /**
     * Both the id and organId must match, so a UUID belonging to another organization finds no
     * package.
     */
    public AdditionalPackage loadByOrganId(String uuid, String organID){
        Query queryBuilder = new QueryImpl();
        ((Query) queryBuilder.field("_id").equal(BaseDBStore.getId(uuid)))
                .field("organId").equal(organID);
        
        return super.load((QueryImpl)queryBuilder);
    }
    
    /**
     * Looks up by requestData.ticketID within one organization only.
     */
    public AdditionalPackage loadByTicketId(String organID, String ticketId){
        Query queryBuilder = new QueryImpl();
        ((Query) queryBuilder.field("organId").equal(organID))
                .field("requestData.ticketID").equal(ticketId);
        
        return super.load((QueryImpl)queryBuilder);
    }
    
    public SearchDTO<AdditionalPackage> query(String organID, String status, int emergency, String findrevicer, String findfield, int offset, int limit) throws WebOSBOException {
        //1. build the queryBuilder
        Query queryBuilder = this.queryBuilder(organID, status, emergency, 0, findrevicer, findfield);
        
        //2. order by desc
        queryBuilder.order("-requestTime");
        
        //3. offset and limit
        if(offset > 0){
            queryBuilder.offset(offset);
        }
        if(limit > 0){
            queryBuilder.limit(limit);
        }

        return super.query((QueryImpl)queryBuilder);
    }
    
    public long count(String organID, String status, long time) throws WebOSBOException {
        // No status or time limit is applied when status is empty and time is 0; only the organId
        // filter remains.
        Query queryBuilder = this.queryBuilder(organID, status, 0, time, "", "");
        
        return super.count((QueryImpl)queryBuilder);
    }

    public Query<JSONDB> queryBuilder(String organID, String status, int emergency, long time, String findrevicer, String findfield) {
        // Passes to = 0 and empty procedure and industry codes, so those three filters are never
        // added and time acts only as a lower bound.
        return this.queryBuilder(organID, status, emergency, time, 0, findrevicer, findfield, "", "");
    }
    
    /**
     *
     * @param organID
     * @param status : comma separated list of statuses, empty for all
     * @param emergency : 1 online service only, above 1 offline only, 0 all
     * @param from : lower bound of the request time, 0 for none
     * @param to : upper bound of the request time, 0 for none
     * @param findrevicer
     * @param findfield
     * @param procedureID
     * @param industryCode
     * @return
     */
    public Query<JSONDB> queryBuilder(String organID, String status, int emergency, 
            long from, long to, String findrevicer, String findfield, String procedureID, String industryCode) {
        // Every condition below is combined with organId, so each one narrows the result;
        // arguments that are 0 or empty add nothing.
        Query queryBuilder = new QueryImpl();
        queryBuilder.field("organId").equal(organID);
        
        //add time range
        if(from > 0){
            queryBuilder.field("requestTime").greaterThanOrEq(from);
        }
        if(to > 0){
            queryBuilder.field("requestTime").lessThanOrEq(to);
        }
        
        //emergency
        if(emergency > 0){
            // emergency 1 matches onlineService true; any larger value, e.g. 2, matches false.
            queryBuilder.field("onlineService").equal(emergency == 1);
        }
        //status
        if (StringUtils.hasLength(status)) {
            // The list is split on commas without trimming: "CREATED,COMPLETED" gives two values,
            // while "CREATED, COMPLETED" looks for " COMPLETED".
            queryBuilder.field("status").in(CollectionUtils.asList(status.split(",")));
        }
        //receiver
        if (StringUtils.hasLength(findrevicer)) {
            // The receiver text may match either the source organization name or the author's full
            // name; that OR group is ANDed with the other filters.
            Criteria organName = (Criteria) queryBuilder.criteria("sourceAddress.organName").like(findrevicer);
            Criteria fullName = (Criteria) queryBuilder.criteria("author.fullName").like(findrevicer);
            queryBuilder.and(queryBuilder.or(organName, fullName));
        }
        //procedureID
        if (StringUtils.hasLength(procedureID)) {
            queryBuilder.field("requestData.procedureID").equal(procedureID);
        }
         //searchIndustry
        if (StringUtils.hasLength(industryCode)) {
            queryBuilder.field("requestData.industryCode").equal(industryCode);
        }
        //search subject
        if (StringUtils.hasLength(findfield)) {
            queryBuilder.field("subject").like(findfield);
        }
        
        return queryBuilder;
    }
    /**
     *补充材料
     * @param organID
     * @param status
     * @param replyId
     * @param keywords
     * @param appointmentBefore
     * @param findfield
     * @return
     */
    public long countPackage(String organID, String status, boolean replyId,boolean keywords, boolean appointmentBefore,List<String> findfield) {
        // Starts from the common builder without time or emergency limits. For any status other
        // than exactly "REFUSE", replyId picks packages with or without requestData.replyForOrgID,
        // and keywords picks procedure IDs in or not in findfield. For "REFUSE" only the
        // in-findfield filter applies, while a list such as "REFUSE,CREATED" takes the first
        // branch.
        Query queryBuilder = this.queryBuilder(organID, status, 0, 0, "", "");
        //reply
        if(!DataStatus.REFUSE.name().equals(status)){
            if(replyId){
                queryBuilder.field("requestData.replyForOrgID").exists();
            }else{
                queryBuilder.field("requestData.replyForOrgID").doesNotExist();
            }
            //search fields
            if(keywords){
                queryBuilder.field("requestData.procedureID").in(findfield);
            }else{
                queryBuilder.field("requestData.procedureID").notIn(findfield);
            }
        }else{
            queryBuilder.field("requestData.procedureID").in(findfield);
        }
        //appointment
        if (appointmentBefore) {
            // The cutoff is 1 January of the current year at 00:00:01 in the default time zone;
            // milliseconds are not reset, so the current millisecond value carries over.
            Calendar todayCalendar = Calendar.getInstance();
            //First day of current year
            todayCalendar.set(Calendar.DAY_OF_YEAR, 1);
            todayCalendar.set(Calendar.MONTH, 0);
            //set time
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 1);
            //before the start of the current year
            queryBuilder.field("appointment").lessThan(todayCalendar.getTimeInMillis());
        } 
        
        return super.count((QueryImpl)queryBuilder);
    }

    /**
     * Counts the created online-service packages of the organization in the given request time range.
     *
     * @param replyId 0 counts packages without a reply organization, 1 those with one, any other value gives 0
     * @return
     */
    public long totalBriefcaseReceiver(String referenceId, String findfield,String industryCode, long from, long to, int replyId) {
        // Counts only CREATED packages with onlineService true (emergency 1); findfield serves as
        // the procedure ID filter, and from and to bound requestTime.
        Query find = this.queryBuilder(referenceId, DataStatus.CREATED.name(), 1, from, to, "", "", findfield, industryCode);
        //doesNotExist //exists
        boolean status = true;
        switch (replyId) {
            case 0:
                status = false;
                find.field("requestData.replyForOrgID").doesNotExist();
                break;
            case 1:
                status = false;
                find.field("requestData.replyForOrgID").exists();
                break;
            default:
                break;
        }
        // status stays true only when replyId is neither 0 nor 1; for example, replyId 2 returns 0
        // without querying the store.
        if (status) {
            return 0;
        }
        return super.count((QueryImpl)find);
    }
    /**
     * Created packages of the organization that have no task UI form yet.
     *
     * @param organID
     * @return
     */
    public SearchDTO<AdditionalPackage> queryByEmptyTask(String organID) {
        //1. build the queryBuilder
        Query queryBuilder = new QueryImpl();
        queryBuilder.field("organId").equal(organID);
        queryBuilder.field("status").equal(DataStatus.CREATED.name());
        // Only an exact empty-string taskFormUI matches; no order, offset or limit is set on this
        // query.
        queryBuilder.field("taskFormUI").equal("");
        
        return super.query((QueryImpl)queryBuilder);
    }
    
    /**
     * 
     * @param uuid
     * @return false when no package has this UUID
     */
    public boolean isUrgent(String uuid) {
        if (super.load(uuid) != null) {
            return super.load(uuid).isUrgent();
        }
        return false;
    }

    
    public List<String> urgentAdditional() {
        Query queryBuilder = new QueryImpl();
        queryBuilder.field("urgent").equal(true);
        // Returns distinct "uuid" values over urgent packages of every organization, since no
        // organId filter is added.
        return super.distinct("uuid", (QueryImpl) queryBuilder);
    }

    @Override
    protected Class<AdditionalPackage> getClassConvetor() {
        return AdditionalPackage.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }
    
    /**
     * Precondition: pkg must already have a UUID, because each change is saved under it at once.
     * Each rule key is resolved to a bean from the WebContext cache. A graphID that names an
     * existing UI form sets taskFormUI, and a true ruleBiz marks the package COMPLETED. A later
     * rule overwrites an earlier rule's form, so the last match in key iteration order wins.
     */
    private void ruleMatched(AdditionalPackage pkg) {
        //check the graph ID, get the filter
        for (String name : (Set<String>) (Set) AdditionalManager.INSTANCE.rule().getKeys()) {
            logger.debug("Rule filter: {}", name);
            AdditionalService service = WebContext.INSTANCE.cache()
                    .getBean(name, (Class<AdditionalService>) AdditionalManager.INSTANCE.rule().getItem(name));
            // A rule with no bean in the cache is skipped.
            if (service != null) {
                String uuid = service.graphID(pkg);
                logger.debug("Matched graph: {}", uuid);
                if (StringUtils.hasLength(uuid)) {
                    TaskUIForm uiForm = uiFormBO.loadUIForm(uuid);
                    logger.debug("The task UI form : {}", uiForm);
                    // A graph ID with no stored UI form leaves taskFormUI unchanged.
                    if (uiForm != null) {
                        //set the graph ID and update the additional content
                        pkg.setTaskFormUI(uiForm.getUuid());
                        super.update(pkg.getUuid(), pkg);
                    }
                }
                
                // Checked separately from the graph match, so one rule can both assign a form and
                // complete the package, causing two saves.
                if(service.ruleBiz(pkg)){
                    //mark the package completed
                    pkg.setStatus(DataStatus.COMPLETED.name());
                    pkg.setCompletedTime(System.currentTimeMillis());
                    super.update(pkg.getUuid(), pkg);
                }
            }
        }
    }
}
