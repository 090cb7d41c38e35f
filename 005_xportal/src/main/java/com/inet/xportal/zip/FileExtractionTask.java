/*
 * Reads the jar entry named by the task ID from the given stream; the search only moves forward
 * from the current position and yields null if no name matches exactly.
 */
package com.inet.xportal.zip;

import com.inet.xportal.concurence.TaskCallable;
import com.inet.xportal.util.ZipHelper;

import java.util.jar.JarInputStream;

/**
 * 提取Entry的过程封装成多线程操作
 * 
 * 
 */
public class FileExtractionTask extends TaskCallable<byte[]> {
	
	private final JarInputStream jarStream;
	
	public FileExtractionTask(String taskID, JarInputStream jarStream) {
		super(taskID);
		this.jarStream = jarStream;
	}
	
	@Override
	protected byte[] execute() throws Exception {
		return ZipHelper.readContent(jarStream, taskID());
	}
	
}
