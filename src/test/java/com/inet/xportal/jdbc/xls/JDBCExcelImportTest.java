package com.inet.xportal.jdbc.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.inet.xportal.report.utils.XslImportUtil;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Spreadsheet import through the JDBC driver the code names (jdbc:inetcloud:xls:, com.inet.xportal.jdbc.xls.XlsDriver).
 * That driver is outside the project and can't be had: the import runs up to loading it and fails as a bad
 * request, without handing any row to the reader.
 */
public class JDBCExcelImportTest {

    @Test
    public void importWithoutTheDriverFailsBeforeAnyRow() throws Exception {
        File sheet = File.createTempFile("t003", ".xls");
        final AtomicInteger rows = new AtomicInteger();
        try {
            XslImportUtil.xslQuery((resultSet, rowIndex, columnName, server) -> rows.incrementAndGet() > 0, sheet,
                    PlatformTestSupport.action(new HashMap<String, Object>()), new HashMap<String, Object>());
            fail("imported without the spreadsheet driver");
        } catch (WebOSBOException expected) {
            assertEquals(ClassNotFoundException.class, expected.getCause().getClass());
        }
        assertEquals(0, rows.get());
    }
}
