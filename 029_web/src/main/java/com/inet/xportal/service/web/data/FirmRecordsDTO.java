package com.inet.xportal.service.web.data;

import com.inet.xportal.service.web.model.ReportRecordDetailModel;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * Data transfer object containing the record reports of a firm
 */
@XStreamAlias("firm")
public class FirmRecordsDTO {
	// - Fields

	/** URI of firm */
	private final String uri;

	/** Name of firm */
	private final String name;

	private final long start;

	private final long end;

	/** Report of firm */
	@XStreamAlias("reports")
	private final List<RecordsReportDTO> reports;

	// - Constructors

	/**
	 * Constructor of {@link FirmRecordsDTO}
	 * 
	 * @param name
	 *            name of firm
	 * @param reports
	 *            reports of firm
	 */
	public FirmRecordsDTO(String name, String uri, List<RecordsReportDTO> reports, long start, long end) {
		// Keeps the given list itself, not a copy, so later changes by the caller show up in this
		// object.
		this.name = name;
		this.uri = uri;
		this.reports = reports;

		this.start = start;
		this.end = end;
	}

	/**
	 * The list comes last here because both lists erase to List; at the same position as in the
	 * other constructor the two signatures would clash.
	 */
	public FirmRecordsDTO(String name, String uri, long start, long end, List<ReportRecordDetailModel> reports) {
		this.name = name;
		this.uri = uri;

		this.start = start;
		this.end = end;

		// Each model becomes one report entry, in iteration order. A null list throws here.
		List<RecordsReportDTO> records = new ArrayList<RecordsReportDTO>();
		for (ReportRecordDetailModel record : reports) {
			records.add(new RecordsReportDTO(//
					record.getIndustry(), //
					record.getInventory(), //
					record.getInventoryResolved(), //
					record.getReceived(), //
					record.getOntime(), record.getDelayed(), record.getSent(), record.getDrafted(), //
					record.getIndated(), record.getOverdated(), // 
					record.getInvalid(), record.getBeforeAppointment()));
		}
		this.reports = records;
	}

	// - Properties

	public String getUri() {
		return uri;
	}

	public List<RecordsReportDTO> getReports() {
		return reports;
	}

	public String getName() {
		return name;
	}
	
	public long getStart() {
		return start;
	}
	
	public long getEnd() {
		return end;
	}

}
