package com.inet.xportal.jdbc.xls.dataservice;

import com.inet.xportal.jdbc.xls.JDBCRowReader;
import com.inet.xportal.report.utils.XslImportUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.transaction.JTASupported;

import java.io.File;
import java.sql.ResultSet;
import java.util.Map;

/**
 * xls import dataservice 
 *
 */
public abstract class ImportXLSDataservice extends DataServiceMarker {
	
	/**
	 * 解析行数据
	 * @param resultSet
	 * @param rowIndex
	 * @param columnName
	 * @param server
	 * @return
	 * @throws WebOSBOException 
	 */
	protected abstract boolean rowParser(ResultSet resultSet, int rowIndex, String[] columnName, Map<String, Object> server) throws WebOSBOException;

	/**
	 * 未定义事务结构
	 * @param xlsPath
	 * @throws WebOSBOException 
	 */
	protected final void parser(AbstractBaseAction action, File xlsPath, Map<String, Object> server) throws WebOSBOException {
		// No transaction is passed on this path. Each call builds a fresh row reader bound to this
		// instance, so rows reach this subclass's rowParser.
		XslImportUtil.xslQuery(new RowHanderProcess(), xlsPath, action, server);
	}
	
	/**
	 * 定义事务结构
	 * @param xlsPath
	 * @param timeoutSecond 事务超时时间，单位为秒
	 * @throws WebOSBOException 
	 */
	protected final void parser(AbstractBaseAction action, File xlsPath, JTASupported tx, int timeoutSecond, Map<String, Object> server) throws WebOSBOException {
		// The transaction and its timeout (in seconds) go unchanged to XslImportUtil, together
		// with a fresh row reader bound to this instance.
		XslImportUtil.xslQuery(new RowHanderProcess(), xlsPath, tx, timeoutSecond, action, server);
	}
	
	/**
	 * 解析过程类
	 *
	 */
	class RowHanderProcess implements JDBCRowReader {

		/*
		 * (non-Javadoc)
		 * @see com.inet.xportal.jdbc.xls.JDBCRowReader#rowProcess(java.sql.ResultSet, int, java.lang.String[], java.util.Map)
		 */
		@Override
		public boolean rowProcess(ResultSet resultSet, int rowIndex, String[] columnName, Map<String, Object> server) throws WebOSBOException {
			// Forwards each row to the subclass hook and returns its boolean unchanged to the
			// caller of the reader.
			return rowParser(resultSet, rowIndex, columnName, server);
		}
	}
}
