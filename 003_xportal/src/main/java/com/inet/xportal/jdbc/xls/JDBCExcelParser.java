/*
 * Reads a spreadsheet file row by row through the JDBC driver for the "jdbc:inetcloud:xls:" prefix
 * and passes each row to a JDBCRowReader callback. service splits the file into a directory, which
 * goes into the connection URL, and a base name, which is queried as a table. The protected
 * setters fill the Properties handed to the driver, so they take effect only if called before
 * service. When a JTASupported is given, rows are grouped into transactions committed every
 * commitInterval rows, with a rollback on any failure.
 */
package com.inet.xportal.jdbc.xls;

import com.inet.base.util.FileUtils;
import com.inet.base.util.IoUtils;
import com.inet.xportal.jdbc.DriverConstant;
import com.inet.xportal.report.utils.XslImportUtil;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.transaction.JTASupported;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCExcelParser {

    private static final Logger logger = LoggerFactory.getLogger(JDBCExcelParser.class);

    /**
     * Connection properties for the driver, or null until a setter needs them. A Properties object
     * passed to the constructor is the same object the setters later modify.
     */
    private Properties info = null;
    /**
     * Header names taken from the result set; null until service has run its query.
     */
    private String[] columnNames = null;
    private final File file;

    public JDBCExcelParser(File file) {
        this(file, null);
    }

    public JDBCExcelParser(File file, Properties prop) {
        this.info = prop;
        this.file = file;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * Each setter creates the Properties on first use, so a parser built without properties still
     * works.
     */
    protected final void fileExtension(String fileExtension) {
        if (info == null) {
            info = new Properties();
        }
        info.setProperty("fileExtension", fileExtension);
    }

    protected final void dataSeparator(String separator) {
        if (info == null) {
            info = new Properties();
        }
        info.setProperty("separator", separator);
    }

    protected final void suppressHeaders(String suppressHeaders) {
        if (info == null) {
            info = new Properties();
        }
        info.setProperty("suppressHeaders", suppressHeaders);
    }

    protected final void stringDateFormat(String type) {
        if (info == null) {
            info = new Properties();
        }
        info.setProperty("stringDateFormat", type);
    }

    protected final void xlsReaderClass(String type) {
        if (info == null) {
            info = new Properties();
        }
        info.setProperty("XlsReaderClass", type);
    }

    public static Object readValue(final ResultSet rs, final String columnLabel) {
        return XslImportUtil.readValue(rs, columnLabel);
    }

    public static Object readValue(final ResultSet rs, final int columnIndex) {
        return XslImportUtil.readValue(rs, columnIndex);
    }

    public final void service(final JDBCRowReader excelReader, final JTASupported support, final int commitInterval,
            final int startRowIndex, final Map<String, Object> env) throws WebOSBOException {
        logger.debug("Import file {} is processing", file.getAbsolutePath());

        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        int row = 0;
        boolean tran = false;
        if (support != null) {
            tran = support.begin();
        }

        try {
            // The driver class is loaded by name before DriverManager resolves the URL prefix.
            Class.forName("com.inet.xportal.jdbc.xls.XlsDriver");

            String path = file.getAbsolutePath();
            String file = path;

            // For "/data/in/report.xls" this yields path "/data/in" and file "report.xls". Without
            // a separator the directory is empty and the whole path is the name.
            int pos = path.lastIndexOf(IoUtils.FILE_SEPARATOR);
            if (pos >= 0) {
                path = file.substring(0, pos);
                file = file.substring(pos + 1);
            } else {
                path = "";
            }
            // The extension is read from the field this.file, because the local variable file now
            // shadows it. For "report.xls" this sets fileExtension ".xls" and trims the table name
            // to "report".
            String extension = FileUtils.getExtension(this.file);
            if (StringUtils.hasLength(extension)) {
                fileExtension("." + extension);
                file = file.substring(0, file.length() - extension.length() - 1);
            }

            logger.debug("File path {} contents name is {}", path, file);

            con = DriverManager.getConnection(DriverConstant.URL_PREFIX_XLS + path, info);
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT * FROM " + file);
            // This cast expects the driver to return an XlsResultSet. The names are set before the
            // first row, so both the callback and getColumnNames see them.
            columnNames = ((XlsResultSet) rs).getColumnNames();
            while (rs.next()) {
                logger.debug("Get row {}", row);

                // With commitInterval 100, rows 0 to 99 form the first transaction, and the commit
                // plus a new begin happen when row 100 arrives. Skipped rows count toward the
                // interval. Without support the modulo is never evaluated, so -1 is accepted,
                // while a zero interval with support throws at row 1 and ends in the rollback
                // path.
                if (support != null && (row > 0 && row % commitInterval == 0)) {
                    if (tran) {
                        support.commit();
                    }
                    tran = support.begin();
                }

                // rows before the start index are skipped
                if (row >= startRowIndex) {
                    // A false return stops reading at once, and the rows handled so far are still
                    // committed below.
                    if (!excelReader.rowProcess(rs, row, columnNames, env)) {
                        logger.debug("Import completed!");
                        break;
                    }
                } else {
                    logger.debug("Row {} is ignored (matched condition < {}}.", row, startRowIndex);
                }
                row++;
            }

            // This commit covers the rows since the last boundary. Clearing tran keeps the catch
            // block from rolling back work that was already committed.
            if (support != null) {
                if (tran) {
                    support.commit();
                }
                tran = false;
            }

        } catch (Throwable t) {
            // Rollback happens only when the last begin reported true. Every Throwable, including
            // a failed cast or query, is rethrown wrapped in WebOSBOException.
            if (support != null) {
                if (tran) {
                    support.rollback();
                }
                tran = false;

            }
            logger.error("Exception:", t);
            throw new WebOSBOException(t);
        } finally {
            // Resources are closed in reverse order of opening, and close errors are swallowed so
            // they cannot replace the exception already being thrown.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
                rs = null;
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
                stmt = null;
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                }
                con = null;
            }
        }
    }

    /**
     * Starts at row 0, using batchSize as the commit interval.
     */
    public final void service(JDBCRowReader excelReader, JTASupported support, int batchSize, Map<String, Object> env)
            throws WebOSBOException {
        service(excelReader, support, batchSize, 0, env);
    }

    /**
     * Runs without transaction handling and starts at row 0. The -1 interval is never used because
     * support is null.
     */
    public final void service(JDBCRowReader excelReader, Map<String, Object> env) throws WebOSBOException {
        service(excelReader, null, -1, 0, env);
    }
}
