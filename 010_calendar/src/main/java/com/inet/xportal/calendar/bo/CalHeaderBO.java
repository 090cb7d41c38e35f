/*
 * Stores calendar headers in the calendar-header collection and keeps each item's iCalendar text
 * as a separate binary through CalBinaryBO. Per-user link entries are kept in sync through
 * CalLinkEventBO. The save and update paths normalise timestamps, write the header, replace the
 * .ics binary and record its content id, then pass the buffered text to notifyMessage.
 * notifyMessage sends in-app notices to recipients who have accounts and mails an invite.ics to
 * the others. Single-item loads restrict access by creator, organizer, attendee, community,
 * published or system-year rules. List queries first collect matching ids through a lookup against
 * calendar-link-event, then load those headers by id.
 */
package com.inet.xportal.calendar.bo;

import com.inet.xportal.calendar.data.CDateTime;
import com.inet.xportal.calendar.data.CalAlarm;
import com.inet.xportal.calendar.data.CalAttendee;
import com.inet.xportal.calendar.data.CalAttachment;
import com.inet.xportal.calendar.data.CalOrganizer;
import com.inet.xportal.calendar.data.CalHeaderDTO;
import com.inet.xportal.calendar.data.CalType;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.calendar.utils.DateListEffected;
import com.inet.xportal.calendar.utils.DateTimeUtil;
import com.inet.xportal.calendar.utils.MessageComposer;
import com.inet.xportal.calendar.utils.MessageParser;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.annotation.TemplateAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.VMLetterTemplateBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.UnfoldingReader;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.property.Completed;
import net.fortuna.ical4j.model.property.Status;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CalHeaderBO")
@TemplateAnnotation(scope = 1, resource= "notify-meeting-letter.json")
public class CalHeaderBO extends MagicContentBO<CalHeader> implements BeanInitiateInvoke {
	private static final Logger logger = LoggerFactory.getLogger(CalHeaderBO.class);
	@Inject
	private CalBinaryBO binaryBO;
	@Inject
	private CalLinkEventBO linkEventBO;
	/**
	 * Maps nested field names of a stored header to the classes they convert into; the map is
	 * handed to the base class through childrenConvertMap.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	
	static {
		childrenConvert.put("dtstart", CDateTime.class);
		childrenConvert.put("alarm", CalAlarm.class);
		childrenConvert.put("location", CalLocation.class);
		childrenConvert.put("organizer", CalOrganizer.class);
		childrenConvert.put("attendees", CalAttendee.class);
	}
	
	/**
	 * Binds this store to the CalContext content context and the calendar-header collection.
	 */
	@Inject
	public CalHeaderBO(@ContentContext(context="CalContext") MagicContentBF tableBF) {
		super(tableBF, "calendar-header");
	}
	
