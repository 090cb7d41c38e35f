/*
 * Exposes calendar operations to callers through the CalendarFactory proxy by delegating to three
 * injected stores: calendar headers, locations and user–event links. Most methods only check for a
 * missing record and forward the call. requestConfirm is the exception: it reads the stored
 * iCalendar body, changes one attendee's participation status, writes the body back, and then
 * saves the header. Several methods accept comma-separated message ids and act on each id in turn.
 * calendarCreate first replaces a location given by id with the stored location before it saves
 * the new event.
 */
package com.inet.xportal.calendar.bo;

import com.inet.xportal.calendar.api.CalendarFactory;
import com.inet.xportal.calendar.data.CalAttendee;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.model.CalLinkEvent;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.calendar.utils.CalUtil;
import com.inet.xportal.calendar.utils.MessageParser;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.XPortalRemoteAnnotation;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.xdb.business.BaseDBStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.UnfoldingReader;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.property.Attendee;

import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CaldCDIFactoryBO")
@XPortalRemoteAnnotation(proxy=CalendarFactory.class, remote=false)
public class CaldCDIFactoryBO implements CalendarFactory {

	private static final Logger logger = LoggerFactory.getLogger(CaldCDIFactoryBO.class);
	
	/**
	 * Header store that backs most methods here: it reads, queries, updates and removes calendar
	 * messages and their iCalendar bodies.
	 */
	@Inject
	private CalHeaderBO caldavBO;
	
	/**
	 * Location store, used by locationQuery and by calendarCreate to resolve a location id.
	 */
	@Inject
	private CalLocationBO locationBO;
	
