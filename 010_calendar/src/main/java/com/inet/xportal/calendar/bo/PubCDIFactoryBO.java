/*
 * Public-facing calendar reads that need no user: it lists firm shares, loads a message either by
 * community access or with an empty login name, and runs community queries filtered by firm share.
 * Every call is forwarded to the injected header store.
 */
package com.inet.xportal.calendar.bo;

import com.inet.xportal.calendar.api.CaldPubFactory;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.XPortalRemoteAnnotation;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("PubCDIFactoryBO")
@XPortalRemoteAnnotation(proxy=com.inet.xportal.calendar.api.CaldPubFactory.class, remote=false)
public class PubCDIFactoryBO implements CaldPubFactory {

	@Inject
	private CalHeaderBO caldavBO;
	
	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CaldPubFactory#firmCalendar()
	 */
	@Override
	public List<String> firmCalendar() {

		return this.caldavBO.queryFirmShare();
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CaldPubFactory#loadReadMessage(java.lang.String, java.lang.String)
	 */
	@Override
	public CalHeader loadReadMessage(String messageId, String loginName) {

		// A login name of "community" (any case) switches to the community read; every other value
		// loads with an empty login name.
		if ( "community".equalsIgnoreCase(loginName) ) {
			
			return this.caldavBO.communityReadMessage(messageId);
		}
		return this.caldavBO.loadReadMessage(messageId, "");
	}

	/* (non-Javadoc)
	 * @see com.inet.xportal.calendar.api.CaldPubFactory#queryCalendar(java.lang.String, java.lang.String, long, long)
	 */
	@Override
	public SearchDTO<CalHeader> queryCalendar(String firmShare, String mode, long sdate, long edate) {

		// The username is left empty, and the firm share and mode filter the community query.
		return this.caldavBO.queryCommunity("", firmShare, mode, sdate, edate);
	}
	
}
