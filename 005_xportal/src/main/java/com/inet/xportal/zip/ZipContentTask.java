/*
 * Builds archive bytes from a map of entry names to contents by handing the map to
 * JarHelper.jarper when the task runs.
 */
package com.inet.xportal.zip;

import com.inet.xportal.concurence.TaskCallable;
import com.inet.xportal.util.JarHelper;

import java.util.HashMap;

/**
 * <p>HashMap存储文件内容生成byte[]数组内容
 * 
 * 
 */
public class ZipContentTask extends TaskCallable<byte[]>{
  
  private final HashMap<String, byte[]> files;
  
  public ZipContentTask(String id, HashMap<String, byte[]> files) {
    super(id);
    this.files = files;
  }
  
  @Override
  protected byte[] execute() throws Exception {
    return JarHelper.jarper(files);
  }
  
}
