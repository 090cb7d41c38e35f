/*
 * Produces an HTML task analysis report. reportBuilder configures the JasperReportBuilder it is
 * given with task columns grouped by process, per-process totals and percentages, and an overall
 * sum and average. It also places three charts in the title and takes its rows from TaskReportBO.
 * The returned ReportOutput holds only the mime type, file name and uuid; the layout and data are
 * set on the builder argument. The request parameters graph, processor, from and to select the
 * tasks, with from defaulting to 0 and to defaulting to the current time in milliseconds.
 */
package com.inet.xportal.itask.report;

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
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.chart.Bar3DChartBuilder;
import net.sf.dynamicreports.report.builder.chart.PieChartBuilder;
import net.sf.dynamicreports.report.builder.chart.TimeSeriesChartBuilder;
import net.sf.dynamicreports.report.builder.column.PercentageColumnBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.group.ColumnGroupBuilder;
import net.sf.dynamicreports.report.builder.style.FontBuilder;
import net.sf.dynamicreports.report.builder.subtotal.AggregationSubtotalBuilder;
import net.sf.dynamicreports.report.constant.Orientation;

@Named("firmtaskreporttask")
@XPortalDataService(roles = { "$firm_user" }, description = "Workflow Report service")
@XPortalPageRequest(uri = "firmtask/report/task", result = "json-xstream")
public class TaskReportDataservice extends JasperReportAbstraction {
    
    // Supplies the report rows. The fields of its data source must match the column field names
    // process, subject, processor, created, completed, amountot and status.
    @Inject
    private TaskReportBO reportBO;
    
    @Override
    protected ReportOutput reportBuilder(SiteDataModel site, JasperReportBuilder builder, AbstractBaseAction action,
            Map<String, Object> m) throws WebOSBOException {
        ReportOutput out = new ReportOutput();
        out.setMimetype("text/html");
        out.setExportFile("TaskAnalysis.html");
        out.setUuid(UuidUtils.getUuid());
        
        FontBuilder boldArial = DynamicReports.stl.fontArialBold();
        TextColumnBuilder<String> processColumn = DynamicReports.col.column("Process", "process",
                DynamicReports.type.stringType());
        TextColumnBuilder<String> subjectColumn = DynamicReports.col.column("Task", "subject", DynamicReports.type.stringType());
        // When consecutive rows share a task subject, only the first prints it and the cells below
        // stay blank.
        subjectColumn = subjectColumn.setPrintRepeatedDetailValues(false);
        TextColumnBuilder<String> processorColumn = DynamicReports.col.column("Processor", "processor",
                DynamicReports.type.stringType());
        TextColumnBuilder<Date> createdColumn = DynamicReports.col.column("Created", "created",
                DynamicReports.type.dateYearToMinuteType());
        TextColumnBuilder<Date> completeColumn = DynamicReports.col.column("Completed", "completed",
                DynamicReports.type.dateYearToMinuteType());
        TextColumnBuilder<Long> amountOfTimeColumn = DynamicReports.col.column("AoT (minutes)", "amountot",
                DynamicReports.type.longType());
        TextColumnBuilder<String> statusColumn = DynamicReports.col.column("Status", "status",
                DynamicReports.type.stringType());
        // Not passed to columns(). It serves only as the column in which the per-process
        // percentage subtotal is shown.
        PercentageColumnBuilder percentageColumn = DynamicReports.col.percentageColumn("Amount Of Time %",
            amountOfTimeColumn);
        
        // A group ends whenever the process value changes, so rows of one process must arrive
        // together to form a single group.
        ColumnGroupBuilder processGroup = DynamicReports.grp.group(processColumn);
        
        // Averages AoT over all rows and is shown after the total in the summary band. It is typed
        // Number because the average need not be whole: 10 and 15 give 12.5.
        AggregationSubtotalBuilder<Number> amountOfTimeSubtotal1 = DynamicReports.sbt.avg(amountOfTimeColumn)
                .setLabel("Avg = ");
        amountOfTimeSubtotal1.setLabelStyle(TemplateDefault.boldStyle);
        
        // Sums AoT over every row; for example, rows of 30, 45 and 15 minutes give Total = 90.
        AggregationSubtotalBuilder<Long> amountOfTimeSubtotal = DynamicReports.sbt.sum(amountOfTimeColumn)
                .setLabel("Total = ");
        amountOfTimeSubtotal.setLabelStyle(TemplateDefault.boldStyle);
        
        // Horizontal 3D bars, one category per task subject, with bar length taken from AoT.
        Bar3DChartBuilder chartSubject = DynamicReports.cht.bar3DChart().setTitle("Processor by task")
                .setTitleFont(boldArial).setOrientation(Orientation.HORIZONTAL).setCategory(subjectColumn)
                .addSerie(DynamicReports.cht.serie(amountOfTimeColumn));
        
        // Plots AoT against each row's created date at a fixed height of 150, stacked above the
        // pie chart.
        TimeSeriesChartBuilder chartDate = DynamicReports.cht.timeSeriesChart().setTitle("Processor by date")
                .setTitleFont(boldArial).setFixedHeight(150).setTimePeriod(createdColumn)
                .addSerie(DynamicReports.cht.serie(amountOfTimeColumn));
        
        // Pie slices keyed by process and sized by AoT, with no legend and a fixed height of 100.
        PieChartBuilder chartProcess = DynamicReports.cht.pieChart().setTitle("Processor by process")
                .setTitleFont(boldArial).setFixedHeight(100).setShowLegend(false).setKey(processColumn)
                .addSerie(DynamicReports.cht.serie(amountOfTimeColumn));
        
        // subtotalsAtFirstGroupFooter adds an AoT sum under each process group, and the percentage
        // subtotal shows that group's AoT share in the percentage column. The title stacks the
        // header from headerBuilder with "Task Analysis", then the bar chart beside the
        // time-series and pie column, then a gap of 10. For the data source, from falls back to 0
        // and to falls back to the time of this call.
        builder.setTemplate(TemplateDefault.reportTemplate)
                // a process with several rows keeps its last row in the pie (as the bar chart does per subject)
                .addProperty("net.sf.jasperreports.chart.pie.ignore.duplicated.key", "true")
                .columns(processColumn, subjectColumn, processorColumn, createdColumn, completeColumn,
                    amountOfTimeColumn, statusColumn)
                .groupBy(processGroup)
                .subtotalsAtFirstGroupFooter(DynamicReports.sbt.sum(amountOfTimeColumn))
                .subtotalsOfPercentageAtGroupFooter(processGroup,
                    DynamicReports.sbt.percentage(amountOfTimeColumn).setShowInColumn(percentageColumn))
                .subtotalsAtSummary(amountOfTimeSubtotal, amountOfTimeSubtotal1)
                .title(TemplateDefault.createTitleComponent(headerBuilder(site, action, m), "Task Analysis"),
                        DynamicReports.cmp.horizontalList(
                                chartSubject,
                                DynamicReports.cmp.verticalList(chartDate, chartProcess)
                                ),
                        DynamicReports.cmp.verticalGap(10)
                )
                .pageFooter(TemplateDefault.footerComponent)
                .setDataSource(reportBO.taskDataSource(XParamUtils.getString("graph", m),
                    XParamUtils.getString("processor", m), XParamUtils.getLong("from", m, 0L),
                    XParamUtils.getLong("to", m, new Date().getTime())));
        // Only metadata is returned; the columns, charts and rows stay on the builder the caller
        // passed in.
        return out;
    }
}
