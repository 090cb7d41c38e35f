/*
 * Builds a summary report output whose file extension comes from the exportTo request parameter,
 * with html used when that value is missing or empty. reportBuilder names the export file and
 * assigns a fresh uuid. It attaches the SummaryReportDesign.jrxml template stream and a data
 * source of 1000 randomly generated rows. The builder and site arguments are not read here.
 */
package com.inet.xportal.itask.report;

import com.inet.base.util.StringUtils;
import com.inet.base.util.UuidUtils;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.report.ReportOutput;
import com.inet.xportal.report.dataservice.JasperReportAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

public abstract class SummaryReportAbstraction extends JasperReportAbstraction {
    
    
    /**
     * Returns the exportTo value unchanged, so "pdf" gives "Summary Report.pdf". Whenever
     * StringUtils.hasLength rejects the value, "html" is used instead.
     */
    protected String exportFormat(AbstractBaseAction action, Map<String, Object> m) {
        String type = XParamUtils.getString("exportTo", m);
        if (!StringUtils.hasLength(type)) {
            type = "html";
        }
        return type;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected ReportOutput reportBuilder(SiteDataModel site, JasperReportBuilder builder, AbstractBaseAction action, Map<String, Object> m)
        throws WebOSBOException {
        ReportOutput out = new ReportOutput();
        out.setExportFile("Summary Report." + exportFormat(action, m));
        out.setUuid(UuidUtils.getUuid());
        out.setTemplate(ResourceUtil.getResourceAsInputStream("SummaryReportDesign.jrxml"));
        // Create and return report data
        out.setDataSource(createDataSource());
        return out;
    }
    
    private JRDataSource createDataSource() {
        DRDataSource dataSource = new DRDataSource("item", "quantity", "unitprice");
        
        String[] item = { "Sách", "Vở", "Hộp mực", "Computer", "Luật thử việc", "Camera", "Phone", "NoteBook", "Pink",
            "Table", "Table", "Table" };
        // Each of the 1000 rows gets an item index from 1 to 10, because Math.random()*10 lies in
        // [0,10), is truncated, then has 1 added. It also gets a quantity from 1 to 10 and a unit
        // price from 1 to 100. Values follow the field order given to the DRDataSource
        // constructor.
        for (int i = 0; i < 1000; i++) {
            dataSource.add(item[(int) (Math.random() * 10) + 1], (int) (Math.random() * 10) + 1,
                (int) (Math.random() * 100) + 1);
        }
        
        return dataSource;
    }
    
}
