/*
 * Builds the task analysis report as an HTML export for the firmtask/report/history request. Rows
 * come from TaskReportBO.taskDataSource, filtered by the graph, processor, from and to parameters.
 * The report is grouped by process, with subtotals and three charts. Those charts and all totals
 * use one measure, the minutes in the amountot field. The builder passed in is filled in place.
 * The returned ReportOutput only carries the mime type, file name and a new uuid.
 */
package com.inet.xportal.itask.report;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import com.inet.base.util.UuidUtils;
import com.inet.xportal.itask.bo.TaskReportBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.ReportOutput;
import com.inet.xportal.report.TemplateDefault;
import com.inet.xportal.report.dataservice.JasperReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.chart.Bar3DChartBuilder;
import net.sf.dynamicreports.report.builder.chart.CategoryChartSerieBuilder;
import net.sf.dynamicreports.report.builder.chart.PieChartBuilder;
import net.sf.dynamicreports.report.builder.chart.TimeSeriesChartBuilder;
import net.sf.dynamicreports.report.builder.column.PercentageColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.group.ColumnGroupBuilder;
import net.sf.dynamicreports.report.builder.style.FontBuilder;
import net.sf.dynamicreports.report.builder.subtotal.AggregationSubtotalBuilder;
import net.sf.dynamicreports.report.constant.Orientation;

@Named("firmtaskreporthistory")
@XPortalDataService(roles = {"$firm_user"}, description = "Report service")
@XPortalPageRequest(uri = "firmtask/report/history", result = "json-xstream")
public class HistoryReportDataservice extends JasperReportAbstraction {

	@Inject
	private TaskReportBO reportBO;

	@Override
	protected ReportOutput reportBuilder(SiteDataModel data, JasperReportBuilder report, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {

		ReportOutput output = new ReportOutput();
		output.setMimetype("text/html");
		output.setExportFile("TaskAnalysis.html");
		// A fresh uuid on every call, so two runs of the same report never share an id.
		String uuid = UuidUtils.getUuid();
		output.setUuid(uuid);

		FontBuilder boldFont = stl.fontArialBold();
		TextColumnBuilder<String> processColumn = col.column("Process", "process", type.stringType());
		// When consecutive rows have the same subject, the text is printed only on the first of
		// them.
		TextColumnBuilder<String> subjectColumn = col.column("Task", "subject", type.stringType()).setPrintRepeatedDetailValues(false);
		TextColumnBuilder<String> requestColumn = col.column("Processor", "processor", type.stringType());
		TextColumnBuilder<Date> originNumColumn = col.column("Created", "created", type.dateYearToMinuteType());
		TextColumnBuilder<Date> fromColumn = col.column("Completed", "completed", type.dateYearToMinuteType());
		// The single measure, in minutes, behind the sums, average, percentage and all three
		// charts.
		TextColumnBuilder<Long> toColumn = col.column("AoT (minutes)", "amountot", type.longType());
		TextColumnBuilder<String> statusColumn = col.column("Status", "status", type.stringType());
		
		// Never added to the visible columns; it only gives the group percentage subtotal a place
		// to print.
		PercentageColumnBuilder percentageColumn = col.percentageColumn("Amount Of Time %", toColumn);
		
		ColumnGroupBuilder processGroup = grp.group(processColumn);
		// Both go to the report summary. For rows of 30, 50 and 40 minutes, Total = 120 and Avg =
		// 40.
		AggregationSubtotalBuilder<Number> avgSubtotal = sbt.avg(toColumn).setLabel("Avg = ").setLabelStyle(TemplateDefault.boldStyle);
		AggregationSubtotalBuilder<Long> totalSubtotal = sbt.sum(toColumn).setLabel("Total = ").setLabelStyle(TemplateDefault.boldStyle);

		// Only the bar chart uses this series; the time and pie charts each build their own series
		// on the same column.
		CategoryChartSerieBuilder serie = cht.serie(toColumn);
		// One horizontal 3D bar per task subject, showing its minutes.
		Bar3DChartBuilder bar = cht.bar3DChart().setTitle("Processor by task").setTitleFont(boldFont).setOrientation(Orientation.HORIZONTAL)
				.setCategory(subjectColumn).addSerie(serie);
		
		// Plots minutes against each row's created date, at a fixed height of 150.
		TimeSeriesChartBuilder sereTime = cht.timeSeriesChart().setTitle("Processor by date").setTitleFont(boldFont)
				.setFixedHeight(150).setTimePeriod(originNumColumn).addSerie(cht.serie(toColumn));
		
		// Slices minutes by process at a fixed height of 100, with no legend.
		PieChartBuilder sereType = cht.pieChart().setTitle("Processor by process").setTitleFont(boldFont)
				.setFixedHeight(100).setShowLegend(false).setKey(processColumn).addSerie(cht.serie(toColumn));
		
		// The first group footer gets an unlabelled sum. Each process group footer shows its share
		// of the whole: a group of 60 minutes in a 120-minute report shows 50%. The title holds
		// the header, then the bar chart next to the time chart stacked over the pie, then a gap
		// of 10. If from is missing, it becomes 0. If to is missing, it becomes the current time,
		// so a request with neither covers everything up to now.
		report.setTemplate(TemplateDefault.reportTemplate)
				// a process with several rows keeps its last row in the pie (as the bar chart does per subject)
				.addProperty("net.sf.jasperreports.chart.pie.ignore.duplicated.key", "true")
				.columns(processColumn, subjectColumn, requestColumn, originNumColumn, fromColumn, toColumn, statusColumn)
				.groupBy(processGroup)
				.subtotalsAtFirstGroupFooter(sbt.sum(toColumn))
				.subtotalsOfPercentageAtGroupFooter(processGroup, sbt.percentage(toColumn).setShowInColumn(percentageColumn))
				.subtotalsAtSummary(totalSubtotal, avgSubtotal)
				.title(TemplateDefault.createTitleComponent(headerBuilder(data, action, params), "Task Analysis"),
						cmp.horizontalList(bar, cmp.verticalList(sereTime, sereType)), cmp.verticalGap(10))
				.pageFooter(TemplateDefault.footerComponent)
				.setDataSource(reportBO.taskDataSource(XParamUtils.getString("graph", params), XParamUtils.getString("processor", params),
						XParamUtils.getLong("from", params, 0L), XParamUtils.getLong("to", params, new Date().getTime())));
		// The report itself was set up on the builder argument; only this descriptor goes back.
		return output;
	}

}
