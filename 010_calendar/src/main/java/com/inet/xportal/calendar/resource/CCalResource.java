/*
 * Models a calendar collection that accepts iCalendar uploads. createNew chooses between update
 * and insert from the uploaded name, and a successful insert also replaces the collection's
 * description with the stored header's description.
 */
package com.inet.xportal.calendar.resource;

import com.bradmcevoy.http.ReportableResource;
import com.bradmcevoy.http.Resource;
import com.ettrema.http.CalendarResource;
import com.inet.xportal.calendar.model.CalHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class CCalResource describe a calendar resource.
 */
public class CCalResource extends CFolderResource implements CalendarResource, ReportableResource {

	private static final Logger log = LoggerFactory.getLogger(CCalResource.class);

	private String color = "#2952A3";
	private String order;
	private String description = "iNet Solutions Calendar";

	public CCalResource(CFolderResource parent, String name) {
		super(parent, name);
	}

	@Override
	protected Object clone(CFolderResource repository) {
		return new CCalResource(repository, name);
	}

	@Override
	public Resource createNew(String newName, InputStream in, Long length, String contentType) throws IOException {
		log.debug("calendar resource {} is creating with content type : {}", newName, contentType);
		// A null or non-calendar content type skips storage and reaches the final exception.
		if (contentType != null && contentType.startsWith("text/calendar")) {
			String content = IOUtils.toString(in, "UTF-8");
			log.debug("Content {}", content);
			log.debug("save to user: {}", getRequestedUser());
			if (StringUtils.hasLength(newName) && newName.endsWith(".ics")) {
				// Strips the suffix; e.g. "meeting.ics" gives "meeting", while a name of 24 hex
				// digits plus ".ics" gives a value ObjectId.isValid accepts.
				String uuid = newName.substring(0, newName.length() - ".ics".length());
				// Only names that are valid ObjectIds are treated as updates, and a failed update
				// throws instead of falling back to an insert.
				if (ObjectId.isValid(uuid)) {
					log.debug("calendar is updated {}", uuid);
					CalHeader header = updateCalendarEvent(uuid, content, getRequestedUser());
					if (header != null) {
						// Dates of zero or less become null, so the event keeps its
						// construction-time dates.
						return new CCalEvent(this, newName, header.getCreated() > 0 ? new Date(header.getCreated()) : null,
								header.getLastmod() > 0 ? new Date(header.getLastmod()) : null);
					}
					throw new RuntimeException("Couldn't update calendar " + newName);
				}
			}
			// Every other upload is stored as a new event named by the header's uuid plus ".ics",
			// so "meeting.ics" comes back under that generated name.
			CalHeader header = saveCalendarEvent(content, getRequestedUser());
			if (header != null) {
				// The description returned by getCalendarDescription is overwritten on each
				// successful insert.
				description = header.getDescription();
				log.debug("Calendar is saved {}", header.getUuid());
				return new CCalEvent(this, header.getUuid() + ".ics",
						header.getCreated() > 0 ? new Date(header.getCreated()) : null,
						header.getLastmod() > 0 ? new Date(header.getLastmod()) : null);
			}
		}
		throw new RuntimeException("Couldn't created calendar " + newName);
	}

	@Override
	public String getCalendarDescription() {
		return description;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String getCalendarOrder() {
		return order;
	}

	public void setCalendarOrder(String order) {
		this.order = order;
	}

}
