package com.inet.xportal.framecore.util;

import com.inet.workflow.web.data.VariableProxy;

import java.util.Map;

import org.apache.shiro.util.CollectionUtils;

/**
 * Ham ho tro xu li workflow
 *
 */
public class WorkflowUtil {

	/**
	 * Lay gia tri bien cua quy trinh
	 * 
	 * @param key
	 *            the key
	 * @param processVar
	 *            the process var
	 * @return the object
	 */
	public static Object getObject(String key, Map<String, VariableProxy> processVar) {
		// A missing map, a missing key, a proxy variable or a null value all give null.
		if (CollectionUtils.isEmpty(processVar)) {
			return null;
		}
		VariableProxy objectProxy = processVar.get(key);
		if (objectProxy == null || objectProxy.isProxy()) {
			return null;
		}
		if (objectProxy.getValue() != null) {
			return objectProxy.getValue();
		}
		return null;
	}

	/**
	 * Lay gia tri chuoi cua bien quy trinh
	 * 
	 * @param key
	 *            the key
	 * @param processVar
	 *            the process var
	 * @return the string
	 */
	public static String getString(String key, Map<String, VariableProxy> processVar) {
		Object object = getObject(key, processVar);
		// Assumes the stored value is a String. Any other type throws ClassCastException.
		return object == null ? "" : (String) object;
	}
}
