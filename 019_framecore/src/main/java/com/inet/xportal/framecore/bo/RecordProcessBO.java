/*
 * Stores, loads, updates and counts record-process entries through the MagicContentBO base. Each
 * entry is tied to an organisation, a request, an additional package and a graph. Most search and
 * count methods go through the 11-argument queryBuilder. It builds an organisation-scoped query
 * with optional filters, a keyword OR search, newest-first ordering and paging. Callers then add
 * their own criteria, such as an appointment cutoff, the urgent flag or a created range, before
 * counting, querying or joining with firmtask-request. resultAttach also writes file content
 * through StorageBinaryBO before saving the record.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.framecore.data.RecordDocDTO;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskUIFormBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskUIForm;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.CriteriaContainer;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.Update;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("RecordProcessBO")
public class RecordProcessBO extends MagicContentBO<RecordProcess> {
	protected static final Logger logger = LoggerFactory.getLogger(RecordProcessBO.class);
	/**
	 * Static and shared by every instance. It is filled once in the static block and returned by
	 * childrenConvertMap, mapping the attachments and documents child fields to FileInfoModel and
	 * RecordDocDTO.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	@Inject
	private StorageBinaryBO binaryBO;
	@Inject
	private AdditionalPackageBO packageBO;
	static {
		childrenConvert.put("attachments", FileInfoModel.class);
		childrenConvert.put("documents", RecordDocDTO.class);
	}
	
	@Inject
	protected RecordProcessBO(MagicContentBF _BF) {
		// Passes the store name expway-record-process to the base class; every query in this class
		// runs against that store.
		super(_BF, "expway-record-process");
	}
	
	public String add(RecordProcess record) throws WebOSBOException {
		return super.add(record);
	}
	
	/**
	 * Matching organId as well as the id means a uuid that belongs to another organisation matches
	 * no record.
	 */
	public RecordProcess loadByUUID(String uuid, String companyId) throws WebOSBOException {
		QueryImpl br = new QueryImpl();
		br.field("_id").equal(BaseDBStore.getId(uuid));
		br.field("organId").equal(companyId);
		return super.load(br);
	}
	
	/**
	 * Appends result entries to the record's attachments and then saves the whole record. All
	 * entries from one call share the same created time. The record's getAttachments must return a
	 * list, because both branches call add on it.
	 */
	public void resultAttach(RecordProcess record, String notes, List<FileInfoDTO> attachs) throws WebOSBOException {
		Calendar now = Calendar.getInstance();
		// With no files, one entry holding only the notes is added, with empty folder, fieldname
		// and gridfsUUID. A null list takes this branch too.
		if (CollectionUtils.isEmpty(attachs)) {
			FileInfoModel newFile = new FileInfoModel();
			newFile.setBrief(notes);
			newFile.setCreated(now.getTimeInMillis());
			newFile.setFolder("");
			newFile.setFieldname("");
			newFile.setGridfsUUID("");
			record.getAttachments().add(newFile);
		} else {
			for (FileInfoDTO fileInfoDTO : attachs) {
				// The folder is the record uuid, so every stored file of a record can be found by
				// that uuid and its file name.
				FileInfoModel newFile = binaryBO.getFileModel(fileInfoDTO.getFile(), fileInfoDTO.getMimetype(), fileInfoDTO.getFilename());
				newFile.setFile(fileInfoDTO.getFilename());
				newFile.setFolder(record.getUuid());
				newFile.setFieldname(fileInfoDTO.getFieldname());
				newFile.setBrief(notes);
				newFile.setCreated(now.getTimeInMillis());
				// Equality is decided by FileInfoModel.equals. When an equal entry exists, its
				// stored binary and its list entry are both dropped, so re-sending a file replaces
				// it rather than doubling it.
				if (record.getAttachments().contains(newFile)) {
					binaryBO.removeByFolder(newFile.getFolder(), newFile.getFile());// remove duplicate
					record.getAttachments().remove(newFile);
				}
				// The content is stored first because its returned id is needed before the entry
				// goes into the list.
				String fileId = binaryBO.add(fileInfoDTO.getFile(), newFile);
				newFile.setGridfsUUID(fileId);
				record.getAttachments().add(newFile);
			}
		}
		// Nothing is persisted until this update; if a binary add throws midway, files already
		// stored stay in the binary store while the record keeps its old attachments.
		super.update(record.getUuid(), record);
	}
	
	/**
	 * Returns each distinct recordBook value among the organisation's records whose graphID is in
	 * the given list.
	 */
	public List<String> recordBook(String companyId, List<String> graphIDs) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("organId").equal(companyId);
		query.field("graphID").in(graphIDs);
		return super.distinct("recordBook", query);
	}
	
	/**
	 * The one query is narrowed step by step, so each count is a subset of the one before: all,
	 * then the industry count, then the procedure count. When an optional filter is empty, its
	 * count repeats the previous one.
	 */
	public long[] recordNumber(String organId, long from, String industry, String procedureID, List<String> graphIDs) {
		QueryImpl query = new QueryImpl();
		query.field("organId").equal(organId);
		// The created bound is inclusive here. The count methods further down use a strict
		// greaterThan, so a record created exactly at from is counted by this method only.
		query.field("created").greaterThanOrEq(from);
		if (graphIDs != null) {
			query.field("graphID").in(graphIDs);
		}
		long all = super.count(query);
		long industryCount = all;
		if (StringUtils.hasLength(industry)) {
			query.field("industry").equal(industry);
			industryCount = super.count(query);
		}
		long procedureCount = industryCount;
		if (StringUtils.hasLength(procedureID)) {
			query.field("procedureID").equal(procedureID);
			procedureCount = super.count(query);
		}
		return new long[] { all, industryCount, procedureCount };
	}
	
	/**
	 * Matches on requestID alone, with no organisation filter, and returns the record the base
	 * load picks.
	 */
	public RecordProcess loadByRequest(String requestID) throws WebOSBOException {
		QueryImpl br = new QueryImpl();
		br.field("requestID").equal(requestID);
		return super.load(br);
	}
	
	/**
	 * Does nothing when no record has this requestID. Status is always overwritten. A zero or
	 * negative processCompleted or completed leaves that field as stored.
	 */
	public void updateProcess(String requestID, String status, long processCompleted, long completed) throws WebOSBOException {
		RecordProcess record = loadByRequest(requestID);
		if (record != null) {
			record.setStatus(status);
			if (processCompleted > 0) {
				record.setProcessCompleted(processCompleted);
				// The department settings decide how long the citizen waits for the result. With
				// no settings, or a wait of zero hours, citizenReceivedTime is left unchanged.
				FrameCoreUtilBO util = WebContext.INSTANCE.cache().getBean(FrameCoreUtilBO.class);
				DeptAdditional deptAdditional = util.getDeptAdditional(record.getOrganId());
				if (deptAdditional != null && deptAdditional.getWaitHourOfCitizenReturn() > 0) {
					// Asks for an available date window from now, using the configured number of
					// hours. Only the second date of a two-element result is used, and it must not
					// be null.
					Date[] dateArr = util.findAvailableDate(record.getOrganId(), new Date(), deptAdditional.getWaitHourOfCitizenReturn());
					if (dateArr != null && dateArr.length == 2 && dateArr[1] != null) {
						record.setCitizenReceivedTime(dateArr[1].getTime());
					}
				}
			}
			if (completed > 0) {
				record.setCompleted(completed);
			}
			// Saves the whole loaded record, so every field changed above is written in one
			// update.
			update(record.getUuid(), record);
		}
	}
	
	/**
	 * Bulk field update on every record with this additionalID. Both processCompleted and
	 * completed get the same value. The record is not loaded first.
	 */
	public void updateByAdditional(String additionalID, String status, String lateReason, long completed) throws WebOSBOException {
		Query q = new QueryImpl();
		q.field("additionalID").equal(additionalID);
		Update u = new UpdateImpl();
		u.set("status", status);
		u.set("processCompleted", completed);
		u.set("completed", completed);
		// An empty or null lateReason leaves any stored reason in place instead of clearing it.
		if (StringUtils.hasLength(lateReason)) {
			u.set("lateReason", lateReason);
		}
		super.update((UpdateImpl) u, (QueryImpl) q);
	}
	
	/**
	 * Counts the company's records created strictly after start. Status and procedureID narrow the
	 * count only when non-empty.
	 */
	public long count(String companyID, String status, long start, String procedureID) throws WebOSBOException {
		QueryImpl req = new QueryImpl();
		Query<JSONDB> query = req.field("organId").equal(companyID);
		query.field("created").greaterThan(start);
		if (StringUtils.hasLength(status)) {
			query.field("status").equal(status);
		}
		if (StringUtils.hasLength(procedureID)) {
			query.field("procedureID").equal(procedureID);
		}
		return count(req);
	}
	
	public long countCompleted(String companyID, String status, long start, String procedureID) throws WebOSBOException {
		QueryImpl req = new QueryImpl();
		Query<JSONDB> query = req.field("organId").equal(companyID);
		// Adds the rule completed greater than 0, so only records with a completion time are
		// counted; the other filters are the same as in count.
		query.field("completed").greaterThan(0L);
		query.field("created").greaterThan(start);
		if (StringUtils.hasLength(status)) {
			query.field("status").equal(status);
		}
		if (StringUtils.hasLength(procedureID)) {
			query.field("procedureID").equal(procedureID);
		}
		return count(req);
	}
	
	/**
	 * Counts records whose status is COMPLETED but whose completed field is still 0, for the
	 * organisation, created strictly after start and optionally one procedure.
	 */
	public long processCompleted(String companyID, long start, String procedureID) throws WebOSBOException {
		QueryImpl qMine = new QueryImpl();
		Query<JSONDB> query = qMine.field("organId").equal(companyID);
		query.field("completed").equal(0L);
		query.field("status").equal(DataStatus.COMPLETED.name());
		query.field("created").greaterThan(start);
		if (StringUtils.hasLength(procedureID)) {
			query.field("procedureID").equal(procedureID);
		}
		return count(qMine);
	}
	
	public long recordOverdue(String companyID, long start, String procedureID, List<String> graphIDs) throws WebOSBOException {
		// Hour 0 means the overdue cutoff is the current time.
		return recordOverdue(companyID, 0, start, procedureID, graphIDs);
	}
	
	public long recordOverdue(String companyID, int hour, long start, String procedureID, List<String> graphIDs) throws WebOSBOException {
		// Builds the shared overdue query and only counts it, so paging is not applied.
		return count((QueryImpl) recordOverdueQueryBuilder(companyID, hour, start, procedureID, graphIDs));
	}
	
	public long countRecord(String companyID, String status, List<String> graphIDs, boolean flag) {
		// Empty strings skip the requestId, procedureID, keyword, serialNo and receiptNo filters;
		// -1 for page and limit adds no offset or limit. The graphIDs list is used as the graphID
		// filter when not null.
		Query<JSONDB> query = queryBuilder("", companyID, "", graphIDs, status, "", "", "", -1, -1);
		return super.count((QueryImpl) query);
	}
	
	public SearchDTO<RecordProcess> queryRecordOverdue(String organId, long start, String procedureID, List<String> graphIDs, int skip, int limit) throws WebOSBOException {
		return queryRecordOverdue(organId, 0, start, procedureID, graphIDs, skip, limit);
	}
	
	public SearchDTO<RecordProcess> queryRecordOverdue(String organId, int hour, long start, String procedureID, List<String> graphIDs, int skip, int limit) throws WebOSBOException {
		Query query = recordOverdueQueryBuilder(organId, hour, start, procedureID, graphIDs);
		// A skip of 0 or more is applied as the offset, and a limit is added only when it is
		// positive. Skip -1 with limit 0 returns every match.
		if (skip >= 0) {
			query.offset(skip);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return super.query((QueryImpl) query);
	}
	
	/**
	 * The cutoff is now shifted by hour. Example: hour 24 counts appointments before this time
	 * tomorrow, so it includes records that fall due within the next day. A negative hour moves
	 * the cutoff into the past.
	 */
	public Query<JSONDB> recordOverdueQueryBuilder(String organId, int hour, long start, String procedureID, List<String> graphIDs) throws WebOSBOException {
		// The cutoff is computed from the clock at the moment of the call. Two calls a moment
		// apart can therefore give different results for records near the cutoff.
		Calendar cal = Calendar.getInstance();// current time
		if (hour != 0) {
			cal.add(Calendar.HOUR, hour);
		}
		QueryImpl req = new QueryImpl();
		Query<JSONDB> query = req.field("organId").equal(organId);
		// Overdue here means status COMPLETED with completed still 0 and an appointment before the
		// cutoff.
		query.field("completed").equal(0L);
		query.field("status").equal(DataStatus.COMPLETED.name());
		query.field("appointment").lessThan(cal.getTimeInMillis());
		query.field("created").greaterThan(start);
		if (StringUtils.hasLength(procedureID)) {
			query.field("procedureID").equal(procedureID);
		}
		if (graphIDs != null) {
			query.field("graphID").in(graphIDs);
		}
		return query;
	}
	
	/**
	 * Counts records in INPROCESS status with completed 0. Unlike the overdue counts, it has no
	 * created or appointment bound.
	 */
	public long countProcess(String organId, String procedureID) throws WebOSBOException {
		QueryImpl qMine = new QueryImpl();
		Query req = qMine.field("organId").equal(organId);
		req.field("completed").equal(0L);
		req.field("status").equal(DataStatus.INPROCESS.name());
		if (StringUtils.hasLength(procedureID)) {
			req.field("procedureID").equal(procedureID);
		}
		return count(qMine);
	}
	
	public long countProcessOverdue(String organId, long start, String procedureID, List<String> graphIDs) throws WebOSBOException {
		return countProcessOverdue(organId, 0, start, procedureID, graphIDs);
	}
	
	/**
	 * Uses the same cutoff rule as recordOverdueQueryBuilder, but for INPROCESS records. Example:
	 * hour -2 counts records whose appointment was more than two hours ago.
	 */
	public long countProcessOverdue(String organId, int hour, long start, String procedureID, List<String> graphIDs) throws WebOSBOException {
		Calendar cal = Calendar.getInstance();// current time
		if (hour != 0) {
			cal.add(Calendar.HOUR, hour);
		}
		QueryImpl req = new QueryImpl();
		Query query = req.field("organId").equal(organId);
		query.field("appointment").lessThan(cal.getTimeInMillis());
		query.field("status").equal(DataStatus.INPROCESS.name());
		query.field("completed").equal(0L);
		query.field("created").greaterThan(start);
		if (StringUtils.hasLength(procedureID)) {
			query.field("procedureID").equal(procedureID);
		}
		if (graphIDs != null) {
			query.field("graphID").in(graphIDs);
		}
		return super.count((QueryImpl) query);
	}
	
	public SearchDTO<RecordProcess> query(String organId, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo, String receiptNo,
			int page, int limit) throws WebOSBOException {
		// An empty requestId skips the _id filter, so this overload searches all of the
		// organisation's records.
		return query("", organId, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
	}
	
	public SearchDTO<RecordProcess> query(String requestId, String organId, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo,
			String receiptNo, int page, int limit) throws WebOSBOException {
		// Passing request as the collection adds request.requestData fields to the keyword search.
		// That name is the alias under which lookups joins firmtask-request, pairing requestID
		// with uuid.
		Query<JSONDB> query = queryBuilder("request", requestId, organId, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
		return super.lookups((QueryImpl) query, RecordProcess.class, "firmtask-request", new String[][] { { "requestID", "uuid", "request" } });
	}
	
	public SearchDTO<RecordProcess> queryOverdue(String organId, int hour, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo,
			String receiptNo, int page, int limit) throws WebOSBOException {
		return queryOverdue("", organId, hour, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
	}
	
	public SearchDTO<RecordProcess> queryOverdue(String requestId, String organId, int hour, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo,
			String receiptNo, int page, int limit) throws WebOSBOException {
		// Appointment and status criteria are added after the builder has already set ordering and
		// paging on the same query object.
		Query<JSONDB> query = queryBuilder("request", requestId, organId, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
		Calendar cal = Calendar.getInstance();// current time
		if (hour != 0) {
			cal.add(Calendar.HOUR, hour);
		}
		query.field("appointment").lessThan(cal.getTimeInMillis());
		// Overdue in this variant means any status except PUBLISHED, regardless of completed, with
		// the appointment before now shifted by hour.
		query.field("status").notIn(CollectionUtils.asList(DataStatus.PUBLISHED.name()));
		return super.lookups((QueryImpl) query, RecordProcess.class, "firmtask-request", new String[][] { { "requestID", "uuid", "request" } });
	}
	
	public long countOverdue(String organId, String procedureID, List<String> listOrgReceive) throws WebOSBOException {
		// Counts with no keyword, status or paging, and the cutoff is the current time with no
		// hour shift.
		Query<JSONDB> query = queryBuilder("", organId, procedureID, listOrgReceive, "", "", "", "", -1, -1);
		Calendar cal = Calendar.getInstance();// current time
		query.field("appointment").lessThan(cal.getTimeInMillis());
		query.field("status").notIn(CollectionUtils.asList(DataStatus.PUBLISHED.name()));
		return super.count((QueryImpl) query);
	}
	
	public SearchDTO<RecordProcess> queryUrgent(String requestId, String organId, int hour, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo,
			String receiptNo, int page, int limit) throws WebOSBOException {
		Query<JSONDB> query = queryBuilder("request", requestId, organId, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
		// Only records whose urgent field is true are returned, joined with their request the same
		// way as query.
		query.field("urgent").equal(true);
		return super.lookups((QueryImpl) query, RecordProcess.class, "firmtask-request", new String[][] { { "requestID", "uuid", "request" } });
	}
	
	public Long countUrgent(String organId, String procedureID, List<String> graphIDs) throws WebOSBOException {
		// The list goes in as listOrgReceive, so a non-null list becomes a graphID filter.
		Query<JSONDB> query = queryBuilder("", organId, procedureID, graphIDs, "", "", "", "", -1, -1);
		query.field("urgent").equal(true);
		return super.count((QueryImpl) query);
	}
	
	public void updateUrgent() throws WebOSBOException {
		try {
			// Loads every record with urgent false, across all organisations and with no paging.
			QueryImpl query = new QueryImpl();
			query.field("urgent").equal(false);
			SearchDTO<RecordProcess> data = super.query(query);
			if (data != null && data.getTotal() > 0) {
				for (RecordProcess rc : data.getItems()) {
					rc.setUrgent(false);
					if (rc.isUrgent()) {
						Query rt = new QueryImpl();
						rt.field("_id").equal(BaseDBStore.getId(rc.getUuid()));
						Update ut = new UpdateImpl();
						ut.set("urgent", true);
						super.update((UpdateImpl) ut, (QueryImpl) rt);
						AdditionalPackage ap = packageBO.load(rc.getAdditionalID());
						if (ap != null) {
							ap.setUrgent(true);
							packageBO.update(ap.getUuid(), ap);
						}
					}
				}
			}
		} catch (Throwable e) {
			// errors are logged and passed on to the caller
			logger.error("updateUrgent failed", e);
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			if (e instanceof Error) {
				throw (Error) e;
			}
		}
	}
	
	/**
	 * Returns the record linked to an additional package, limited to one organisation.
	 */
	public RecordProcess loadByAdditional(String additionalID, String organId) throws WebOSBOException {
		Query query = new QueryImpl();
		query.field("additionalID").equal(additionalID);
		query.field("organId").equal(organId);
		return super.load((QueryImpl) query);
	}
	
	public SearchDTO<RecordProcess> queryCreatedOnTime(long startTime, long endTime, String organId, String procedureID, List<String> listOrgReceive, String status,
			String keyword, String serialNo, String receiptNo, int page, int limit) throws WebOSBOException {
		// Delegates with an empty industry, which adds no industry filter.
		return queryCreatedOnTime(startTime, endTime, organId, "", procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
	}
	
	public SearchDTO<RecordProcess> queryCreatedOnTime(long startTime, long endTime, String organId, String industry, String procedureID, List<String> listOrgReceive,
			String status, String keyword, String serialNo, String receiptNo, int page, int limit) throws WebOSBOException {
		Query<JSONDB> query = queryBuilder("request", "", organId, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
		if (StringUtils.hasLength(industry)) {
			query.field("industry").equal(industry);
		}
		// Both ends are inclusive. Example: startTime 1000 and endTime 2000 include records
		// created at exactly 1000 or 2000.
		query.field("created").greaterThanOrEq(startTime);
		query.field("created").lessThanOrEq(endTime);
		return super.lookups((QueryImpl) query, RecordProcess.class, "firmtask-request", new String[][] { { "requestID", "uuid", "request" } });
	}
	
	public Query<JSONDB> queryBuilder(String requestId, String organId, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo, String receiptNo,
			int page, int limit) throws WebOSBOException {
		// Delegates with an empty collection, so the keyword search covers only the record's own
		// fields and not joined request data.
		return queryBuilder("", requestId, organId, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
	}
	
	public Query<JSONDB> queryBuilder(String collection, String requestId, String organId, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo,
			String receiptNo, int page, int limit) throws WebOSBOException {
		QueryImpl req = new QueryImpl();
		// Every query is scoped to one organisation. The following filters are added only when
		// their argument is non-null or non-empty.
		Query<JSONDB> query = req.field("organId").equal(organId);
		if (listOrgReceive != null) {
			query.field("graphID").in(listOrgReceive);
		}
		if (StringUtils.hasLength(requestId)) {
			// requestId may hold several ids separated by commas, and empty pieces are skipped.
			// Example: a,,b becomes an _id filter on the ids of a and b. If every piece is empty,
			// the _id filter gets an empty list.
			List<String> listIDs = CollectionUtils.asList(requestId.split(","));
			List<Object> list = new ArrayList<Object>();
			for (String uuid : listIDs) {
				if (StringUtils.hasLength(uuid)) {
					list.add(BaseDBStore.getId(uuid));
				}
			}
			query.field("_id").in(list);
		}
		if (StringUtils.hasLength(procedureID)) {
			query.field("procedureID").equal(procedureID);
		}
		if (StringUtils.hasLength(serialNo)) {
			query.field("serialNo").equal(serialNo);
		}
		if (StringUtils.hasLength(receiptNo)) {
			query.field("receiptNo").equal(receiptNo);
		}
		if (StringUtils.hasLength(status)) {
			query.field("status").equal(status);
		}
		if (StringUtils.hasLength(keyword)) {
			// The keyword criteria are built on a separate query and attached as one OR group. A
			// record therefore matches when any one of these fields is like the keyword, while all
			// other filters must still hold.
			QueryImpl qm = new QueryImpl();
			CriteriaContainer or = qm.or();
			or.add(qm.criteria("subject").like(keyword));
			or.add(qm.criteria("serialNo").like(keyword));
			or.add(qm.criteria("receiptNo").like(keyword));
			or.add(qm.criteria("procedureName").like(keyword));
			or.add(qm.criteria("industry").like(keyword));
			or.add(qm.criteria("organName").like(keyword));
			or.add(qm.criteria("fullName").like(keyword));
			or.add(qm.criteria("creatorName").like(keyword));
			or.add(qm.criteria("recordBook").like(keyword));
			or.add(qm.criteria("recordOrder").like(keyword));
			if (StringUtils.hasLength(collection)) {
				QueryImpl qv = new QueryImpl();
				TaskUIFormBO formBO = WebContext.INSTANCE.cache().getBean(TaskUIFormBO.class);
				// An empty query loads every TaskUIForm, so request-data fields from all forms are
				// searched.
				SearchDTO<TaskUIForm> searchDTO = formBO.query(qv);
				if (searchDTO != null && searchDTO.getTotal() > 0) {
					List<String> listName = new ArrayList<String>();
					String field = null;
					for (TaskUIForm form : searchDTO.getItems()) {
						Map<String, String> attrs = form.getAttributes();
						if (!CollectionUtils.isEmpty(attrs)) {
							// also search the joined request data in every STRING form field
							for (Iterator<String> iterator = attrs.keySet().iterator(); iterator.hasNext();) {
								field = iterator.next();
								// Only attributes whose declared type is STRING are searched.
								// listName makes sure a field shared by several forms adds its
								// criterion once.
								if ("STRING".equals(attrs.get(field))) {
									if (listName.indexOf(field) < 0) {
										listName.add(field);
										// Only these request-data criteria use the HTML-escaped
										// keyword; the fixed fields above use the keyword as
										// given.
										String escaped = StringEscapeUtils.escapeHtml(keyword);
										or.add(qm.criteria(collection + ".requestData." + field).like(escaped));
									}
								}
							}
						}
					}
				}
			}
			query.and(or);
		}
		// Newest first by created; this ordering is fixed for every caller.
		query.order("-created");
		
		// page is passed straight to offset, so it counts records to skip. Example: page 20 with
		// limit 10 returns records 21 to 30; page 0 or less adds no offset.
		if (page > 0) {
			query.offset(page);
		}
		if (limit > 0) {
			query.limit(limit);
		}
		return query;
	}
	
	public Query<JSONDB> queryBuilder(String organId, String procedureID, List<String> listOrgReceive, String status, String keyword, String serialNo, String receiptNo, int page, int limit)
			throws WebOSBOException {
		// The nine-argument form fills requestId with an empty string, so no _id filter is added.
		return queryBuilder("", organId, procedureID, listOrgReceive, status, keyword, serialNo, receiptNo, page, limit);
	}
	
	public void updateUserProfile(List<String> requestIds, UserProfile profile) {
		QueryImpl query = new QueryImpl();
		// A null list becomes an empty list, so the in filter always receives a list.
		query.field("requestID").in(requestIds != null ? requestIds : new ArrayList<String>());
		Update updt = new UpdateImpl();
		// Only fullName is copied from the profile, onto every record whose requestID is in the
		// list.
		updt.set("fullName", profile.getFullname());
		super.update((UpdateImpl) updt, query);
	}
	
	/**
	 * Returns the next order number for a record book. It starts at the number of records in the
	 * book plus one, then moves forward while any record in that book already uses that number.
	 */
	public long countRecordBook(String recordBook) {
		long max = 0;
		QueryImpl query = new QueryImpl();
		if (StringUtils.hasLength(recordBook)) {
			// With an empty recordBook the starting count covers all records in the store, while
			// the later probes still filter on the given recordBook value.
			query.field("recordBook").equal(recordBook);
		}
		max = count(query) + 1;
		// move forward until the order number is not yet used in the book
		QueryImpl books = new QueryImpl();
		// recordOrder is stored as a string, so the candidate is compared as its decimal text.
		// Example: orders 1, 2 and 4 give a start of 4, which is taken, so 5 is returned.
		Query<JSONDB> byOrder = books.field("recordOrder").equal(String.valueOf(max));
		byOrder.field("recordBook").equal(recordBook);
		long countBook = count(books);
		// Each pass issues a new count query; the loop ends at the first number no record in the
		// book uses.
		while (countBook > 0) {
			max = max + 1;
			QueryImpl book = new QueryImpl();
			Query<JSONDB> findBooks = book.field("recordOrder").equal(String.valueOf(max));
			findBooks.field("recordBook").equal(recordBook);
			countBook = count(book);
		}
		return max;
	}
	
	@Override
	protected Class<RecordProcess> getClassConvetor() {
		// Tells the base class to convert stored documents into RecordProcess objects.
		return RecordProcess.class;
	}
	
	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		// Returns the shared static map, so changes made through it affect every instance.
		return childrenConvert;
	}
	
}
