/*
 * Implements a read-only JDBC driver over spreadsheet files using dynamic proxies rather than full
 * JDBC classes. Loading the class registers an instance with DriverManager. connect builds a
 * Connection proxy whose createStatement returns one shared Statement proxy. That statement's
 * executeQuery opens the workbook with Apache POI, reads its first sheet fully into memory and
 * returns an XlsResultSet proxy over the rows. Every other JDBC call on these proxies throws
 * SQLFeatureNotSupportedException, except close, which does nothing.
 */
package com.inet.xportal.jdbc.xls;

import com.inet.xportal.jdbc.DriverConstant;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The spreadsheet JDBC driver (jdbc:inetcloud:xls:FOLDER). A table is a workbook in the folder, named without its
 * extension (property fileExtension, default ".xls"); "SELECT * FROM name" reads its first sheet. The first row
 * gives the column names unless suppressHeaders is true (then COLUMN1, COLUMN2, ...). Values come as String,
 * Double, Boolean or java.util.Date (date-formatted cells).
 */
public class XlsDriver implements Driver {

    static {
        try {
            // A failure here is rethrown unchecked, which aborts class initialization rather than
            // leaving the driver unregistered.
            DriverManager.registerDriver(new XlsDriver());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            // Returning null tells DriverManager this driver does not handle the URL, so it tries
            // the next driver.
            return null;
        }
        // Everything after the prefix is the folder path. Nothing checks that it exists until a
        // query opens a file.
        final File folder = new File(url.substring(DriverConstant.URL_PREFIX_XLS.length()));
        final Properties prop = info == null ? new Properties() : info;
        final Statement stmt = (Statement) proxy(Statement.class, (p, m, args) -> {
            if ("executeQuery".equals(m.getName())) {
                // Strips a leading "SELECT * FROM " in any letter case and takes the rest as the
                // table name. For example, " select *  from Sales " becomes "Sales", read from
                // Sales.xls in the folder. A statement in any other form is used whole as the
                // name.
                String table = ((String) args[0]).trim().replaceFirst("(?i)^SELECT\\s+\\*\\s+FROM\\s+", "");
                return query(new File(folder, table + prop.getProperty("fileExtension", ".xls")),
                        Boolean.parseBoolean(prop.getProperty("suppressHeaders", "false")));
            }
            // close is a no-op. Any other method, including toString and hashCode on the proxy,
            // throws.
            return closing(m.getName());
        });
        return (Connection) proxy(Connection.class, (p, m, args) -> "createStatement".equals(m.getName()) ? stmt : closing(m.getName()));
    }

    private static XlsResultSet query(File file, boolean suppressHeaders) throws SQLException {
        final List<Object[]> rows = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // Opens the file read-only with no password. The workbook is closed before the result set
        // is built, since every value has already been copied into rows.
        try (Workbook book = WorkbookFactory.create(file, null, true)) {
            Sheet sheet = book.getSheetAt(0);
            for (Row row : sheet) {
                // getLastCellNum is one past the last cell index and -1 for a row without cells,
                // so the max keeps the width at 0 or more. Missing cells inside the width read as
                // null.
                Object[] values = new Object[Math.max(row.getLastCellNum(), 0)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(row.getCell(i));
                }
                // The first row read becomes the header unless headers are suppressed.
                // String.valueOf turns a numeric 2020 header into "2020.0" and an empty cell into
                // "null". A first row of width 0 adds no names, so the next row becomes the
                // header.
                if (names.isEmpty() && !suppressHeaders && rows.isEmpty()) {
                    for (Object name : values) {
                        names.add(String.valueOf(name));
                    }
                } else {
                    rows.add(values);
                }
            }
        } catch (Exception e) {
            throw new SQLException("Can't read " + file, e);
        }
        if (suppressHeaders) {
            // Generated names follow the widest row; for example, rows of 2 and 3 cells give
            // COLUMN1 to COLUMN3.
            int width = rows.stream().mapToInt(r -> r.length).max().orElse(0);
            for (int i = 1; i <= width; i++) {
                names.add("COLUMN" + i);
            }
        }
        // An array lets the lambda move the position. Starting at -1 places it before the first
        // row, so the first next() lands on row 0.
        final int[] cursor = { -1 };
        return (XlsResultSet) proxy(XlsResultSet.class, (p, m, args) -> {
            switch (m.getName()) {
            case "next":
                return ++cursor[0] < rows.size();
            case "getColumnNames":
                return names.toArray(new String[names.size()]);
            case "getObject":
            case "getString":
                // An Integer is a 1-based column number. Any other argument is matched exactly
                // against the header names, so a name in the wrong case gives -1 and the exception
                // below.
                int index = args[0] instanceof Integer ? (Integer) args[0] - 1 : names.indexOf(args[0]);
                if (index < 0 || cursor[0] < 0 || cursor[0] >= rows.size()) {
                    throw new SQLException("No column " + args[0] + " in this row");
                }
                Object[] row = rows.get(cursor[0]);
                // A row shorter than the header gives null for its missing trailing columns.
                Object value = index < row.length ? row[index] : null;
                // getString converts with String.valueOf, so a numeric 3 reads as "3.0"; null
                // stays null.
                return "getString".equals(m.getName()) && value != null ? String.valueOf(value) : value;
            default:
                return closing(m.getName());
            }
        });
    }

    private static Object value(Cell cell) {
        if (cell == null) {
            return null;
        }
        // Formula cells use their cached result type; nothing is recalculated.
        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
        switch (type) {
        case NUMERIC:
            return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Object) cell.getNumericCellValue();
        case BOOLEAN:
            return cell.getBooleanCellValue();
        case STRING:
            return cell.getStringCellValue();
        default:
            // Blank, error and any other cell types read as null.
            return null;
        }
    }

    private static Object closing(String method) throws SQLException {
        if ("close".equals(method)) {
            return null;
        }
        throw new SQLFeatureNotSupportedException(method);
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(XlsDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(DriverConstant.URL_PREFIX_XLS);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
