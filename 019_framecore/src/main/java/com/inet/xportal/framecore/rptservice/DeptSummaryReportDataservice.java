/*
 * Builds a per-industry summary table for the caller's organization. One empty row is made for
 * each distinct industry among the organization's procedures. The rows can be narrowed to the
 * requested industry. Each remaining row is then filled with counts from AdditionalPackageBO and
 * ReportSummaryBO over the from/to window. calc runs on every row before the list is returned.
 */
package com.inet.xportal.framecore.rptservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.bo.ReportSummaryBO;
import com.inet.xportal.framecore.data.ReportSummaryDTO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("onegatesummaryreport")
@XPortalDataService(description = "Report service", roles = { "$userreport" })
@XPortalPageRequest(uri = "onegate/summaryreport", inherit = true, result = "json-xstream")
public class DeptSummaryReportDataservice extends DeptBaseAbstraction {

	protected static final Logger logger = LoggerFactory.getLogger(DeptSummaryReportDataservice.class);

	@Inject
	private ReportSummaryBO reportBO;

	@Inject
	private AdditionalPackageBO packageBO;

	@Inject
	private FirmProcedureBO procedureBO;

	@Override
	protected WebDataService service(FirmRegisterDTO register, FirmProfileModel profile, SubFirmProfile suborgan,
			AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// Output rows, one per industry. The rows are created by pushRecord and filled in the loop
		// below.
		List<ReportSummaryDTO> recs = new ArrayList<ReportSummaryDTO>();
		String organiID = register.getOrganiId();
		Calendar now = Calendar.getInstance();

		// Rows are created before any parameter is read. If the organization has no procedures, or
		// getItems returns null, recs stays empty and an empty list is returned without calling
		// any count query.
		pushRecord(procedureBO.queryByOrganId(organiID).getItems(), recs);

		// "to" is read before day 1 is set, so it stays at now while "from" becomes day 1 of this
		// month at midnight.
		long to = XParamUtils.getLong("to", parameters, now.getTimeInMillis());
		now.set(Calendar.DAY_OF_MONTH, 1);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		long from = XParamUtils.getLong("from", parameters, now.getTimeInMillis());
		String procedureID = XParamUtils.getString("procedure", parameters);
		// Passed as the boolean flag to each ReportSummaryBO count. The default is true when
		// "nocount" is absent.
		Boolean nooverdue = XParamUtils.getBoolean("nocount", parameters, true);
		// A missing or empty "industry" leaves every row in place. Any other value keeps only rows
		// whose industry equals it exactly.
		String filter = XParamUtils.getString("industry", parameters, null);
		if (filter != null && filter.length() > 0) {
			// The loop walks backwards so that removing index i never shifts an unvisited element.
			// For example, with rows [A, B, B] and filter B, i=2 and i=1 stay and i=0 removes A,
			// giving [B, B].
			for (int i = recs.size() - 1; i >= 0; i--) {
				if (!filter.equals(recs.get(i).getIndustry()))
					recs.remove(i);
			}
		}
		for (ReportSummaryDTO rec : recs) {
			// When "industry" is given only the row of that industry is kept; each row counts
			// its own industry.
			String industry = rec.getIndustry();
			// The two package counts differ only in the final argument: 0 fills expway and 1 fills
			// camel.
			rec.setExpway(packageBO.totalBriefcaseReceiver(organiID, procedureID, industry, from, to,
					0));
			rec.setCamel(packageBO.totalBriefcaseReceiver(organiID, procedureID, industry, from, to,
					1));
			// The ReportSummaryBO counts all pass the fixed 3 and the nocount flag. The final
			// argument picks the variant: receiver 0 versus 1 for xgate and receiver, completed
			// -1, 0, 1 and 2 for the total and the before, in and after time figures, and
			// in-process 0 and 1 for in-term and out-term.
			rec.setXgate(reportBO.totalBriefcaseReceiver(organiID, procedureID, industry, 3,
					nooverdue, from, to, 0));
			// The inventory count takes only "from" and no "to", unlike every other count here.
			rec.setInventory(
					reportBO.totalBriefcaseInventory(organiID, procedureID, industry, nooverdue, from));
			rec.setReceiver(reportBO.totalBriefcaseReceiver(organiID, procedureID, industry, 3,
					nooverdue, from, to, 1));
			rec.setCompleted(reportBO.totalBriefcaseCompleted(organiID, procedureID, industry, 3,
					nooverdue, from, to, -1));
			rec.setBeforeTime(reportBO.totalBriefcaseCompleted(organiID, procedureID, industry, 3,
					nooverdue, from, to, 0));
			rec.setInTime(reportBO.totalBriefcaseCompleted(organiID, procedureID, industry, 3,
					nooverdue, from, to, 1));
			rec.setAfterTime(reportBO.totalBriefcaseCompleted(organiID, procedureID, industry, 3,
					nooverdue, from, to, 2));
			rec.setInTerm(reportBO.totalBriefcaseInProcess(organiID, procedureID, industry, 3,
					nooverdue, from, to, 0));
			rec.setOutTerm(reportBO.totalBriefcaseInProcess(organiID, procedureID, industry, 3,
					nooverdue, from, to, 1));
			// Runs after every setter on the row, so whatever calc derives sees the filled counts.
			rec.calc();
		}
		return new ObjectWebDataservice(recs);
	}

	// Adds one row per distinct industry in first-seen order, using a linear contains check. For
	// example, procedures with industries X, Y, X give rows X, Y. Procedures with a null industry
	// share a single row, because ArrayList.contains matches null.
	private void pushRecord(List<FirmProcedure> items, List<ReportSummaryDTO> recs) {
		if (items == null || items.size() <= 0)
			return;
		List<String> industries = new ArrayList<String>();
		for (FirmProcedure item : items) {
			if (!industries.contains(item.getIndustry())) {
				ReportSummaryDTO rsum = new ReportSummaryDTO();
				rsum.setIndustry(item.getIndustry());
				recs.add(rsum);
				industries.add(item.getIndustry());
			}
		}
	}

}
