/*
 * Writes a small workbook with POI into a temporary file and runs XslImportUtil.xslQuery over it.
 * A row callback records each row it is given. The first test stops the import from inside the
 * callback. The second points the import at a file that does not exist and expects a
 * WebOSBOException before any row arrives.
 */
package com.inet.xportal.jdbc.xls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.inet.xportal.report.utils.XslImportUtil;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/** Spreadsheet import through the JDBC driver the code names (jdbc:inetcloud:xls:, com.inet.xportal.jdbc.xls.XlsDriver). */
public class JDBCExcelImportTest {

    @Test
    public void rowsAreHandedToTheReaderByColumnNameUntilItStops() throws Exception {
        File sheet = File.createTempFile("t003", ".xlsx");
        try (Workbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(sheet)) {
            Sheet s = book.createSheet("items");
            String[][] cells = { { "Name", "Qty" }, { "pen", "3" }, { "ink", "5" }, { "paper", "7" } };
            for (int i = 0; i < cells.length; i++) {
                Row row = s.createRow(i);
                row.createCell(0).setCellValue(cells[i][0]);
                // Only the header row is text. The data rows get numeric cells, which is why the
                // quantities come back as 3.0 and 5.0.
                if (i == 0) {
                    row.createCell(1).setCellValue(cells[i][1]);
                } else {
                    row.createCell(1).setCellValue(Double.parseDouble(cells[i][1]));
                }
            }
            book.write(out);
        }
        final List<String> read = new ArrayList<>();
        final List<String[]> columns = new ArrayList<>();
        XslImportUtil.xslQuery((rs, rowIndex, columnNames, server) -> {
            columns.add(columnNames);
            // Each value is read twice: once by a header name, once by position. Position 2 gives
            // the Qty column, so positions count from 1 and the header row supplies the names.
            read.add(rowIndex + ":" + XslImportUtil.readValue(rs, "Name") + "=" + XslImportUtil.readValue(rs, 2));
            // Returning false ends the import. Row 0 answers true and row 1 answers false after
            // being recorded, so the third data row is never passed and two entries are expected.
            return rowIndex < 1;
        }, sheet, PlatformTestSupport.action(new HashMap<String, Object>()), new HashMap<String, Object>());
        assertEquals(Arrays.asList("0:pen=3.0", "1:ink=5.0"), read);
        assertArrayEquals(new String[] { "Name", "Qty" }, columns.get(0));
    }

    @Test
    public void aMissingSpreadsheetFailsAsABadRequestBeforeAnyRow() throws Exception {
        // The temporary file is created only to find the temp directory; the file named inside it
        // is never written.
        File sheet = new File(File.createTempFile("t003", ".xls").getParentFile(), "no-such-sheet.xls");
        final List<Integer> rows = new ArrayList<>();
        try {
            XslImportUtil.xslQuery((rs, rowIndex, columnNames, server) -> rows.add(rowIndex), sheet,
                    PlatformTestSupport.action(new HashMap<String, Object>()), new HashMap<String, Object>());
            fail("imported a missing spreadsheet");
        } catch (WebOSBOException expected) {
        }
        assertEquals(0, rows.size());
    }
}
