/*
 * Extends the firm task-submit flow so an agency can create a ticket task from an additional
 * package. It overrides the form lookup, package building, total-time, appointment and expiry
 * hooks, then records the outcome once the request exists. The additional package is the shared
 * state, always loaded by its ID together with the firm's organ ID. additionalBuilder creates or
 * refreshes that package, and the time builders read its stored procedure ID. afterRequestCreated
 * marks the package completed and copies its data into a ticket, a RecordProcess and a
 * ReportSummary. afterProcessKickOff relies on that record already being stored, moves it to
 * in-process and then calls an overridable hook.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.edxml.header.Organization;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.data.TicketDTO;
import com.inet.xportal.expressway.data.TicketStatus;
import com.inet.xportal.expressway.data.TicketType;
import com.inet.xportal.expressway.model.DeptProcedure;
import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.FrameCoreUtilBO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.data.RecordDocDTO;
import com.inet.xportal.framecore.message.MsCoreMessage;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.framecore.model.ReportSummary;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.framecore.util.TaskRequestUtils;
import com.inet.xportal.itask.bizdataservice.FirmTaskSubmitAbstraction;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.itask.utils.UIFormUtil;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Role: The agency creates the ticket tasks.<br>
 * Using this abstract class that will build a task due to input data.
 */
public abstract class DeptTicketCreateAbstraction extends FirmTaskSubmitAbstraction {
  
  /**
   * Stores the RecordProcess built in afterRequestCreated, which afterProcessKickOff reloads by
   * request UUID.
   */
  @Inject
  protected RecordProcessBO recordBO;
  
  /**
   * Holds ReportSummary entries; addReport adds one under task ID xgate.receiver and
   * afterProcessKickOff loads that entry back by the same ID.
   */
  @Inject
  protected ReportSummaryBO reportBO;
  
  /**
   * Loads, adds and updates additional packages; every lookup in this class passes the organ ID as
   * well as the package ID.
   */
  @Inject
  private AdditionalPackageBO packageBO;
  
  /**
   * Writes the latest stored content of a package attachment into a local temp file in
   * fileAttachment.
   */
  @Inject
  private TaskBinaryBO binaryBO;
  
  /**
   * Supplies barcodes, procedure registration and material, user profiles and ticket creation for
   * the firm.
   */
  @Inject
  private ExpwayUtilBO utilBO;
  
  /**
   * Any Throwable from barcode generation is logged and turned into an empty string, so package
   * creation goes on with an empty serialNo instead of failing.
   */
  private String barcodeGeneration(final FirmProfileModel firmProfile) {
    try {
      final String val = utilBO.ticketBarcode(firmProfile);
      logger.debug("Value :{}", val);
      return val;
    } catch (Throwable th) {
      logger.warn("Barcode generation fail. {}", th);
    }
    return "";
  }
  
  /**
   * With a form that has attributes, builds a fresh list: each attribute whose type value starts
   * with FILE yields its name plus an underscore, once. For attributes cv=FILE_Resume and
   * name=TEXT the result is [cv_]. The parent's list is used only when the form or its attributes
   * are absent, so it is never merged with this one.
   */
  @Override
  protected final List<String> subfixExclusive(TaskUIForm uiForm) {
    if ((uiForm == null) || CollectionUtils.isEmpty(uiForm.getAttributes())) {
      return super.subfixExclusive(uiForm);
    }
    
    final List<String> attrs = new ArrayList<String>();
    for (final String attr : uiForm.getAttributes().keySet()) {
      final String value = uiForm.getAttributes().get(attr);
      if (StringUtils.hasLength(value) && value.startsWith("FILE") && !attrs.contains(attr + "_")) {
        attrs.add(attr + "_");
      }
    }
    
    return attrs;
  }
  
  @Override
  protected final Object[] loadTaskRequest(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final List<String> addlItemList,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
    // The parent loads the form and the request first; this method only replaces the form in
    // element 0.
    final Object[] objects = super.loadTaskRequest(siteModel, subFirm, addlItemList, action, params);
    // Element 1 is the request; a non-empty UUID means the request already exists, and it is
    // returned as loaded without choosing a procedure form.
    if (StringUtils.hasLength(((TaskRequest) objects[1]).getUuid())) {
      return objects;
    }
    
    // Resolves the firm from the site's context and domain, then its registration data, which
    // gives the organ ID used for the package and mapping lookups.
    final FirmProfileBO firmProfileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
    final FirmProfileModel firmProfile = (firmProfileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain()));
    final FirmRegisterDTO firmData = TaskRequestUtils.loadFirmRegister(siteModel, firmProfile, subFirm);
    
