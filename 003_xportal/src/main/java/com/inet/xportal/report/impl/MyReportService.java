/*
 * Returns two sample rows as JSONEx objects built on bson Documents, for use as report data. Each
 * row has a name, age, payment, bonus, birth date and a nested "wow" object holding a name and a
 * full name.
 */
package com.inet.xportal.report.impl;

import com.inet.xportal.report.ReportService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.persistence.JSONEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.bson.Document;

/**
 * "MyReportService" is also one of the two names for which MyDynamic returns its employee sample
 * data.
 */
@Named("MyReportService")
public class MyReportService implements ReportService {
    /**
     * Returns a fixed list of sample rows; the parameters are ignored.
     */
    @Override
    public Object invoke(Map<String, Object> params) throws WebOSBOException {
        Calendar cal = Calendar.getInstance();
        cal.set(1970, 12, 2);
        Date bd1 = cal.getTime();
        cal.set(1980, 2, 15);
        Date bd2 = cal.getTime();
        cal.set(1976, 7, 20);

        List list = new ArrayList<>();
        // Each nested object is built before its row, so the row can hold it under "wow" and give
        // templates a two-level value.
        JSONEx object1 = new JSONEx(new Document());
        object1.append("name","Alex");
        object1.append("fullname","Alex Sample");
        JSONEx e1 = new JSONEx(new Document());
        e1.append("name","Alex");
        e1.append("age",42);
        e1.append("payment",new Double(30000.000));
        e1.append("bonus",new Double(0.340));
        e1.append("birthDate",bd1);
        e1.append("wow",object1);
        list.add(e1);
        JSONEx object2 = new JSONEx(new Document());
        object2.append("name","Alex1");
        object2.append("fullname","Alex Sample1");
        JSONEx e2 = new JSONEx(new Document());
        e2.append("name","Alex1");
        e2.append("age",28);
        e2.append("payment",new Double(30000.000));
        e2.append("bonus",new Double(0.150));
        e2.append("birthDate",bd2);
        e2.append("wow",object2);
        list.add(e2);
        // Each call builds fresh objects; nothing is cached between calls.
        return list;
    }
}
