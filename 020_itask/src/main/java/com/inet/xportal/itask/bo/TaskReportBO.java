/*
 * Turns the request and task-history report queries into JasperReports data sources with seven
 * fixed columns and one row per returned record. requestDataSource reads TaskRequestBO.report and
 * taskDataSource reads TaskHistoryBO.report, both with the same graph, processor and date filters.
 * A null or empty result yields a source with the columns and no rows.
 */
package com.inet.xportal.itask.bo;

import com.inet.xportal.common.utils.TimeUtils;
import com.inet.xportal.itask.model.TaskHistory;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.nosql.web.data.SearchDTO;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

@Named("FirmTaskReportBO")
public class TaskReportBO {

    @Inject
    private TaskRequestBO requestBO;
    @Inject
    private TaskHistoryBO taskBO;

    public JRDataSource requestDataSource(String graphID, String processor, long fromDate, long toDate) {
        DRDataSource dataSource = new DRDataSource("process", "subject", "requestor", "created", "completed", "amountot", "status");
        SearchDTO<TaskRequest> req = requestBO.report(graphID, processor, fromDate, toDate);
        if(req !=null && req.getTotal()>0){
            for (TaskRequest item : req.getItems()) {
                // When no amount time is stored, TaskReportBO computes it with TimeUtils.hourDiff
                // from the request time up to now. It writes the value onto the item before the
                // row is added.
                if (item.getAmountTime() <= 0) {
                    item.setAmountTime(TimeUtils.hourDiff(item.getRequestTime(), new Date().getTime(), TimeUnit.MINUTES));
                }
                // A completedTime of 0 or below marks the request as open, giving a null completed
                // column and status "OPENING"; otherwise the stored status is upper-cased.
                if (item.getCompletedTime() <= 0) {
                    dataSource.add(item.getName(), item.getSubject(), item.getRequestorName(), new Date(item.getRequestTime()), 
                            null, item.getAmountTime(), "OPENING");
                } else {
                    dataSource.add(item.getName(), item.getSubject(), item.getRequestorName(), new Date(item.getRequestTime()), 
                            new Date(item.getCompletedTime()), item.getAmountTime(), item.getStatus().toUpperCase());
                }
            }
        }
        
        return dataSource;
    }

    public JRDataSource taskDataSource(String graphID, String processor, long fromDate, long toDate) {
        DRDataSource dataSource = new DRDataSource("process", "subject", "processor", "created", "completed", "amountot", "status");
        SearchDTO<TaskHistory> historys = taskBO.report(graphID, processor, fromDate, toDate);
        if(historys !=null && historys.getTotal()>0){
            for (TaskHistory item : historys.getItems()) {
                // Same fallback as for requests, measured from the record's created time.
                if (item.getAmountTime() <= 0) {
                    item.setAmountTime(TimeUtils.hourDiff(item.getCreated(), new Date().getTime(), TimeUnit.MINUTES));
                }
                // Open records get status "OPENING" and a null completed date; completed records
                // always get "COMPLETED".
                if (item.getCompletedTime() <= 0) {
                    dataSource.add(item.getName(), item.getTaskName(), item.getProcessorName(), new Date(item.getCreated()), 
                            null, item.getAmountTime(), "OPENING");
                } else {
                    dataSource.add(item.getName(), item.getTaskName(), item.getProcessorName(), new Date(item.getCreated()), 
                            new Date(item.getCompletedTime()) , item.getAmountTime(), "COMPLETED");
                }
            }
        }
        return dataSource;
    }

}
