package com.inet.xportal.jdbc.xls;

import java.sql.ResultSet;

/**
 * Result set of the spreadsheet driver; it also gives the column names read from the sheet.
 */
public interface XlsResultSet extends ResultSet {

    String[] getColumnNames();
}
