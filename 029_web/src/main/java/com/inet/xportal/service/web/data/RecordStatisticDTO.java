package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;
import java.util.List;

/**
 * Per-industry record reports of one firm over a period; start and end are null when no period was given.
 */
@XStreamAlias("statistic")
public class RecordStatisticDTO {
	@XStreamAlias("reports")
	private final List<RecordsReportDTO> reports;
	private final Date start;
	private final Date end;

	public RecordStatisticDTO(List<RecordsReportDTO> reports, Date start, Date end) {
		this.reports = reports;
		this.start = start;
		this.end = end;
	}

	public List<RecordsReportDTO> getReports() {
		return reports;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}
}