	/**
	 * Store of link records that tie a login name to a community event.
	 */
	@Inject
	private CalLinkEventBO linkEvtBO;
	
	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#locationQuery(java.lang.String, java.lang.String)
	 */
	@Override
	public SearchDTO<CalLocation> locationQuery(String firmShare, String filter) {
		
		return this.locationBO.query(firmShare, filter);
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#communityRegister(java.lang.String, java.lang.String)
	 */
	@Override
	public CalLinkEvent communityRegister(String messageId, String loginname) {
		
		// Only events readable as community messages can be joined; an unknown id returns null and
		// creates no link.
		final CalHeader calHeader = this.caldavBO.communityReadMessage(messageId);
		
		if ( calHeader == null ) {
			
			logger.debug("Message {} is not found.", messageId);
			return null;
		}
		
		final CalLinkEvent calLink = new CalLinkEvent();
		// The link copies the event's lstart and until, so it carries the event's time span
		// without loading the header again.
		calLink.setEvent(BaseDBStore.getId(messageId));
		calLink.setLstart(calHeader.getLstart());
		calLink.setUntil(calHeader.getUntil());
		calLink.setUsername(loginname);
		
		// The store assigns the link's uuid; it is set on the returned object so the caller can
		// refer to the stored link.
		final String _uuid = this.linkEvtBO.add(calLink);
		
		calLink.setUuid(_uuid);
		
		return calLink;
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#communityUnRegister(java.lang.String, java.lang.String)
	 */
	@Override
	public String communityUnRegister(String messageID, String loginname) {

		// A null or empty id does nothing. Otherwise each comma-separated id is removed for this
		// login name, and the input string is returned unchanged.
		if ( StringUtils.hasLength(messageID) ) {
			
			for ( String mId : messageID.split(",") ) {

				this.linkEvtBO.removeByEvent(mId, loginname);
			}
		}
		return messageID;
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#requestConfirm(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ViolationDTO requestConfirm(String messageID, String partStat, final String emailId, final String firmprefix, final String currentLanguage) {
		
		// The header is loaded by message id and attendee email together; when no header matches,
		// a MESSAGE_NOT_FOUND violation is returned instead of SUCCESS.
		final CalHeader calHeader = this.caldavBO.loadConfirmMessage(messageID, emailId);
		
		if ( calHeader == null ) {
			
			logger.debug("Your confirm calendar {} is not found.", messageID);
			return new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_NOT_FOUND");
		}
		
		PartStat partStat2 = new PartStat(partStat);
		
		// A probe attendee built from the email and current alias is matched by CalAttendee
		// equality. If no attendee matches (idx is -1), nothing is written and SUCCESS is still
		// returned.
		final CalAttendee calAttendee = new CalAttendee();
		calAttendee.setCn(SecurityUtil.getAlias());
		calAttendee.setEmailAddress(emailId);
		calAttendee.setUri("mailto:"+emailId);
		
		final int idx = calHeader.getAttendees().indexOf(calAttendee);
		
		if ( idx >= 0 ) {
			
			final CalAttendee exists = calHeader.getAttendees().get(idx);
			
			// The stored body is rewritten only when the status differs, ignoring case; re-sending
			// the current status returns SUCCESS without any write.
			if ( !exists.getPartstat().equalsIgnoreCase(partStat) ) {
				
				final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
				
				// readMessage writes the stored iCalendar into the buffer. It is then parsed as
				// UTF-8 through UnfoldingReader, which joins folded continuation lines before
				// MessageParser builds the Calendar.
				this.caldavBO.readMessage(calHeader, byteOutputStream);
				
				try {

					final ArrayList attachments = new ArrayList();
					
					final Calendar calendar = MessageParser.calendarInstance(
						new UnfoldingReader(new InputStreamReader(
							new ByteArrayInputStream(
								byteOutputStream.toByteArray()), "UTF-8")), attachments);
					
					byteOutputStream.close();
					
					for ( final Object component : calendar.getComponents() ) {
						
						// The Timezone is not required.
						if ( component instanceof VTimeZone ) {
							continue;
						}
						for ( final Object property : ((Component) component).getProperties() ) {
							
							// Each ATTENDEE in every non-timezone component is checked, and all
							// that match are updated. The address is compared to emailId with
							// case-sensitive equals, so an address that differs only in case is
							// left unchanged.
							if ( property instanceof Attendee ) {
								
								final CalAttendee tmp = CalUtil.attendee((Attendee) property);
								
								if ( emailId.equals(tmp.getEmailAddress()) ) {
									
									final ParameterList parameterList = ((Property) property).getParameters();
									Parameter parameter = parameterList.getParameter(Parameter.PARTSTAT);
									if ( parameter != null ) {
										// The old PARTSTAT is removed before the new one is added,
										// so the property never ends up with two status
										// parameters.
										parameterList.remove(parameter);
									}
									parameterList.add(partStat2);
								}
							}
						}
					}
					
					final ByteArrayOutputStream output = new ByteArrayOutputStream();
					
					final CalendarOutputter outputter = new CalendarOutputter();
					outputter.output(calendar, output);
					
					// The rewritten body is saved first. Only then are the cached attendee status
					// and the header updated, which keeps both in step with the body.
					this.caldavBO.updateMessage(calHeader, output.toByteArray(), emailId, SecurityUtil.getAlias(), firmprefix, currentLanguage, "iCalendar");
					
					exists.setPartstat(partStat);
					
					this.caldavBO.update(messageID, calHeader);
					
					output.close();
				} 
				catch (Throwable e) {
					logger.debug("Message {} update fail.", messageID);
					// Any Throwable from parsing, serialising or saving turns into a
					// MESSAGE_UPDATE_FAIL violation instead of propagating.
					return new ViolationDTO("MESSAGE_ID", "MESSAGE_ID", 1, "MESSAGE_UPDATE_FAIL");
				}
			}
		}
		return new ViolationDTO("SUCCESS", "", 0, "");
	}
	
	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#queryCalendar(java.lang.String, java.lang.String, long, long)
	 */
	@Override
	public SearchDTO<CalHeader> queryCalendar(final String username, final String mode, final long sdate, final long edate) {

		SearchDTO<CalHeader> result = null;
		
		// The mode picks the query: report, publish or community, compared case-insensitively. An
		// unknown or null mode runs no query.
		if ( "report".equalsIgnoreCase(mode) ) {
			
			result = this.caldavBO.queryByUser(username, sdate, edate);
		}
		else if ( "publish".equalsIgnoreCase(mode) ) {
			
			result = this.caldavBO.queryPublished(username, sdate, edate);
		}
		else if ( "community".equalsIgnoreCase(mode) ) {
			
			// A community query filters only by user and date range; the two middle arguments are
			// passed as empty strings.
			result = this.caldavBO.queryCommunity(username, "", "", sdate, edate);
		}
		
		// Null from any branch, or an unknown mode, becomes an empty SearchDTO, so callers never
		// get null.
		if (result == null) {
			result = new SearchDTO<CalHeader>();
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#publishedLoad(java.lang.String, java.lang.String)
	 */
	@Override
	public CalHeader publishedLoad(final String messageId, final String firmShare) {

		return this.caldavBO.publishedReadMessage(messageId, firmShare);
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#loadReadMessage(java.lang.String, java.lang.String)
	 */
	@Override
	public CalHeader loadReadMessage(String messageId, String loginName) {

		return this.caldavBO.loadReadMessage(messageId, loginName);
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#calendarDelete(java.lang.String, java.lang.String)
	 */
	@Override
	public String calendarDelete(String messageId, String loginName) {

		if ( StringUtils.hasLength(messageId) ) {
			
			for ( final String msgId : messageId.split(",") ) {

				// Each comma-separated id is removed under the current principal from
				// SecurityUtil; the loginName argument is not used here.
				this.caldavBO.removeMessage(msgId, SecurityUtil.getPrincipal());
			}
		}
		return messageId;
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CalendarFactory#publishedEvent(java.lang.String, java.lang.String, java.lang.String, boolean, boolean)
	 */
	@Override
	public CalHeader publishedEvent(final String messageId, final String loginName, final String firmShare,
			boolean   isPublished, boolean   isCommunity) {

		// The header is loaded for update under loginName. If none is found, null is returned and
		// nothing is saved.
		final CalHeader calHeader = this.caldavBO.loadUpdateMessage(messageId, loginName);
		
		if ( calHeader == null ) {
			logger.debug("Message {} is not found.", messageId);
			return null;
		}
		calHeader.setPublished(isPublished);
		calHeader.setCommunity(isCommunity);
		calHeader.setFirmshare(firmShare);
		
		// Both flags and the firm share are overwritten, then the header is saved under its own
		// uuid rather than the messageId argument.
		this.caldavBO.update(calHeader.getUuid(), calHeader);
				
		return calHeader;
	}
	
	@Override
	public CalHeader calendarCreate(final CalHeader header, final String creator, final String firmprefix, final String currentLanguage) {
		
		// An address that is a valid ObjectId is treated as the id of a stored location within the
		// header's firm share. When the lookup finds it, the full record replaces it; otherwise
		// the location stays as given.
		if ( header.getLocation() != null && ObjectId.isValid(header.getLocation().getAddress()) ) {
			
			CalLocation calLocation = this.locationBO.loadByFirmShare(header.getLocation().getAddress(), header.getFirmshare());
			if ( calLocation != null ) {
				header.setLocation(calLocation);
			}
		}
		
		try {
			
			return this.caldavBO.calendarMessage(header, firmprefix, currentLanguage);
		} 
		catch (Throwable e) {
			// A failure is logged as a warning and an empty CalHeader is returned in place of an
			// exception; callers can detect this by its missing uuid.
			logger.warn("calendarCreate fail.", e);
		} 
		return new CalHeader();
	}
	
}