    // The procedure ID parameter is only a fallback: a procedure ID already stored in the package
    // wins, and if the package has none the parameter value is written into it and saved.
    String procedureId = XParamUtils.getString("procedureID", params);
    final String packageUUID = XParamUtils.getString("additionalID", params);
    if (StringUtils.hasLength(packageUUID)) {
      final AdditionalPackage addPack = packageBO.loadByOrganId(packageUUID, firmData.getOrganiId());
      if (addPack != null) {
        final String procedureId2 = PackageUtil.getProcedureID(addPack.getRequestData());
        if (StringUtils.hasLength(procedureId2)) {
          procedureId = procedureId2;
        } else if (StringUtils.hasLength(procedureId)) {
          addPack.getRequestData().put("procedureID", procedureId);
          packageBO.update(addPack.getUuid(), addPack);
        }
      }
    }
    
    // With a procedure known, a mapping for this organ and procedure swaps in its own form as
    // element 0; a missing mapping or form leaves the parent's form in place.
    if (StringUtils.hasLength(procedureId)) {
      final ProdTaskUIMapBO mapBO = WebContext.INSTANCE.cache().getBean(ProdTaskUIMapBO.class);
      final ProdTaskUIMap mapping = mapBO.loadByProcedure(firmData.getOrganiId(), procedureId);
      if (mapping != null) {
        final TaskUIForm uiform = uiformBO.load(mapping.getTaskUI());
        if (uiform != null) {
          objects[0] = uiform;
        }
      }
    }
    
