package com.inet.xportal.calendar.dataservice;

import com.inet.xportal.calendar.data.CalHeaderDTO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.utils.DateListEffected;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fortuna.ical4j.model.DateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for calendar report services. It narrows a search result down to the headers that fall
 * inside a start/end window.
 */
public abstract class AbstractCalReportDataservice extends DataServiceMarker {
    protected static final Logger logger = LoggerFactory.getLogger(AbstractCalReportDataservice.class);

    /**
     * Retrieves event headers that fall within the specified date range.
     *
     * @param calHeaders     The search result containing calendar headers.
     * @param periods        The start (index 0) and end (index 1) dates of the range to check for events.
     * @return A list of event headers that are active within the given date range.
     */
    protected List<CalHeaderDTO> service(SearchDTO<CalHeader> calHeaders, Date[] periods) throws WebOSBOException {

        List<CalHeaderDTO> effectiveEventHeaders = new ArrayList<>();

        // A null or empty result gives an empty list, never null, and periods is not read in that
        // case.
        if (null != calHeaders && calHeaders.getTotal() > 0) {

            logger.debug("Found result : {}", calHeaders.getTotal());

            // periods must hold at least two dates: index 0 is the start and index 1 is the end.
            DateTime startFrom = new DateTime(periods[0].getTime());
            DateTime endTo = new DateTime(periods[1].getTime());

            for (CalHeader header : calHeaders.getItems()) {
                try {
                    // The returned list is filled only through this call.
                    DateListEffected.effected(header, effectiveEventHeaders, startFrom, endTo);
                } catch (Throwable t) {
                    // A failure on one header is logged with its summary and skipped, so the other
                    // headers are still checked.
                    logger.warn("Throwable: {}", header.getSummary(), t);
                }
            }
        }

        return effectiveEventHeaders;
    }
}
