/*
 * Prepares the data behind the Excel request report named firmtaskexcelrequest. It takes graph,
 * requester and a from/to range out of the parameters and passes them to TaskRequestBO.report.
 * When the site cache is not empty, it also adds one cached site's record. The result is a map
 * keyed taskreport and, optionally, sitereport, and every exception ends as a WebOSBOException.
 */
package com.inet.xportal.itask.excel;

import com.inet.base.util.StringUtils;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("firmtaskexcelrequest")
public class RequestExcelDataservice implements ReportService {
    private static final Logger logger = LoggerFactory.getLogger(RequestExcelDataservice.class);
    @Inject
	private TaskRequestBO taskBO;
	@Inject
	private SiteBO siteBO;

	public RequestExcelDataservice() {
	}

	@Override
	public Object invoke(Map<String, Object> params) throws WebOSBOException {
		try {
			logger.debug("preparing data ...........................................");
			// templateID is read only for the debug log and plays no part in the query.
			String templateId = XParamUtils.getString("templateID", params);
			logger.debug("templateID = [{}]", templateId);
			String graph = XParamUtils.getString("graph", params);
			String requester = XParamUtils.getString("requester", params);
			// Absent bounds fall back to 0 and to the moment of the call; for example, passing
			// only from=1000 covers 1000 up to now.
			Long from = XParamUtils.getLong("from", params, 0L);
			Long to = XParamUtils.getLong("to", params, new Date().getTime());
			Map<String, Object> result = new HashMap<>();
			result.put("taskreport", taskBO.report(graph, requester, from, to));
			// Checking the size first skips the key iteration when no site is cached, so
			// sitereport stays absent.
			if (SiteManager.INSTANCE.cache().cacheSize() > 0) {
				Iterator<String> sitesIterator = SiteManager.INSTANCE.cache().getKeys().iterator();
				// only the first cached site is reported
				if (sitesIterator.hasNext()) {
					String siteUuid = sitesIterator.next();
                    if (StringUtils.hasLength(siteUuid)) {
                        result.put("sitereport", siteBO.load(siteUuid));
                    }
                }
            }
			return result;
		} catch (Throwable th) {
			logger.error("request report data could not be prepared", th);
			// Rethrowing the same instance keeps an existing WebOSBOException from being nested
			// inside another one.
			if (th instanceof WebOSBOException) {
				throw (WebOSBOException) th;
			}
			throw new WebOSBOException(th);
		}
	}

}