    return objects;
  }
  
  /**
   * Returns the package ID for the request. With no ID from the parent and a profileID key in the
   * parameters, it validates the input and creates a new package. With an ID, it reloads that
   * package and fills gaps in it. Otherwise the parent's empty result is returned.
   */
  @Override
  protected final String additionalBuilder(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final Map<String, String> uiTplate,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
    String additionalID = super.additionalBuilder(siteModel, subFirm, uiTplate, action, params);
    logger.debug("Addtional ID : {}", additionalID);
    final FirmProfileBO profileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
    
    final FirmProfileModel firmProfile = (profileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain()));
    final FirmRegisterDTO firmData = TaskRequestUtils.loadFirmRegister(siteModel, firmProfile, subFirm);
    
    // The key must be present, yet an empty value is still rejected below; each failed check adds
    // a violation to the action before throwing, so the caller can report which field failed.
    if (!StringUtils.hasLength(additionalID) && params.containsKey("profileID")) {
      // User profile for user interaction
      final String profileId = XParamUtils.getString("profileID", params);
      if (!StringUtils.hasLength(profileId)) {
        logger.error("Missing user profile.");
        action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_MISSED"));
        throw new WebOSBOException("Bad request!");
      }
      
      final String procedureId = XParamUtils.getString("procedureID", params);
      if (!StringUtils.hasLength(procedureId)) {
        logger.error("Missing procedure.");
        action.getViolation().add(new ViolationDTO("PROCEDURE_ID", "PROCEDURE_ID", 1, "PROCEDURE_ID_MISSED"));
        throw new WebOSBOException("Bad request!");
      }
      
      if (firmProfile == null) {
        logger.error("Firm profile is missing.");
        action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_MISSED"));
        throw new WebOSBOException("Bad request!");
      }
      
      // The procedure must be registered for this firm's profile; the returned DeptProcedure
      // supplies the subject, name and industry stored in the package.
      final DeptProcedure procedure = utilBO.deptRegistered(firmProfile, firmData.getProfileID(), procedureId);
      if (procedure == null) {
        logger.error("Procedure {} is not registered by this firm.", procedureId);
        action.getViolation().add(new ViolationDTO("PROCEDURE_ID", "PROCEDURE_ID", 1, "PROCEDURE_NOT_REGISTERED"));
        throw new WebOSBOException("Bad request!");
      }
      
      final UserProfile  user = utilBO.userProfile(profileId);
      if (user == null) {
        logger.error("User profile is not found.");
        action.getViolation().add(new ViolationDTO("PROFILE", "PROFILE", 1, "PROFILE_NOT_FOUND"));
        throw new WebOSBOException("Bad request!");
      }
      
      // The user's email goes into the signer position and the full name into the signer name;
      // afterRequestCreated later copies this full name into the record.
      final SignerInfo info = new SignerInfo();
      info.setPosition(user.getEmail());
      info.setFullName(user.getFullname());
      
      // The source address is built from the firm registration with the other fields left empty.
      // afterRequestCreated and externalDataTaskRequest skip packages without a source address, so
      // setting it here lets them act on this package.
      final AdditionalPackage addPack = new AdditionalPackage();
      addPack.setOnlineService(false);
      addPack.setAuthor(info);
      addPack.setOrganId(firmData.getOrganiId());
      addPack.setSourceAddress(new Organization(firmData.getOrganiId(),
                                                "",
                                                firmData.getProfileName(),
                                                firmData.getProfileAddress(),
                                                "",
                                                firmData.getProfilePhone(),
                                                "",
                                                ""));
      addPack.setSubject(procedure.getProcedureName());
      addPack.setPromulgation(new PromulgationInfo(firmProfile.getName(), new Date()));
      // receiverPlace defaults to the UNIT ticket type name and later becomes the ticket's type.
      addPack.setReceiverPlace(XParamUtils.getString("receiverPlace", params, TicketType.UNIT.name()));
      // These requestData keys are read back through PackageUtil getters in later steps; serialNo
      // is empty if barcode generation failed, and ticketID is a fresh unique token.
      addPack.getRequestData().put("serialNo", barcodeGeneration(firmProfile)); 
      addPack.getRequestData().put("ticketID", StringUUID.uniqueToken());
      addPack.getRequestData().put("procedureID", procedure.getProcedureID());
      addPack.getRequestData().put("procedureName", procedure.getProcedureName());
      addPack.getRequestData().put("industryCode", procedure.getIndustry());
      addPack.getRequestData().put("profileID", profileId);
      addPack.getRequestData().put("isPostOffice", XParamUtils.getBoolean("isPostOffice", params));
      
      logger.debug("Add additional data: {}", addPack.getRequestData());
      // The ID returned by the add call becomes this method's result.
      additionalID = packageBO.add(addPack);
      logger.debug("After added: {}", additionalID);
    } else if (StringUtils.hasLength(additionalID)) {
      // Update submit information for the exists package.
      final AdditionalPackage addPack = packageBO.loadByOrganId(additionalID, firmData.getOrganiId());
      // The lookup is scoped to the firm's organ, so an ID from another organ is treated as
      // unknown and the result is cleared to empty.
      if (addPack == null) {
        // Wrong code
        additionalID = "";
      } else {
        // Fills a missing procedure ID from the parameters and saves it, so the time builders that
        // read the procedure from the package can find it.
        if (!StringUtils.hasLength(PackageUtil.getProcedureID(addPack.getRequestData()))) {
          final String procedureId2 = XParamUtils.getString("procedureID", params);
          if (StringUtils.hasLength(procedureId2)) {
            addPack.getRequestData().put("procedureID", procedureId2);
            packageBO.update(addPack.getUuid(), addPack);
          }
        }
        
        // Additional files in additional package
        if (!CollectionUtils.isEmpty(addPack.getAttachments()) && (action instanceof FileUploadAction)) {
          logger.debug("Attachements of form builder");
          final FileUploadAction fileAction = (FileUploadAction) action;
          // When the action has no uploads, all four parallel lists are created together, because
          // fileAttachment indexes into them and appends to them in step.
          if (CollectionUtils.isEmpty(fileAction.getFileUpload())) {
            fileAction.setFileUpload(new ArrayList<File>());
            fileAction.setFileUploadContentType(new ArrayList<String>());
            fileAction.setFileUploadFileName(new ArrayList<String>());
            fileAction.setFileUploadName(new ArrayList<String>());
          }
          // Stored package attachments fill the FILE fields the user did not upload, and
          // attachments not bound to a FILE field of the template are appended as well.
          fileAttachment(fileAction, uiTplate, addPack.getAttachments());
        }
      }
    }
    
    return additionalID;
  }
  
  /**
   * Copies the package's source address, user profile and ticket fields into the request's
   * requestData. It does nothing when the package is missing or has no source address. The user
   * profile is added only when the package names one and it can be loaded.
   */
  protected final void externalDataTaskRequest(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final TaskRequest request,
          final AbstractBaseAction action,
          final Map<String, Object> params) {
    final AdditionalPackage addPack = packageBO.loadByOrganId(request.getAdditionalID(), request.getOrganId());
    if ((addPack == null) || (addPack.getSourceAddress() == null)) {
      return;
    }
    
    final String profileID = PackageUtil.getUserProfileID(addPack.getRequestData());
    if (StringUtils.hasLength(profileID)) {
      final UserProfile  user = utilBO.userProfile(profileID);
      if (user != null) {
        request.getRequestData().put("userProfile", user);
      }
    }
    request.getRequestData().put("sourceAddress", addPack.getSourceAddress());
    request.getRequestData().put("serialNo", PackageUtil.getTicketSerial(addPack.getRequestData()));
    request.getRequestData().put("industryCode", PackageUtil.getIndustryCode(addPack.getRequestData()));
    request.getRequestData().put("procedureID", PackageUtil.getProcedureID(addPack.getRequestData()));
    request.getRequestData().put("procedureName", PackageUtil.getProcedureName(addPack.getRequestData()));
  }
  
  /**
   * Keeps the parent's total when it is positive or when there is no package ID. Otherwise it uses
   * the hours of the procedure material. When the package exists but the procedure ID, firm
   * profile or material is missing, or the hours are zero or less, it returns 360. For material
   * with 48 hours the result is 48, and with 0 hours it is 360. A missing package returns the
   * parent's value unchanged.
   */
  @Override
  protected final int totalTimeBuilder(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final String additionalID,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
    final int total = super.totalTimeBuilder(siteModel, subFirm, additionalID, action, params);
    if (total > 0 || !StringUtils.hasLength(additionalID)) {
      return total;
    }
    
    final FirmProfileBO firmProfileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
    final FirmProfileModel firmProfile = (firmProfileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain()));
    final FirmRegisterDTO firmData = TaskRequestUtils.loadFirmRegister(siteModel, firmProfile, subFirm);
    final AdditionalPackage addPack = packageBO.loadByOrganId(additionalID, firmData.getOrganiId());
    if (addPack == null) {
      return total;
    }
    
    final String procedureId = PackageUtil.getProcedureID(addPack.getRequestData());
    if (!StringUtils.hasLength(procedureId)) {
      return 360;
    }
    
    if (firmProfile == null) {
      return 360;
    }
    
    final ProcedureMaterial material = utilBO.procedureLoad(firmProfile, firmData.getProfileID(), procedureId);
    if (material == null) {
      return 360;
    } else {
      return material.getHours() > 0 ? material.getHours() : 360;
    }
  }
  
  /**
   * Keeps the parent's appointment when it is positive, or when there is no positive total time to
   * schedule. Otherwise it asks FrameCoreUtilBO for free time of totalTime in the firm's organ. It
   * returns element 1 of the dates in epoch milliseconds. A null result, fewer than two dates or a
   * null second date falls back to the parent's value.
   */
  @Override
  protected final long appointmentBuilder(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final int totalTime,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
    final long appointment = super.appointmentBuilder(siteModel, subFirm, totalTime, action, params);
    if (appointment > 0 || totalTime <= 0) {
      return appointment;
    }
    
    final FirmProfileBO firmProfileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
    final FirmProfileModel firmProfile = (firmProfileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain()));
    final FirmRegisterDTO firmData = TaskRequestUtils.loadFirmRegister(siteModel, firmProfile, subFirm);
    
    final FrameCoreUtilBO util = WebContext.INSTANCE.cache().getBean(FrameCoreUtilBO.class);
    final Date[] freeTime = util.findAvailableDate(firmData.getOrganiId(), totalTime);
    if ((freeTime == null) || (freeTime.length <= 1) || (freeTime[1] == null)) {
      return appointment;
    }
    
    return freeTime[1].getTime();
  }
  
  /**
   * Returns the parent's expiry when it is positive; otherwise it derives one from the procedure's
   * maximum wait, counted from now. Each missing input gives 0: no package ID, no package, no
   * procedure, a maximum wait of zero or less, or a result that is not two dates with a second
   * date.
   */
  @Override
  protected final long expiredTimeBuilder(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final String additionalID,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
    final long timeWait = super.expiredTimeBuilder(siteModel, subFirm, additionalID, action, params);
    if (timeWait > 0) {
      return timeWait;
    }
    
    if (!StringUtils.hasLength(additionalID)) {
      return 0L;
    }
    
    final FirmProfileBO firmProfileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
    final FirmProfileModel firmProfile = (firmProfileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain()));
    final FirmRegisterDTO firmData = TaskRequestUtils.loadFirmRegister(siteModel, firmProfile, subFirm);
    logger.debug("load additional {} by organ {}", additionalID, firmData.getOrganiId());
    final AdditionalPackage addPack = packageBO.loadByOrganId(additionalID, firmData.getOrganiId());
    logger.debug("found additional {}: {}", additionalID, addPack);
    if (addPack == null) {
      return 0L;
    }
    
    final FirmProcedureBO procedureBO = WebContext.INSTANCE.cache().getBean(FirmProcedureBO.class);
    // The procedure is looked up with the site's organ ID and the procedure ID stored in the
    // package, not a request parameter.
    final FirmProcedure procedure = procedureBO.loadByProcedureID(siteModel.getOrganiId(), PackageUtil.getProcedureID(addPack.getRequestData()));
    if (procedure == null || procedure.getMaxTimeWait()<=0) {
      return 0L;
    }
    
    logger.debug("found max time wait {}", procedure.getMaxTimeWait());
    final FrameCoreUtilBO util = WebContext.INSTANCE.cache().getBean(FrameCoreUtilBO.class);
    // The search starts at the current time and spans the maximum wait; the second returned date,
    // in epoch milliseconds, is the expiry.
    final Date[] freeTime = util.findAvailableDate(siteModel.getOrganiId(), new Date(), procedure.getMaxTimeWait());
    if ((freeTime == null) || (freeTime.length != 2) || (freeTime[1] == null)) {
      return 0L;
    }
    
    return freeTime[1].getTime();
  }
  
  /**
   * Runs after the request exists and needs a package with a source address. It marks the package
   * completed and creates the ticket when a profile is set. Then it stores the RecordProcess,
   * publishes procedure values to the response and deletes uploaded files. Last, it adds the
   * receiver report and pushes an MSCORE_SUBMIT message. A request without an additional ID, or
   * whose package is missing or lacks a source address, is left untouched.
   */
  protected final void afterRequestCreated(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final TaskUIForm template,
          final TaskRequest request,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
    if (!StringUtils.hasLength(request.getAdditionalID())) {
      return;
    }
    
    final AdditionalPackage addPack = packageBO.loadByOrganId(request.getAdditionalID(), request.getOrganId());
    if ((addPack == null) || (addPack.getSourceAddress() == null)) {
      return;
    }
    
    final boolean isPostOffice = PackageUtil.isPostOffice(addPack.getRequestData());
    // A parameter value overrides the flag stored in the package, which serves as the default; the
    // ticket below reads the updated flag from the same map.
    addPack.getRequestData().put("isPostOffice", XParamUtils.getBoolean("isPostOffice", params, isPostOffice));
    addPack.setStatus(DataStatus.COMPLETED.name());
    addPack.setCompletedTime(System.currentTimeMillis());
    packageBO.update(addPack.getUuid(), addPack);
    
    final String profileId = PackageUtil.getUserProfileID(addPack.getRequestData());
    if (StringUtils.hasLength(profileId)) {
      // The ticket joins request times and IDs with package data: ticketCode is the request UUID,
      // ticketID is the token stored with the package, and type is the receiver place.
      final TicketDTO dto = new TicketDTO();
      dto.setAppointmentTime(request.getAppointment());
      dto.setTotalTime(request.getTotalTime());
      dto.setTicketID(PackageUtil.getTicketID(addPack.getRequestData()));
      dto.setTicketCode(request.getUuid());
      dto.setCreated(addPack.getRequestTime());
      dto.setCreator(SecurityUtil.getAlias());
      dto.setFirmName(addPack.getSourceAddress().getOrganName());
      dto.setFirmUUID(addPack.getSourceAddress().getOrganId());
      dto.setFirmAddress(addPack.getSourceAddress().getOrganAdd());
      dto.setIndustry(PackageUtil.getIndustryCode(addPack.getRequestData()));
      dto.setProcedure(PackageUtil.getProcedureID(addPack.getRequestData()));
      dto.setProcedureName(PackageUtil.getProcedureName(addPack.getRequestData()));
      dto.setProfileID(profileId);
      dto.setSubject(request.getSubject());
      dto.setStatus(TicketStatus.CREATED.name());
      dto.setSerialNo(PackageUtil.getTicketSerial(addPack.getRequestData()));
      dto.setReceiptNo(request.getReceiptNo());
      dto.setIsPostOffice(PackageUtil.isPostOffice(addPack.getRequestData()));
      dto.setType(addPack.getReceiverPlace());
      
      logger.debug("Ticket {} is adding..", dto.getProcedureName());
      // The ticket is sent only with both a profile and a procedure ID and a resolvable firm; a
      // failure in ticketCreate is logged and the method continues, so the record and report are
      // still stored.
      if (StringUtils.hasLength(dto.getProfileID()) && StringUtils.hasLength(dto.getProcedure())) {
        final FirmProfileBO firmProfileBO = WebContext.INSTANCE.cache().getBean(FirmProfileBO.class);
        final FirmProfileModel firmProfile = (firmProfileBO.loadByDomain(siteModel.getFirmContext(), siteModel.getCloudDomain()));
        if (firmProfile != null) {
          try {
            logger.debug("Ticket {} is creating...", dto.getSerialNo());
            utilBO.ticketCreate(firmProfile, dto);
          } catch (final Throwable th) {
            logger.warn("Submit data is fail: {}", th);
          }
        }
      }
    }
    
    // Add more information into document record.
    final RecordProcess record = new RecordProcess();
    // The record links the package, by its UUID, to the request; received time comes from the
    // package and appointment and total time from the request.
    record.setAdditionalID(addPack.getUuid());
    record.setOrganId(request.getOrganId());
    record.setOrganName(UIFormUtil.getOrgName(siteModel, subFirm));
    record.setReceivedTime(addPack.getRequestTime());
    // This record need to be complete before the expired.
    record.setReceivedWait(request.getExpiredTime());
    record.setAppointment(request.getAppointment());
    record.setTotalTime(request.getTotalTime());
    record.setCreated(System.currentTimeMillis());
    // The full name is taken from the package author, which additionalBuilder fills from the user
    // profile.
    record.setFullName(addPack.getAuthor().getFullName());
    record.setCreator(SecurityUtil.getPrincipal());
    record.setCreatorName(SecurityUtil.getAlias());
    record.setRequestID(request.getUuid());
    record.setGraphID(request.getGraphID());
    record.setProcedureID(PackageUtil.getProcedureID(addPack.getRequestData()));
    record.setProcedureName(PackageUtil.getProcedureName(addPack.getRequestData()));
    record.setIndustry(PackageUtil.getIndustryCode(addPack.getRequestData()));
    record.setSerialNo(PackageUtil.getTicketSerial(addPack.getRequestData()));
    record.setReceiptNo(request.getReceiptNo());
    record.setSubject(request.getSubject());
    record.setStatus(DataStatus.CREATED.name());
    // numberOfRecord defaults to 1; recordBook and recordOrder are taken from the parameters as
    // given.
    record.setNumberOfRecord(XParamUtils.getInteger("numberOfRecord", params, 1));
    record.setRecordBook(XParamUtils.getString("recordBook", params));
    record.setRecordOrder(XParamUtils.getString("recordOrder", params));
    // The record counts as a reply only when the package holds both a task request ID and a
    // reply-for organ ID.
    final String taskReqId = PackageUtil.getTaskRequestID(addPack.getRequestData());
    final String taskReqOrg = PackageUtil.getReplyForOrgID(addPack.getRequestData());
    record.setReplyFor(StringUtils.hasLength(taskReqId) && StringUtils.hasLength(taskReqOrg));
    
    // Confirm documents the request processing
    documentBuilder(record, template, request, action, params);
    // documentBuilder runs before the add, so the stored record already lists its documents.
    recordBO.add(record);
    
    // Add to action parameter and response will be contains that.
    if (StringUtils.hasLength(record.getProcedureID())) {
      // Underscore-prefixed keys expose procedure name, ID, industry and profile in the response;
      // they are set only when the record has a procedure ID.
      action.getRequestParams().put("_procedureName", record.getProcedureName());
      action.getRequestParams().put("_procedure", record.getProcedureID());
      action.getRequestParams().put("_industry", record.getIndustry());
      if (StringUtils.hasLength(profileId)) {
        action.getRequestParams().put("_profileID", profileId);
      }
    }
    // When the package had attachments, the upload list can hold temp files written by
    // fileAttachment; every uploaded file in the list is deleted once the record is stored.
    if (!CollectionUtils.isEmpty(addPack.getAttachments()) && (action instanceof FileUploadAction)) {
      final List<File> files = ((FileUploadAction) action).getFileUpload();
      for (final File f : files) {
        f.delete();
      }
    }
    
    // The report is converted from the record, so it carries the documents and fields set above.
    addReport(record, addPack, action, params);
    
    // MSCore MESSAGE
    try {
      // The push message is best effort: any Throwable is logged and nothing stored above is
      // undone.
      final  MsCoreMessage data = new MsCoreMessage();
      data.setRequestID(request.getUuid());
      data.setAdditionalID(addPack.getUuid());
      data.setStatus("MSCORE_SUBMIT");
      final PushEventBO eventBO = WebContext.INSTANCE.cache().getBean(PushEventBO.class);
      eventBO.message(data);
    } catch (Throwable th) {
      logger.warn("MsCoreMessage fail! {}", th);
    }

  }
  
  /**
   * Needs the record stored by afterRequestCreated; without it nothing happens. It merges
   * documents again, stamps the kickoff time and moves the record to INPROCESS. It completes the
   * xgate.receiver report with the current user and time. It then calls the overridable hook,
   * passing a report that may be null.
   */
  protected final void afterProcessKickOff(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final TaskUIForm template,
          final TaskRequest request,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
    // Document record of RecordProcess had constructed at afterRequestCreated()
    final RecordProcess record = recordBO.loadByRequest(request.getUuid());
    if (record == null) {
      // No process record for the request.
      return;
    }
    // Confirm documents the request processing
    documentBuilder(record, template, request, action, params);

    record.setKickoffTime(System.currentTimeMillis());
    record.setStatus(DataStatus.INPROCESS.name());
    recordBO.update(record.getUuid(), record);

    // The receiver report added by addReport is found by organ, request ID and the xgate.receiver
    // task ID; its completion time was 0 until this update.
    final ReportSummary report = reportBO.loadByRequestID(record.getOrganId(),
            record.getRequestID(),
            "xgate.receiver");
    if (report != null) {
      report.setTaskProcessor(SecurityUtil.getPrincipal());
      report.setTaskProcessorName(SecurityUtil.getAlias());
      report.setTaskCompletedTime(System.currentTimeMillis());
      reportBO.update(report.getUuid(), report);
    }

    afterProcessKickOff(siteModel, subFirm, template, request, record, report, action, params);
  }
  
  /**
   * Process kick-off notice the receiver already started process the task request.
   * 
   * @param siteModel
   *          current site context.
   * @param template
   *          to build user interface form base on current.
   * @param request
   *          task request wait for process.
   * @param record
   *          process histories.
   * @param report
   *          the received information of this process.
   */
  protected void afterProcessKickOff(final SiteDataModel siteModel,
          final SubFirmProfile subFirm,
          final TaskUIForm template,
          final TaskRequest request,
          final RecordProcess record,
          final ReportSummary report,
          final AbstractBaseAction action,
          final Map<String, Object> params) throws WebOSBOException {
  }
  
  /**
   * Merges the request's attachments and the template's FILE fields into the record's document
   * list. A template without attributes stops it before anything is merged. Attachments are added
   * once per field name, so the second call from afterProcessKickOff adds no duplicates.
   */
  private void documentBuilder(final RecordProcess record,
          final TaskUIForm template,
          final TaskRequest request,
          final AbstractBaseAction action,
          final Map<String, Object> params) {
    if ((template == null) || CollectionUtils.isEmpty(template.getAttributes())) {
      return;
    }
    
    if (!CollectionUtils.isEmpty(request.getAttachments())) {
      for (final FileInfoModel fm : request.getAttachments()) {
        boolean exists = false;
        for (final RecordDocDTO rec : record.getDocuments()) {
          if (rec.getFieldname().equals(fm.getFieldname())) {
            exists = true;
            break;
          }
        }
        if (!exists) {
          record.getDocuments().add(new RecordDocDTO(fm));
        }
      }
    }
    
    for (final String attrName : template.getAttributes().keySet()) {
      final String type = template.getAttributes().get(attrName);
      if (!StringUtils.hasLength(type) || !type.startsWith("FILE")) {
        // Not static FILE input
        continue;
      }
      
      boolean once = false;
      // The attrName_hardcopy parameter marks whether a paper copy is needed; the first document
      // with the same field name takes the title and this flag.
      final boolean hardcopy = XParamUtils.getBoolean(attrName + "_hardcopy", params, false);
      for (final RecordDocDTO rec : record.getDocuments()) {
        if (!attrName.equals(rec.getFieldname())) {
          // Current document not with template file
          continue;
        }
        
        // The part after the first five characters is the title: FILE_Passport gives Passport, and
        // a bare FILE sets no title.
        if (type.length() > 5) {
          rec.setTitle(type.substring(5));
        }
        // Set whether you need to submit hard copy file to gov. authorization
        // or not.
        rec.setHardcopy(hardcopy);
        once = true;
        break;
      }
      // A FILE field with no document but a hardcopy request still gets an entry, with the request
      // UUID as folder and the attrName_note parameter as brief.
      if (!once && hardcopy) {
        final RecordDocDTO rds = new RecordDocDTO();
        rds.setFieldname(attrName);
        rds.setHardcopy(XParamUtils.getBoolean(attrName + "_hardcopy", params, false));
        rds.setFolder(request.getUuid());
        rds.setFile(attrName);
        rds.setBrief(XParamUtils.getString(attrName + "_note", params, ""));
        if (type.length() > 5) {
          rds.setTitle(type.substring(5));
        }
        record.getDocuments().add(rds);
      }
    }
  }
  
  /**
   * File uploaded list containing main content and attachment.<br>
   * Provide the files list back due to ui template, files attached in additional
   * package require to display and allow to modify.
   */
  private void fileAttachment(final FileUploadAction action, final Map<String, String> uiTplate, final List<FileAttachment> attachments) {
    // Keeps the four upload lists aligned by index. For each FILE field of the template, an
    // existing upload with a file wins. Otherwise the matching attachment's latest content is
    // written to contentID.tmp in the upload directory. That file then replaces the entry at the
    // field's index or is appended.
    for (final String field : uiTplate.keySet()) {
      if (!uiTplate.get(field).startsWith("FILE")) {
        continue;
      }
      
      // indexOf gives -1 when the field was not uploaded, which selects the append branch below.
      final int index = action.getFileUploadName().indexOf(field);
      logger.debug("fileAttachment: {} found at {}", field, index);
      if ((index >= 0) && (action.getFileUpload().get(index) != null)) {
        continue;
      }
      
      for (final FileAttachment attachment : attachments) {
        if (!attachment.getFieldname().equals(field)) {
          continue;
        }
        
        try {
          final File tmp = new File(action.getUploadSaveDir(), attachment.getContentID() + ".tmp");
          binaryBO.getLast(attachment.getContentID(), tmp);
          logger.debug("Load file content: {}", tmp);
          // An absent or empty temp file skips only this attachment; exceptions are logged per
          // attachment, so one failure does not stop the rest.
          if (!tmp.exists() || tmp.length() <= 0) {
            // Load file fail
            continue;
          }
          
          if (index >= 0) {
            action.getFileUploadContentType().set(index, attachment.getMimetype());
            action.getFileUploadName().set(index, attachment.getFieldname());
            action.getFileUploadFileName().set(index, attachment.getFilename());
            action.getFileUpload().set(index, tmp);
          } else {
            action.getFileUploadContentType().add(attachment.getMimetype());
            action.getFileUploadName().add(attachment.getFieldname());
            action.getFileUploadFileName().add(attachment.getFilename());
            action.getFileUpload().add(tmp);
          }
        } catch (final Throwable th) {
          logger.warn("File {} content load fail. {}", attachment.getFilename(), th);
        }
      }
    }
    
    logger.debug("Check file attachment in additional package so added to request");
    // This second pass appends each attachment whose field is not in the template or is mapped to
    // a non-FILE type, so package files not shown on the form still reach the request.
    for (final FileAttachment attachment : attachments) {
      if (uiTplate.keySet().contains(attachment.getFieldname())) {
        if (!uiTplate.keySet().contains(attachment.getFieldname())) {
          continue;
        }
        
        if (uiTplate.get(attachment.getFieldname()).startsWith("FILE")) {
          continue;
        }
      }
      
      logger.debug("File {} isn't design in page template", attachment.getFieldname());
      try {
        final File tmp = new File(action.getUploadSaveDir(), attachment.getContentID() + ".tmp");
        binaryBO.getLast(attachment.getContentID(), tmp);
        logger.debug("Load file content: {}", tmp);
        if (!tmp.exists() || tmp.length() <= 0) {
          // Load file fail
          continue;
        }
        
        action.getFileUploadContentType().add(attachment.getMimetype());
        action.getFileUploadName().add(attachment.getFieldname());
        action.getFileUploadFileName().add(attachment.getFilename());
        action.getFileUpload().add(tmp);
      } catch (final Throwable th) {
        logger.warn("File {} content load fail. {}", attachment.getFilename(), th);
      }
    }
  }
  
  /**
   * Converts the record into a ReportSummary with JSONUtils.magicObject and adds the user
   * profile's details when the package names one. It stores the result as the xgate.receiver task
   * with count 1 and completion time 0. The report's expiry is the record's received wait. A null
   * record or conversion result adds nothing.
   */
  private void addReport(final RecordProcess record,
          final AdditionalPackage addPack,
          final AbstractBaseAction action,
          final Map<String, Object> params) {
    if (record != null) {
      final ReportSummary report = JSONUtils.magicObject(record, ReportSummary.class);
      logger.debug("ReportSummary data: {}", report);
      if (report != null) {
        final String profileId = PackageUtil.getUserProfileID(addPack.getRequestData());
        if (StringUtils.hasLength(profileId)) {
          final UserProfile  user = utilBO.userProfile(profileId);
          if (user != null) {
            reportBO.updateProfile(report, user);
          }
        }
        report.setCount(1);
        report.setTaskID("xgate.receiver");
        report.setTaskName("xgate.receiver");
        report.setTaskProcessor(SecurityUtil.getPrincipal());
        report.setTaskProcessorName(SecurityUtil.getAlias());
        report.setTaskExpiredTask(record.getReceivedWait());
        report.setTaskCompletedTime(0);
        reportBO.add(report);
      }
    }
  }
  
}