	/**
	 * Counts the headers whose syscalyear equals the given year; a positive syscalyear is what the
	 * read rules below treat as a system calendar entry.
	 */
	public long countSysCalByYear(int syscalyear) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("syscalyear").equal(syscalyear);
		return super.count((QueryImpl)query);
	}
	
	/**
	 * Two-step query: visibleBuilder collects the ids the user may see, then the headers are
	 * loaded by id. It returns null rather than an empty result when no id matches, so callers
	 * must check for null.
	 */
	public SearchDTO<CalHeader> queryByUser(String userId) throws WebOSBOException {
		List<ObjectId> oids = visibleBuilder(userId);
		if(CollectionUtils.isEmpty(oids)) {
			return null;
		}
		Query<JSONDB> query = new QueryImpl().field("_id").in(oids);
		// The same retrievedFields(false, ...) projection on category, alarm, organizer and
		// attendees is used by every list query in this class.
		return super.query((QueryImpl)query.retrievedFields(false, "category", "alarm", "organizer", "attendees"));
	}
	
	/**
	 * Same as the one-argument form, but keeps only events overlapping [lstart, lend], including
	 * community events the user joined, which are checked against the link entry's own range.
	 */
	public SearchDTO<CalHeader> queryByUser(String userId, long lstart, long lend) throws WebOSBOException {
		List<ObjectId> oids = visibleBuilder(userId, lstart, lend);
		if(CollectionUtils.isEmpty(oids)) {
			return null;
		}
		Query<JSONDB> query = new QueryImpl().field("_id").in(oids);
		return super.query((QueryImpl)query.retrievedFields(false, "category", "alarm", "organizer", "attendees"));
	}
	
	/**
	 * Published events that overlap the range and in which the user is creator, attendee or
	 * organizer. Unlike the other list queries, this one runs directly with no link-collection
	 * lookup.
	 */
	public SearchDTO<CalHeader> queryPublished(String userId, long lstart, long lend) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("published").equal(true);
		query = query.retrievedFields(false, "category", "alarm", "organizer", "attendees");
		// Overlap test, for example with range 10..20: an event 15..30 matches on lstart, 5..12
		// matches on until, 5..25 matches because it spans the range, and 5..8 matches none.
		query.and(
				query.and(
						query.or(
								query.and(query.criteria("lstart").greaterThanOrEq(lstart), query.criteria("lstart").lessThanOrEq(lend)),
								query.and(query.criteria("until").greaterThanOrEq(lstart), query.criteria("until").lessThanOrEq(lend)),
								query.and(query.criteria("lstart").lessThanOrEq(lstart), query.criteria("until").greaterThanOrEq(lend))
						)
				),
				query.or(
						query.criteria("creator").equal(userId),
						query.criteria("attendees.emailAddress").equal(userId),
						query.criteria("organizer.emailAddress").equal(userId)
				));
		return super.query((QueryImpl)query);
	}
	
	/**
	 * Lists community events in the range, optionally filtered by firmshare and a summary keyword.
	 * The filters are added to the query before unjoinBuilder adds its own criteria, so all of
	 * them apply together.
	 */
	public SearchDTO<CalHeader> queryCommunity(String userId, String firmshare, String keyword, long lstart, long lend) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl();
		if(StringUtils.hasLength(firmshare)) {
			query.field("firmshare").equal(firmshare);
		}
		if(StringUtils.hasLength(keyword)) {
			query.field("summary").like(keyword);
		}
		// Returns null when nothing matches, in the same way as queryByUser.
		List<ObjectId> oids = unjoinBuilder(query, userId, lstart, lend);
		if(CollectionUtils.isEmpty(oids)) {
			return null;
		}
		Query<JSONDB> idQuery = new QueryImpl().field("_id").in(oids);
		return super.query((QueryImpl)idQuery.retrievedFields(false, "category", "alarm", "organizer", "attendees"));
	}
	
	/**
	 * Distinct firmshare values among community headers.
	 */
	public List<String> queryFirmShare() throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("community").equal(true);
		return super.distinct("firmshare", (QueryImpl)query);
	}
	
	/**
	 * Creates a header and its .ics binary, then notifies. The header is added first so its
	 * generated id can name the binary's folder, and a second update stores the content id.
	 */
	public String saveCalendar(InputStream stream, int length, CalHeader model, String siteId, String multilangual, String module) throws WebOSBOException {
		if(model.getLastmod() <= 0) {
			model.setLastmod(new Date().getTime());
		}
		// A created time later than lastmod is pulled back, e.g. lastmod 1000 and created 1500
		// give created 1000, so created never exceeds lastmod.
		if(model.getCreated() <= 0 || model.getCreated() > model.getLastmod()) {
			model.setCreated(model.getLastmod());
		}
		// An unset until falls back to lend, so the range queries, which test until, still see the
		// event.
		if(model.getUntil() <= 0) {
			model.setUntil(model.getLend());
		}
		// The creator's display name is looked up only when the model has none; getUserFullname
		// falls back to the creator id itself.
		if(StringUtils.hasLength(model.getCreator()) && !StringUtils.hasLength(model.getFullname())) {
			model.setFullname(getUserFullname(model.getCreator()));
		}
		String uid = super.add(model);
		model.setUuid(uid);
		FileInfoModel fileInfoModel = binaryBO.getFileModel(length, "text/calendar", "message.ics");
		fileInfoModel.setFolder(uid);
		// The stream is buffered into memory because it is read twice: once by binaryBO.add and
		// again by notifyMessage for the mailed attachment.
		ByteArrayInputStream content = bufferStream(stream);
		model.setContentID(binaryBO.add(content, length, fileInfoModel));
		super.update(uid, model);
		// Rewinds the buffer that binaryBO.add consumed, so notifyMessage can copy the full .ics
		// text again.
		if(content != null) {
			content.reset();
		}
		notifyMessage(model, content, siteId, multilangual, module);
		return uid;
	}
	
	/**
	 * Replaces a header only when the user is its creator or organizer, as decided by
	 * loadUpdateMessage. Otherwise the call does nothing and reports nothing.
	 */
	public void updateCalendar(String uuid, String userId, boolean simpleTranfer, InputStream stream, int length, CalHeader model, String siteId, String multilangual, String module) throws WebOSBOException {
		CalHeader oldHeader = loadUpdateMessage(uuid, userId);
		if(oldHeader != null) {
			if(StringUtils.hasLength(oldHeader.getContentID())) {
				// The previous .ics binary is removed before the new one is stored under the same
				// uuid folder.
				binaryBO.remove(oldHeader.getContentID());
			}
			FileInfoModel fileInfoModel = binaryBO.getFileModel(length, "text/calendar", "message.ics");
			fileInfoModel.setFolder(uuid);
			ByteArrayInputStream content = bufferStream(stream);
			model.setContentID(binaryBO.add(content, length, fileInfoModel));
			
			if(model.getLastmod() <= 0) {
				model.setLastmod(oldHeader.getLastmod());
			}
			
			// created and fullname always come from the stored header, so an update cannot change
			// them.
			model.setCreated(oldHeader.getCreated());
			model.setFullname(oldHeader.getFullname());
			if(model.getOrganizer() == null || !StringUtils.hasLength(model.getOrganizer().getEmailAddress())) {
				model.setOrganizer(oldHeader.getOrganizer());
			}
			if(!StringUtils.hasLength(model.getFirmshare())) {
				model.setFirmshare(oldHeader.getFirmshare());
			}
			// Keeps lastmod at or after created, e.g. created 500 with an incoming lastmod 300
			// becomes 500.
			if(model.getLastmod() < model.getCreated()) {
				model.setLastmod(model.getCreated());
			}
			if(model.getUntil() <= 0) {
				model.setUntil(model.getLend());
			}
			// Without simpleTranfer, the sharing flags and syscalyear are kept from the stored
			// header whatever the model carries. With it, the model's values are written, apart
			// from the firmshare fallback above.
			if(!simpleTranfer) {
				model.setCommunity(oldHeader.isCommunity());
				model.setPublished(oldHeader.isPublished());
				model.setFirmshare(oldHeader.getFirmshare());
				model.setSyscalyear(oldHeader.getSyscalyear());
			}
			super.update(uuid, model);
			// Shifts the link entries to the new lstart/until so that joined-event range checks
			// follow the event.
			linkEventBO.updateByEvent(uuid, model.getLstart(), model.getUntil());
			if(content != null) {
				content.reset();
			}
			notifyMessage(model, content, siteId, multilangual, module);
		}
	}
	
	/**
	 * Replaces the .ics binary for a header and notifies, but does not persist the header itself;
	 * callers such as updateTodoStatus must update it afterwards to store the new content id.
	 */
	public void updateMessage(CalHeader model, byte[] messages, String principal, String uid, String siteId, String multilangual, String module) throws WebOSBOException {
		if(StringUtils.hasLength(model.getContentID())) {
			binaryBO.remove(model.getContentID());
		}
		InputStream messageStream = new ByteArrayInputStream(messages);
		FileInfoModel fileInfoModel = binaryBO.getFileModel(messages.length, "text/calendar", "message.ics");
		fileInfoModel.setFolder(model.getUid());
		model.setContentID(binaryBO.add(messageStream, messages.length, fileInfoModel));
		// A fresh stream over the same bytes is passed on, because the first one was consumed by
		// binaryBO.add.
		notifyMessage(model, new ByteArrayInputStream(messages), siteId, multilangual, module);
	}
	
	/**
	 * If the user may update the event, the header, its binary and all its link entries are
	 * deleted. Otherwise only the user is taken out of the attendee list and only that user's link
	 * entries are removed, which acts as leaving the event.
	 */
	public CalHeader removeMessage(String oid, String userId) throws WebOSBOException {
		CalHeader header = loadUpdateMessage(oid, userId);
		if(header != null) {
			binaryBO.remove(header.getContentID());
			super.remove(oid);
			linkEventBO.removeByEvent(oid);
		} else {
			// The probe attendee is built from userId as cn, email and mailto uri, and is found in
			// the list through CalAttendee's equality.
			CalAttendee attendee = new CalAttendee();
			attendee.setCn(userId);
			attendee.setEmailAddress(userId);
			attendee.setUri("mailto:"+userId);
			header = super.load(oid);
			if(header != null && !CollectionUtils.isEmpty(header.getAttendees()) && header.getAttendees().contains(attendee)) {
				header.getAttendees().remove(attendee);
				super.update(oid, header);
			}
			// Runs even when the header was not found or the user was not an attendee.
			linkEventBO.removeByEvent(oid, userId);
		}
		return header;
	}
	
	/**
	 * Streams the latest stored binary of an already loaded header without any access check; it
	 * returns false only for a null header.
	 */
	public boolean readMessage(CalHeader header, OutputStream outputStream) throws WebOSBOException {
		if(header != null) {
			binaryBO.getLast(header.getContentID(), outputStream);
			return true;
		}
		return false;
	}
	
	/**
	 * Loads the header under the read rules of loadReadMessage and streams its binary only when
	 * access is granted.
	 */
	public CalHeader readMessage(String oid, String userId, OutputStream outputStream) throws WebOSBOException {
		CalHeader header = loadReadMessage(oid, userId);
		if(header != null) {
			binaryBO.getLast(header.getContentID(), outputStream);
		}
		return header;
	}
	
	/**
	 * Matches the id only when the user is the creator or the organizer's email; this is the
	 * write-permission check used by update, remove and calendarMessage.
	 */
	public CalHeader loadUpdateMessage(String oid, String userId) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(oid));
		Criteria criteria = query.or(query.criteria("creator").equal(userId), query.criteria("organizer.emailAddress").equal(userId));
		query.and(criteria);
		return super.load((QueryImpl)query);
	}
	
	/**
	 * Matches the id only when the given email is among the attendees.
	 */
	public CalHeader loadConfirmMessage(String oid, String email) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(oid));
		query.field("attendees.emailAddress").equal(email);
		return super.load((QueryImpl)query);
	}
	
	/**
	 * Anyone may read community events and system-year events. With a user id, events the user
	 * created, attends or organizes are readable too.
	 */
	public CalHeader loadReadMessage(String oid, String userId) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(oid));
		if(StringUtils.hasLength(userId)) {
			query.and(query.or(
					query.criteria("community").equal(true), query.criteria("syscalyear").greaterThan(0), query.criteria("creator").equal(userId), 
					query.criteria("attendees.emailAddress").equal(userId), query.criteria("organizer.emailAddress").equal(userId)));
		} else {
			query.and(query.or(query.criteria("community").equal(true), query.criteria("syscalyear").greaterThan(0)));
		}
		return super.load((QueryImpl)query);
	}
	
	/**
	 * Requires the published flag and the user as creator, attendee or organizer.
	 */
	public CalHeader publishedReadMessage(String oid, String userId) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(oid));
		query.field("published").equal(true);
		query.and(query.or(
				query.criteria("creator").equal(userId), query.criteria("attendees.emailAddress").equal(userId), query.criteria("organizer.emailAddress").equal(userId)));
		return super.load((QueryImpl)query);
	}
	
	/**
	 * Matches the id only for community headers, with no user check.
	 */
	public CalHeader communityReadMessage(String oid) throws WebOSBOException {
		Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(oid));
		query.field("community").equal(true);
		return super.load((QueryImpl)query);
	}
	
	public void updateTodoStatus(AbstractBaseAction action, CalHeader model, String uid, String principal, String status) throws WebOSBOException {
		if(Status.VTODO_COMPLETED.getValue().equals(status) || Status.VTODO_CANCELLED.getValue().equals(status)) {
			model.setStatus(status);
			model.setCompleted(new Date().getTime());
		} else {
			model.setStatus("");
			model.setCompleted(0l);
		}
		ByteArrayOutputStream oldMessageStream = new ByteArrayOutputStream();
		// Reads the current binary into memory so it can be parsed and edited.
		readMessage(model, oldMessageStream);
		try {
			List<CalAttachment> imported = new ArrayList<CalAttachment>();
			UnfoldingReader messageReader = new UnfoldingReader(new InputStreamReader(new ByteArrayInputStream(oldMessageStream.toByteArray()), "UTF-8"));
			net.fortuna.ical4j.model.Calendar calendar = MessageParser.calendarInstance(messageReader, imported);
			oldMessageStream.close();
			
			for(Iterator<Component> it = calendar.getComponents().iterator(); it.hasNext();) {
				Component component = it.next();
				// Old STATUS and COMPLETED properties are always removed. New ones are added only
				// for COMPLETED or CANCELLED, so any other status leaves the VTODO with neither
				// property.
				if(!(component instanceof VTimeZone) && component instanceof VToDo) {
					VToDo vtodo = (VToDo)component;
					Status oldStatus = vtodo.getStatus();
					if(oldStatus != null) {
						vtodo.getProperties().remove(oldStatus);
					}
					Completed completed = vtodo.getDateCompleted();
					if(completed != null) {
						vtodo.getProperties().remove(completed);
					}
					if(Status.VTODO_COMPLETED.getValue().equals(status)) {
						vtodo.getProperties().add(new Completed(new DateTime(model.getCompleted())));
						vtodo.getProperties().add(Status.VTODO_COMPLETED);
					} else if(Status.VTODO_CANCELLED.getValue().equals(status)) {
						vtodo.getProperties().add(new Completed(new DateTime(model.getCompleted())));
						vtodo.getProperties().add(Status.VTODO_CANCELLED);
					}
				}
			}
			
			ByteArrayOutputStream messageStream = new ByteArrayOutputStream();
			CalendarOutputter output = new CalendarOutputter();
			output.output(calendar, messageStream);
			// Stores the rewritten text as a new binary, then persists the header so it carries
			// the new content id.
			updateMessage(model, messageStream.toByteArray(), uid, principal, action.getSiteID(), action.getMultilangual(), action.getModule());
			update(model.getUuid(), model);
			messageStream.close();
		} catch (Throwable e) {
			if(action != null) {
				action.getViolation().add(new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_UPDATE_FAIL"));
			}
			throw new WebOSBOException("Bad request!");
		}
	}
	
	/**
	 * Composes iCalendar text from the given model, then parses that text back into a new header
	 * so the stored fields match the stored .ics. The sharing fields are copied over from the
	 * model. It returns null when nothing is composed or the output is empty.
	 */
	public CalHeader calendarMessage(CalHeader calendar, String siteId, String multilangual) throws Throwable {
		MessageComposer composer = new MessageComposer();
		net.fortuna.ical4j.model.Calendar icalendar = composer.composer(calendar, null);
		if(icalendar != null) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			CalendarOutputter outputter = new CalendarOutputter();
			try {
				// Validation is switched off so the composed calendar is written as it is.
				outputter.setValidating(false);
				outputter.output(icalendar, output);
				byte[] textContent = output.toByteArray();
				if(textContent != null && textContent.length > 0) {
					List<CalAttachment> attachments = new ArrayList<CalAttachment>();
					CalHeader header = MessageParser.getCalendar(new ByteArrayInputStream(textContent), attachments);
					header.setCreator(calendar.getCreator());
					header.setFullname(calendar.getFullname());
					header.setFirmshare(calendar.getFirmshare());
					header.setCommunity(calendar.isCommunity());
					header.setPublished(calendar.isPublished());
					
					// An existing uuid is updated only if the current principal may update it.
					// Otherwise, or with no uuid, a new header is saved, so an unauthorised uuid
					// leads to a new record rather than an error.
					if(StringUtils.hasLength(calendar.getUuid())) {
						CalHeader oldHeader = loadUpdateMessage(calendar.getUuid(), SecurityUtil.getPrincipal());
						if(oldHeader != null) {
							header.setFirmshare(oldHeader.getFirmshare());
							header.setSyscalyear(oldHeader.getSyscalyear());
							// simpleTranfer is true here, so the model's community and published
							// flags are written, while firmshare and syscalyear were already taken
							// from the stored header just above.
							updateCalendar(calendar.getUuid(), SecurityUtil.getPrincipal(), true, new ByteArrayInputStream(textContent), textContent.length, header, siteId, multilangual, "iCalendar");
							header.setUuid(calendar.getUuid());
						} else {
							header.setUuid(saveCalendar(new ByteArrayInputStream(textContent), textContent.length, header, siteId, multilangual, "iCalendar"));
						}
					} else {
						header.setUuid(saveCalendar(new ByteArrayInputStream(textContent), textContent.length, header, siteId, multilangual, "iCalendar"));
					}
					return header;
				}
			} catch (Throwable e) {
				throw e;
			} finally {
				IOUtils.closeQuietly(output);
			}
		}
		return null;
	}
	
	@Override
	protected Class<CalHeader> getClassConvetor() {
		return CalHeader.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}
	
	/**
	 * Sends notifications only for EVENT headers that have a creator and are neither community nor
	 * system-year entries. Recipients with accounts get an in-app notice; the others get a mailed
	 * letter with the .ics attached.
	 */
	public void notifyMessage(CalHeader model, InputStream stream, String siteId, String multilangual, String module) throws WebOSBOException {
		if(model == null || !StringUtils.hasLength(model.getCreator()) || model.isCommunity() || model.getSyscalyear() > 0 || !CalType.EVENT.name().equals(model.getType())) {
			return;
		}
		
		Date[] dates = null;
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTimeInMillis(model.getLstart());
		// The event start is turned into the two dates that bound the schedule expansion below.
		dates = DateTimeUtil.getSEDay(calendar.getTime());
		
		DateTime dtlstart = new DateTime(dates[0].getTime());
		DateTime dtuntil = new DateTime(dates[1].getTime());
		
		List<CalHeaderDTO> schedule = new ArrayList<CalHeaderDTO>();
		// If the expansion fails, schedule keeps whatever was added so far and the notification
		// still goes out.
		try {
			DateListEffected.effected(model, schedule, dtlstart, dtuntil);
		} catch (Throwable e) {
		}
		String subject = MessageParser.getSummary(model);
		
		// Without a summary, nothing is sent.
		if(!StringUtils.hasLength(subject)) {
			return;
		}
		
		Map<String, Object> mailParams = new HashMap<String, Object>();
		mailParams.put("creator", model.getCreator());
		mailParams.put("creatorName", model.getFullname());
		mailParams.put("organizer", model.getOrganizer());
		mailParams.put("schedule", schedule);
		mailParams.put("location", model.getLocation());
		mailParams.put("attendees", model.getAttendees());
		mailParams.put("summary", subject);
		mailParams.put("category", model.getCategory());
		
		List<String> letterEmails = new ArrayList<String>();
		// Fills letterEmails as a side effect and returns the account holders for the in-app
		// notice.
		List<String> notifyEmails = attendeeBuilder(model, letterEmails);
		if(!CollectionUtils.isEmpty(notifyEmails)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("calendar", model.getUuid());
			
			Map<String, String> shorcut = new HashMap<String, String>();
			shorcut.put("shortcutURL", "CALENDAR_ACTIVITY_VIEW");
			shorcut.put("redirectURL", "CALENDAR_ACTIVITY_LOAD");
			
			shorcut.put("mshortcutURL", "MOBILE_CALENDAR_ACTIVITY_VIEW");
			shorcut.put("mredirectURL", "MOBILE_CALENDAR_ACTIVITY_LOAD");
			VMLetterTemplateBO letterTemplateBO = WebContext.INSTANCE.cache().getBean(VMLetterTemplateBO.class);
			// The params carry the calendar uuid, and the shortcut keys name the views opened from
			// the notice.
			letterTemplateBO.pushNotify(siteId, multilangual, "CALENDAR-MEETING-NOTIFY", mailParams, module, "", model.getCreator(), model.getFullname(), notifyEmails, shorcut, params);
		}
		
		if(!CollectionUtils.isEmpty(letterEmails)) {
			Map<String, String> attachedFiles = new HashMap<String, String>();
			// The attachment is written to a temp file named after the uuid, because letterNotify
			// takes file paths.
			File f = new File(WebContext.INSTANCE.tmpSystemPath(), model.getUuid()+".ics");
			// invite.ics is attached only when a stream exists and the copy succeeded; otherwise
			// the letter is sent without it.
			if(stream != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(f);
					IOUtils.copy(stream, out);
					attachedFiles.put("invite.ics", f.getAbsolutePath());
				} catch(Throwable e) {
					
				} finally {
					IOUtils.closeQuietly(out);
				}
			}
			
			VMLetterTemplateBO letterTemplateBO = WebContext.INSTANCE.cache().getBean(VMLetterTemplateBO.class);
			letterTemplateBO.letterNotify(siteId, multilangual, "CALENDAR-MEETING-LETTER", letterEmails, mailParams, attachedFiles);
			// The temp file is deleted after sending, whether or not the copy worked.
			if(f.exists()) {
				f.delete();
			}
		}
	}
	
	/**
	 * Splits recipients by account. For example, with creator a and attendees b (has an account),
	 * c (no account), b and a, the returned list is [b] and letterEmails is [c]. Duplicates are
	 * skipped and the creator is never included. The organizer is added by the same rule unless it
	 * is the creator.
	 */
	private List<String> attendeeBuilder(CalHeader model, List<String> letterEmails) throws WebOSBOException {
		List<String> emails = new ArrayList<String>();
		if(model == null) {
			return emails;
		}
		if(!CollectionUtils.isEmpty(model.getAttendees())) {
			for(CalAttendee attendee : model.getAttendees()) {
				String email = attendee.getEmailAddress();
				if(!emails.contains(email) && !letterEmails.contains(email) && !model.getCreator().equals(email)) {
					if(globalAccountExisted(email)) {
						emails.add(email);
					} else {
						letterEmails.add(email);
					}
				}
			}
		}
		if(model.getOrganizer() != null && !model.getCreator().equals(model.getOrganizer().getEmailAddress())) {
			String email = model.getOrganizer().getEmailAddress();
			if(!emails.contains(email) && !letterEmails.contains(email)) {
				if(globalAccountExisted(email)) {
					emails.add(email);
				} else {
					letterEmails.add(email);
				}
			}
		}
		return emails;
	}
	
	/**
	 * True only when the profile handler finds an account with a username; any lookup error counts
	 * as no account.
	 */
	private boolean globalAccountExisted(String userId) {
		try {
			BaseAccountDTO account = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(userId);
			return account != null && StringUtils.hasLength(account.getUsername());
		}catch(Throwable e) {
			return false;
		}
	}
	
	/**
	 * Builds the name from the account's first, middle and last names, and returns userId when
	 * there is no account or the lookup fails.
	 */
	private String getUserFullname(String userId) {
		try {
			BaseAccountDTO account = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(userId);
			if(account == null || !StringUtils.hasLength(account.getUsername())) {
				return userId;
			}
			return BaseUserModel.getFullname(account.getFname(), account.getMname(), account.getLname());
		}catch(Throwable e) {
			return userId;
		}
	}
	
	/**
	 * Reads the whole stream into memory, returns null for a null stream, and turns a read error
	 * into WebOSBOException.
	 */
	private static ByteArrayInputStream bufferStream(InputStream stream) throws WebOSBOException {
		try {
			return stream == null ? null : new ByteArrayInputStream(IOUtils.toByteArray(stream));
		} catch (IOException e) {
			throw new WebOSBOException("Bad request!");
		}
	}
	
	private List<ObjectId> visibleBuilder(String userId, long lstart, long lend) {
		return visibleBuilder(new QueryImpl(), userId, lstart, lend);
	}
	
	/**
	 * Combines the overlap test on the header with two visibility cases. The first is a header
	 * with no link entry that the user created, attends or organizes, or that has a positive
	 * syscalyear. The second is a community header whose link entry names this user and whose link
	 * range overlaps.
	 */
	private List<ObjectId> visibleBuilder(Query<JSONDB> query, String userId, long lstart, long lend) {
		// Grouping by _id keeps one row per header, even when the lookup yields several link
		// entries.
		query.group(new String[] {"_id"});
		
		// the event overlaps the requested range
		Criteria startInRange = query.and(query.criteria("lstart").greaterThanOrEq(lstart), query.criteria("lstart").lessThanOrEq(lend));
		Criteria untilInRange = query.and(query.criteria("until").greaterThanOrEq(lstart), query.criteria("until").lessThanOrEq(lend));
		Criteria spansRange = query.and(query.criteria("lstart").lessThanOrEq(lstart), query.criteria("until").greaterThanOrEq(lend));
		Criteria inRange = query.or(startInRange, untilInRange, spansRange);
		
		// events of the user (or system events) without a link entry
		Criteria owned = query.and(
				query.criteria("ref.username").doesNotExist(), 
				query.or(query.criteria("creator").equal(userId), 
						query.criteria("attendees.emailAddress").equal(userId), 
						query.criteria("organizer.emailAddress").equal(userId), 
						query.criteria("syscalyear").greaterThan(0))
				);
		// community events joined by the user within the range
		Criteria joined = query.and(
				query.criteria("ref.username").equal(userId), 
				query.criteria("community").equal(true),
				query.or(
						query.and(query.criteria("ref.lstart").greaterThanOrEq(lstart), query.criteria("ref.lstart").lessThanOrEq(lend)),
						query.and(query.criteria("ref.until").greaterThanOrEq(lstart), query.criteria("ref.until").lessThanOrEq(lend)),
						query.and(query.criteria("ref.lstart").lessThanOrEq(lstart), query.criteria("ref.until").greaterThanOrEq(lend)))
			);
		
		query.and(inRange, query.or(owned, joined));
		return visibleBuilder(query);
	}
	
	/**
	 * Community events in the range. With a user id, events whose link entry names that user are
	 * dropped, so only events the user has not joined remain.
	 */
	private List<ObjectId> unjoinBuilder(Query<JSONDB> query, String userId, long lstart, long lend) {
		query.group(new String[] { "_id" });
		query.field("community").equal(true);
		if(StringUtils.hasLength(userId)) {
			Criteria and = query.and(
					query.criteria("lstart").greaterThanOrEq(lstart), 
					query.criteria("lstart").lessThanOrEq(lend)
					);
			Criteria and2 = query.and(
					query.criteria("until").greaterThanOrEq(lstart), 
					query.criteria("until").lessThanOrEq(lend)
					);
			Criteria and3 = query.and(
					query.criteria("lstart").lessThanOrEq(lstart), 
					query.criteria("until").greaterThanOrEq(lend)
					);
			Criteria or = query.or(and, and2, and3);
			and3 = query.and(
					query.or(
							query.criteria("ref.username").doesNotExist(), 
							query.criteria("ref.username").notEqual(userId)
					)	
				);
			query.and(
					query.and(or), 
					and3);
		} else {
			Criteria or = query.or(query.and(
					query.criteria("lstart").greaterThanOrEq(lstart), 
					query.criteria("lstart").lessThanOrEq(lend)
					), query.and(
					query.criteria("until").greaterThanOrEq(lstart), 
					query.criteria("until").lessThanOrEq(lend)
					), query.and(
					query.criteria("lstart").lessThanOrEq(lstart), 
					query.criteria("until").greaterThanOrEq(lend)
					));
			query.and(or);
		}
		return visibleBuilder(query);
	}
	
	/**
	 * Like the ranged form, but with no date filter: own or system-year headers without a link
	 * entry, plus community headers linked to this user.
	 */
	private List<ObjectId> visibleBuilder(String userId) {
		Query<JSONDB> query = new QueryImpl().group(new String[] { "_id" });
		
		Criteria or = query.and(query.criteria("ref.username").doesNotExist(), 
				query.or(query.criteria("creator").equal(userId), 
						query.criteria("attendees.emailAddress").equal(userId),
						query.criteria("organizer.emailAddress").equal(userId),
						query.criteria("syscalyear").greaterThan(0)
					)
				);
		Criteria or2 = query.and(query.criteria("ref.username").equal(userId), 
				query.criteria("community").equal(true));
		query.and(query.or(or, or2));
		return visibleBuilder(query);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List<ObjectId> visibleBuilder(Query<JSONDB> query) {
		logger.debug("Calendar query {}", query);
		// joins the linked events ("event" -> "ref") of the link collection
		SearchResult result = super.rawLookups((QueryImpl)query, "calendar-link-event", new String[][] {{"event", "ref"}});
		List<ObjectId> ids = new ArrayList<ObjectId>();
		if(result != null && result.getTotal() > 0) {
			for(JSONDB db : (List<JSONDB>)result.getItems()) {
				// Each grouped row's _id is a document whose own _id holds the header's ObjectId.
				ids.add(((Document)db.get("_id")).getObjectId("_id"));
			}
		}
		return ids;
	}
	
	/**
	 * Each string lists fields that the queries above filter on, for example lstart,until for the
	 * range tests and published or community for the flag filters.
	 */
	@Override
	public void init() {
		ensureIndex("syscalyear");
		ensureIndex("lstart,until");
		ensureIndex("creator,organizer,attendees");
		ensureIndex("creator,attendees,organizer,syscalyear");
		ensureIndex("published");
		ensureIndex("published,organizer,attendees");
		ensureIndex("community");
		ensureIndex("community,organizer,attendees,firmshare,summary");
	}
}
