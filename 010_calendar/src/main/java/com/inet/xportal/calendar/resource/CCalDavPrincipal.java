/*
 * Models a user principal that is also a calendar folder, exposing its calendar and address book
 * home folders to CalDAV and CardDAV clients. Calendar uploads arrive through createNew, which
 * reads the body as UTF-8. The upload is treated as an update when the uploaded name yields a uuid
 * and the update returns a header; otherwise it is saved as a new event. Either way the result is
 * a CCalEvent child dated from the stored header. The user name recorded by authenticate is the
 * owner passed to those storage calls and also feeds the calendar user address set.
 */
package com.inet.xportal.calendar.resource;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.values.HrefList;
import com.ettrema.http.CalendarResource;
import com.ettrema.http.acl.HrefPrincipleId;
import com.ettrema.http.acl.Principal;
import com.ettrema.http.caldav.CalDavPrincipal;
import com.ettrema.http.carddav.CardDavPrincipal;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCalDavPrincipal extends CFolderResource implements CalDavPrincipal, CardDavPrincipal, CalendarResource {

	private static Logger logger = LoggerFactory.getLogger(CCalDavPrincipal.class);

	private HrefPrincipleId principleId;

	private CFolderResource calendarHome;

	private CFolderResource addressBookHome;

	private String color = "#2952A3";
	private String order;
	private String givenName;
	private String surName;
	private String mail;
	private String organizationName;
	private String telephonenumber;

	public CCalDavPrincipal(CFolderResource parent, CFolderResource calendarHome, CFolderResource addressBookHome, String name) {
		super(parent, name);
		// The principal id is taken from the href once here, after the superclass has set parent
		// and name.
		this.principleId = new HrefPrincipleId(getHref());
		this.calendarHome = calendarHome;
		this.addressBookHome = addressBookHome;
	}

	@Override
	public Resource createNew(String newName, InputStream inputStream, Long length, String contentType) throws IOException {
		logger.debug("calendar is creating {} with type {}", newName, contentType);
		// Any other content type ends in the RuntimeException below.
		if (contentType.startsWith("text/calendar")) {
			String content = IOUtils.toString(inputStream, "UTF-8");
			logger.debug("Content {}", content);
			logger.debug("save to user: {}", requestedUser);

			String uuid = getUUIDFromName(newName);
			// When the name gives no uuid, or the update returns null, control falls through to
			// saving the content as a new event.
			if (StringUtils.hasLength(uuid)) {
				CalHeader header = updateCalendarEvent(uuid, content, requestedUser);
				if (header != null) {
					// Created or lastmod values of zero or less pass null, so the CCalEvent keeps
					// the current time set in its constructor.
					return new CCalEvent(this, newName, header.getCreated() > 0 ? new Date(header.getCreated()) : null,
							header.getLastmod() > 0 ? new Date(header.getLastmod()) : null);
				}
			}
			CalHeader header = saveCalendarEvent(content, requestedUser);
			if (header != null) {
				logger.debug("Calendar is saved: {}", header.getUuid());
				// A new event is named after the stored header's uuid rather than the uploaded
				// name; e.g. uuid "u1" gives "u1.ics".
				return new CCalEvent(this, header.getUuid() + ".ics",
						header.getCreated() > 0 ? new Date(header.getCreated()) : null,
						header.getLastmod() > 0 ? new Date(header.getLastmod()) : null);
			}
		}
		throw new RuntimeException("Couldn't created calendar " + newName);
	}

	@Override
	public Object authenticate(String user, String password) {
		logger.debug("authenticating ... {}", user);
		// Unlike the base class, success returns the string "ok" instead of a principal, and
		// failure leaves requestedUser unchanged.
		if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername(user, password)) {
			requestedUser = user;
			logger.debug("authenticated {}", calendarHome);
			return "ok";
		}
		return null;
	}

	@Override
	public String getPrincipalURL() {
		return getHref();
	}

	public CFolderResource getCalendarHome() {
		return calendarHome;
	}

	public void setCalendarHome(CFolderResource calendarHome) {
		this.calendarHome = calendarHome;
	}

	@Override
	public com.bradmcevoy.http.values.HrefList getCalendarHomeSet() {
		logger.debug("getCalendarHomeSet: {}", calendarHome.getHref());
		return com.bradmcevoy.http.values.HrefList.asList(calendarHome.getHref());
	}

	@Override
	public HrefList getCalendarUserAddressSet() {
		// The mailto entry uses whichever user last authenticated on this instance.
		return HrefList.asList("mailto:" + requestedUser, getHref());
	}

	@Override
	public Principal.PrincipleId getIdenitifer() {
		return principleId;
	}

	@Override
	protected Object clone(CFolderResource newParent) {
		// The copy shares the same calendar and address book home objects with this principal.
		return new CCalDavPrincipal(newParent, calendarHome, addressBookHome, getName());
	}

	@Override
	public String getCalendarDescription() {
		// The principal's own name serves as its calendar description.
		return name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public String getScheduleInboxUrl() {
		return null;
	}

	@Override
	public String getScheduleOutboxUrl() {
		return null;
	}

	@Override
	public String getCalendarOrder() {
		return order;
	}

	public void setCalendarOrder(String order) {
		this.order = order;
	}

	public CFolderResource getAddressBookHome() {
		return this.addressBookHome;
	}

	public void setAddressBookHome(CFolderResource addressBookHome) {
		this.addressBookHome = addressBookHome;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getTelephonenumber() {
		return telephonenumber;
	}

	public void setTelephonenumber(String telephonenumber) {
		this.telephonenumber = telephonenumber;
	}

	public String getCommonName() {
		// Joins the two parts with one space; a part never set appears as "null".
		return givenName + " " + surName;
	}

	@Override
	public String getAddress() {
		// Requires addressBookHome to be set, since both address methods call getHref on it.
		return addressBookHome.getHref();
	}

	@Override
	public HrefList getAddressBookHomeSet() {
		return com.bradmcevoy.http.values.HrefList.asList(addressBookHome.getHref());
	}

}
