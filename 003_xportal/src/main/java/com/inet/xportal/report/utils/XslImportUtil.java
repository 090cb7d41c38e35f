package com.inet.xportal.report.utils;

import com.inet.xportal.jdbc.xls.JDBCExcelParser;
import com.inet.xportal.jdbc.xls.JDBCRowReader;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.transaction.JTASupported;

import java.io.File;
import java.sql.ResultSet;
import java.util.Map;

/**
 * This class is responded for reading or entry data from any type database. It
 * read an excel data in streaming way and enter to database by user defined
 * method.
 * 
 */
public class XslImportUtil {

    public static Object readValue(ResultSet rs, String field) {
        try {
            return rs.getObject(field);
        } catch (Exception e) {
            return null;
        }

    }

    public static Object readValue(ResultSet rs, int index) {
        try {
            return rs.getObject(index);
        } catch (Exception e) {
            return null;
        }

    }

    public static <T extends JDBCRowReader> void xslQuery(T rowReader, File file, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        JDBCExcelParser xel = new JDBCExcelParser(file);
        xel.service(rowReader, params);
    }

    public static <T extends JDBCRowReader> void xslQuery(T rowReader, File file, JTASupported jta, int connIndex, AbstractBaseAction action,
            Map<String, Object> params) throws WebOSBOException {
        JDBCExcelParser xel = new JDBCExcelParser(file);
        xel.service(rowReader, jta, connIndex, params);
    }

}
