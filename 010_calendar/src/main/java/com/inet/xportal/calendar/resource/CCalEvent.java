/*
 * Represents one stored calendar event as a read-only iCalendar resource. Its content is not held
 * in memory. Each read derives a uuid from the resource name and asks the storage layer to stream
 * that event, for the requesting user, into a buffer that is decoded as UTF-8.
 */
package com.inet.xportal.calendar.resource;

import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import com.ettrema.http.ICalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Calendar Sample
 * BEGIN:VCALENDAR
 * PRODID:-//Bedework//BEDEWORK UWC Direct//EN
 * VERSION:2.0
 * CALSCALE:GREGORIAN
 * METHOD:PUBLISH
 * X-WR-CALNAME:iCalendar Try
 * X-WR-TIMEZONE:Asia/Taipei
 * BEGIN:VEVENT
 * UID:31827-23092
 * SUMMARY:iCalendar Demo
 * DTSTART;TZID=Asia/Taipei:20180719T080000
 * DTEND;TZID=Asia/Bangkok:20180720T080000
 * LOCATION:Sathorn\, TH
 * CATEGORIES:Progress
 * CLASS:PUBLIC
 * STATUS:CONFIRMED
 * TRANSP:OPAQUE
 * END:VEVENT
 * END:VCALENDAR
 * </pre>
 */
public class CCalEvent extends CResource implements ICalResource {

	private static Logger log = LoggerFactory.getLogger(CCalEvent.class);

	public CCalEvent(CFolderResource parent, String name) {
		this(parent, name, null, null);
	}

	public CCalEvent(CFolderResource parent, String name, Date created, Date modify) {
		super(parent, name);
		// Null dates leave the creation-time values set by AbstractResource in place.
		if (modify != null) {
			this.modDate = modify;
		}
		if (created != null) {
			this.createdDate = created;
		}
	}

	@Override
	protected Object clone(CFolderResource repository) {
		// The clone keeps both dates rather than resetting them to the current time.
		return new CCalEvent(repository, name, createdDate, modDate);
	}

	@Override
	public void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType) throws IOException, NotAuthorizedException, BadRequestException {
		log.debug("sendContent {}", params);
		// Range and parameters are ignored; the whole event is always written.
		out.write(getICalData().getBytes(Charset.forName("utf-8")));
	}

	@Override
	public String getContentType(String accepts) {
		return "text/calendar";
	}

	@Override
	public String getICalData() {
		log.debug("getICalData : {}", this.name);
		String uuid = getUUIDFromName(name);
		if (StringUtils.hasLength(uuid)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (readCalendarEvent(uuid, getRequestedUser(), out)) {
				return new String(out.toByteArray(), Charset.forName("utf-8"));
			}
		}
		// An empty body results when the name yields no uuid or the read reports failure.
		return "";
	}

	@Override
	public void setiCalData(String ical) {
		// Incoming data is only logged, never stored.
		log.debug("set Cal content: {}", ical);
	}

}
