/*
 * Fills an XLS template read from a fixed local path and writes the result to a fixed output file
 * instead of returning it. The template receives a report time, a report name, the request
 * parameters and a CloudReportManager. On the way, the request parameters are split into two maps:
 * the template data and the data request handed to the manager. The response is the same OK
 * identity whether or not the transform worked, because every exception is only printed.
 */
package com.inet.xportal.report.dataservice;

import com.inet.xportal.report.jxls.CloudReportManager;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import net.sf.jxls.exception.ParsePropertyException;
import net.sf.jxls.transformer.XLSTransformer;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.shiro.util.CollectionUtils;

/**
 * Test service that fills an XLS template and writes the result to a local file.
 */
@Named("reporttesting")
@XPortalDataService(description = "Report Testing service")
@XPortalPageRequest(uri = "report/testing", result = "json-xstream")
public class MyReportTestDataservice extends DataServiceMarker{

    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        String tempateXls = "/Users/alexsample/Desktop/report/report-1.xls";
        String output = "/Users/alexsample/Desktop/report/report-1-output.xls";

        // Raw maps hold the template's root values, which templates reach by key, such as
        // reportTime and reportName.
        Map data = new HashMap();
        data.put("reportTime", new Date());
        data.put("reportName", "Testing report");

        Map cloudDataRequest = new HashMap();

        // Null or empty params skip the copy, which leaves only the two fixed entries and the
        // manager.
        if (!CollectionUtils.isEmpty(params)) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Null values are dropped from both maps.
                if (value == null) {
                    continue;
                }

                // keys prefixed with "_" also go to the template data, without the prefix
                if (key.startsWith("_")) {
                    // Example: "_region"="north" puts region=north into both maps, while a plain
                    // "region" goes only to the data request. A key such as "_reportName"
                    // overwrites the fixed name set above.
                    data.put(key.substring(1), value);
                    cloudDataRequest.put(key.substring(1), value);
                    continue;
                }
                cloudDataRequest.put(key, value);
            }
        }

        // The manager is added after the loop, so its request map is complete, and templates reach
        // it as "cloud".
        data.put("cloud", new CloudReportManager(action.getWebScope().copeScope(), cloudDataRequest));

        XLSTransformer transformer = new XLSTransformer();
        System.out.println("//////// come here1....");
        try {
            // One call reads the template and writes the output file; every request uses the same
            // output path.
            transformer.transformXLS(tempateXls, data, output);
        } catch (ParsePropertyException ex) {
            System.out.println(ex.getMessage());
        } catch (InvalidFormatException ex) {
            System.out.println(ex.getMessage());
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        System.out.println("//////// come here....2");
        return new ObjectWebDataservice(new IdentityDTO("OK"));
    }
}
