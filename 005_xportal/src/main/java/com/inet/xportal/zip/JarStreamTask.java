/*
 * Turns a jar held in a byte array into a JarInputStream that skips signature checks, failing with
 * an exception when the array is null or empty.
 */
package com.inet.xportal.zip;

import com.inet.xportal.concurence.TaskCallable;
import com.inet.xportal.util.ZipHelper;

import java.util.jar.JarInputStream;

/**
 * 把byte数组转换成JarInputStream的子任务
 * 
 * 
 */
public class JarStreamTask extends TaskCallable<JarInputStream> {
	
	private final byte[] content;
	
	public JarStreamTask(String taskID, byte[] content) {
		super(taskID);
		this.content = content;
	}
	
	@Override
	protected JarInputStream execute() throws Exception {
		if (content != null && content.length > 0) {
			return ZipHelper.Parser(content);
		} else {
			throw new Exception("Bad data format or file is not existed.");
		}
	}
	
}
