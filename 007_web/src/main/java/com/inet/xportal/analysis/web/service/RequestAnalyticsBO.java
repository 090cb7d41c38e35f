/*
 * Fans one analysed request message out to every store it feeds. Requests outside the "TRACKER"
 * firm context bump the request count and, for logged-in users, update last access, record
 * login-page hits and refresh the profile; tracker requests only refresh the profile. Both paths
 * then write a request log, run seven statistics strategies keyed by that log's ID, and finally
 * pass an AnalyticsMessage to RequestAnalysisBO.
 */
package com.inet.xportal.analysis.web.service;

import com.inet.xportal.analysis.web.bo.FirmRequestCountBO;
import com.inet.xportal.analysis.web.bo.RequestAnalysisBO;
import com.inet.xportal.analysis.web.bo.RequestTrackLogBO;
import com.inet.xportal.analysis.web.bo.TrackerUserProfileBO;
import com.inet.xportal.analysis.web.bo.UserLoginRequestBO;
import com.inet.xportal.analysis.web.data.AnalyticsMessage;
import com.inet.xportal.analysis.web.model.RequestTrackLog;
import com.inet.xportal.analysis.web.model.UserLoginRequest;
import com.inet.xportal.analysis.web.strategy.ActionAnalytics;
import com.inet.xportal.analysis.web.strategy.BroswerAnalytics;
import com.inet.xportal.analysis.web.strategy.CountryAnalytics;
import com.inet.xportal.analysis.web.strategy.DeviceAnalytics;
import com.inet.xportal.analysis.web.strategy.PlatformAnalytics;
import com.inet.xportal.analysis.web.strategy.SourceAnalytics;
import com.inet.xportal.analysis.web.strategy.UserProfileAnalytics;
import com.inet.xportal.nosql.web.bo.UserLastAccessBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.util.JSONUtils;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named(value = "RequestAnalyticsBO")
public class RequestAnalyticsBO {

	@Inject
	private RequestTrackLogBO logBO;

	@Inject
	private FirmRequestCountBO countBO;

	@Inject
	private UserLastAccessBO accessBO;

	@Inject
	private TrackerUserProfileBO profileBO;

	@Inject
	private RequestAnalysisBO analysisBO;

	@Inject
	private ActionAnalytics alyaction;

	@Inject
	private BroswerAnalytics alybrowser;

	@Inject
	private CountryAnalytics alycountry;

	@Inject
	private DeviceAnalytics alydevice;

	@Inject
	private PlatformAnalytics alyplatform;

	@Inject
	private SourceAnalytics alysource;

	@Inject
	private UserProfileAnalytics alyprofile;

	public void analytics( RequestAnalysisMessage data ) {
		// A null firm context compares unequal to "TRACKER" and so takes the counting branch.
		if ( !"TRACKER".equals( data.getFirmContext() ) ) {
			// Adds 1 per request, keyed by session, organisation, application and host address.
			countBO.inc(1, data.getSessionID(),
                        data.getOrganId(),
                        data.getApplication(),
                        data.getHostAddress() );
			// save last access
			if ( StringUtils.hasLength( data.getUserLogin() ) ) {
				// Only user type 0 updates last access and records logins; other types skip
				// straight to the profile update.
				if ( data.getUserType() == 0 ) {
					accessBO.updateAccess( data.getUserLogin(), data.getOrganId(), data.getUri(), data.getDeviceType() );
					if ( data.isLoginPage() ) {
						UserLoginRequest userLoginRequest = new UserLoginRequest();
						userLoginRequest.setRequestTime( data.getRequestTime() );
						userLoginRequest.setWebContext( data.getOrganId() );
						userLoginRequest.setPageUri( data.getUri() );
						userLoginRequest.setCountry( data.getCountryCode() );
						userLoginRequest.setCity( data.getCity() );
						userLoginRequest.setBrowser( data.getBrowser() );
						userLoginRequest.setPlatform( data.getPlatform() );
						userLoginRequest.setUsername( data.getUserLogin() );
						// UserLoginRequestBO is fetched from the WebContext cache on each
						// login-page hit rather than injected.
						WebContext.INSTANCE.cache().getBean( UserLoginRequestBO.class ).add( userLoginRequest );
					}
				}
				// Only users with an account profile carry the metadata attribute (NoSQLAccountService).
				profileBO.profile( data.getUserLogin(), data.getUserType(),
						StringUtils.hasLength( data.getUserMetadata() ) ? JSONUtils.toJson( data.getUserMetadata() ) : null );
			}
		} else {
			if ( StringUtils.hasLength( data.getUserLogin() ) ) {
				// Unlike the other branch, metadata is converted with no length check, so null or
				// empty metadata goes straight to JSONUtils.toJson.
				profileBO.profile( data.getUserLogin(), data.getUserType(), JSONUtils.toJson( data.getUserMetadata() ) );
			}
		}

		// Built after the user updates, so the log is written whether or not a user is logged in.
		RequestTrackLog logModel = new RequestTrackLog( data );
		if ( !CollectionUtils.isEmpty( data.getAdhocs() ) ) {
			// Adhoc values are merged into the model before add, so they are part of the stored
			// record.
			logBO.getModel( logModel, data.getAdhocs() );
		}
		// The returned ID links each statistics row to this log entry, so the strategies below
		// must run after add.
		String logID = logBO.add( logModel );
		// populate statitics model
		alyaction.statitics( logID, data );
		alybrowser.statitics( logID, data );
		alycountry.statitics( logID, data );
		alydevice.statitics( logID, data );
		alyplatform.statitics( logID, data );
		alysource.statitics( logID, data );
		alyprofile.statitics( logID, data );
		// the page, browser, platform and location counts the statistics services read, and the
		// page event to the data lake when [datalake] is set
		analysisBO.analytics( new AnalyticsMessage( data ) );
	}

}
