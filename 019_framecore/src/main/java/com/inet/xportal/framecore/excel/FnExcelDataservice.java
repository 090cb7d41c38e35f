/*
 * Returns a new FnExcelCtx date-helper object on each call and ignores the parameters.
 */
package com.inet.xportal.framecore.excel;

import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.Map;

import javax.inject.Named;

@Named("fnexceldataservice")
public class FnExcelDataservice implements ReportService {
    @Override
    public Object invoke(Map<String, Object> params) throws WebOSBOException {
        return new FnExcelCtx();
    }
}
