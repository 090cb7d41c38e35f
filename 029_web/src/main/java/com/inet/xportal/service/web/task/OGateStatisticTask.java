/*
 * Builds one report row for each summary entry the analysis service returns for an agency,
 * optionally over a date range. It gets a summary client, then picks a details call based on which
 * dates are set, and maps each entry's value array by fixed positions. The list is empty if the
 * service returns nothing.
 */
package com.inet.xportal.service.web.task;

import com.inet.web.ws.analysis.client.SummaryWebServiceClient;
import com.inet.web.ws.analysis.data.SummaryCollection;
import com.inet.web.ws.analysis.data.SummaryDetail;
import com.inet.xportal.concurence.TaskCallable;
import com.inet.xportal.service.web.data.RecordsReportDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Analytic data task
 * 
 *
 */
public class OGateStatisticTask extends TaskCallable<List<RecordsReportDTO>> {
	private final Date endDate, startDate;
	private final String agency;

	public OGateStatisticTask(String taskid, String agency) {
		this(taskid, null, null, agency);
	}

	public OGateStatisticTask(String taskid, Date startDate, Date endDate, String agency) {
		super(taskid);
		this.startDate = startDate;
		this.endDate = endDate;
		this.agency = agency;
	}

	@Override
	protected List<RecordsReportDTO> execute() throws Exception {
		List<RecordsReportDTO> reports = new ArrayList<>();
		int t = 0;
		SummaryWebServiceClient summaryWebServiceClient = null;
		// Up to three attempts with 100 ms pauses; the third failure rethrows, so a null client is
		// never used below.
		while (summaryWebServiceClient == null && t < 3) {
			try {
				summaryWebServiceClient = new SummaryWebServiceClient(taskID());
			} catch (Exception e) {

				t++;
				if (t < 3) {
					Thread.sleep(100);
				} else {

					throw e;
				}

			}
		}
		SummaryCollection collection = null;
		// Only the agency-only constructor leaves both dates null; a start alone runs up to now;
		// any other mix, including an end with no start, goes to the two-date call as given.
		if (endDate == null && startDate == null) {
			collection = summaryWebServiceClient.details(agency);
		} else if (startDate != null && endDate == null) {
			collection = summaryWebServiceClient.details(startDate, new Date(), agency);
		} else {
			collection = summaryWebServiceClient.details(startDate, endDate, agency);
		}

		if (collection != null && collection.getSummarys() != null) {
			for (SummaryDetail sd : collection.getSummarys()) {

				int[] list = sd.getValues();
				if (list != null) {
					// Reads positions 1, 2, 3, 5, 6, 7, 8, 10, 11, 12 and 15, so each value array
					// needs at least 16 entries; entries with a null array are skipped.
					reports.add(new RecordsReportDTO(sd.getName(), list[1], list[2], list[3], list[5], list[6], list[7], list[8],
							list[10], list[11], list[12], list[15]));
				}

			}
		}
		// Prints each entry's name and values to standard output; the returned list is not
		// affected.
		if (collection != null && collection.getSummarys() != null) {
			for (SummaryDetail sd : collection.getSummarys()) {
				System.out.println(sd.getName());
				int[] list = sd.getValues();
				if (list != null) {
					for (int i = 0; i < list.length; i++) {
						System.out.println(list[i]);
					}
				}

			}
		}
		return reports;
	}
}
