package com.inet.xportal.jdbc.xls;

import com.inet.xportal.web.exception.WebOSBOException;

import java.sql.ResultSet;
import java.util.Map;

/**
 * Called once per row from the start index onward; returning false stops the import.
 */
public interface JDBCRowReader {

    /**
     * @param rowIndex row index (start from 0)
     * @return false when want to stop reading
     */
    boolean rowProcess(ResultSet rs, int rowIndex, String[] columnNames, Map<String, Object> env) throws WebOSBOException;

}
