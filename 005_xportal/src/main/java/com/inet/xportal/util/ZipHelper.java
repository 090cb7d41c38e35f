package com.inet.xportal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZip压缩与Jar包内容的读写处理
 * 
 */
public class ZipHelper {
  
  /**
   * 把byte数组进行GZip压缩输出
   * @param value
   * @return
   * @throws IOException
   */
  public static byte[] gzip(byte[] value) throws IOException {
    // GZIP-compresses the whole array in memory. An empty array still gives a valid gzip member
    // with header and trailer.
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    GZIPOutputStream gz = new GZIPOutputStream(output);
    gz.write(value);
    gz.flush();
    gz.close();
    // Read the buffer only after close, which writes the gzip trailer. Reading it earlier would
    // return truncated output.
    return output.toByteArray();
  }
  
  /**
   * GZip方式压缩流解压
   * 
   * @param value
   */
  public static byte[] gunzip(byte[] value) throws IOException {
    ByteArrayInputStream input = new ByteArrayInputStream(value);
    GZIPInputStream gz = new GZIPInputStream(input);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    int count = 0;
    byte data[] = new byte[1024];
    // Copies up to 1024 bytes per read and stops at the first read that returns zero or -1.
    while ((count = gz.read(data, 0, 1024)) > 0) {
      output.write(data, 0, count);
    }
    input.close();
    gz.close();
    output.flush();
    return output.toByteArray();
  }
  
  /**
   * Jar包压缩输出流
   * @param map
   * @return
   * @throws IOException
   */
  public static byte[] ziper(HashMap<String, byte[]> map) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    JarOutputStream znew = new JarOutputStream(baos);
    // Entries follow HashMap key order, not insertion order, and no manifest is written. A null
    // value makes write throw.
    for (String name : map.keySet()) {
      znew.putNextEntry(new JarEntry(name));
      znew.write(map.get(name));
      znew.closeEntry();
    }
    znew.close();
    return baos.toByteArray();
  }

  /**
   * <p>Jar的重构，复制Jar包中已有的文件，并在末尾追加一个新的文件
   * 
   * @param zold
   * @param data
   * @param filePath
   * @return
   * @throws IOException
   */
  public static byte[] append(byte[] zold, byte[] data, String filePath) throws IOException {
    JarInputStream jis = Parser(zold);
    return append(jis, data, filePath);
  }
  
  /**
   * <p>Jar的重构，复制Jar包中已有的文件，并在末尾追加一个新的文件
   * 
   * @param jis
   * @param data
   * @param filePath
   * @return
   * @throws IOException
   */
  public static byte[] append(JarInputStream jis, byte[] data, String filePath) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    JarOutputStream jos = null;
    // JarInputStream consumes the manifest itself and never returns it as an entry, so it is
    // handed to the output constructor to keep it in the new jar.
    Manifest mf = jis.getManifest();
    if (mf != null) {
      jos = new JarOutputStream(baos, mf);
    } else {
      jos = new JarOutputStream(baos);
    }
    JarEntry jarEntry = null;
    // Only name, time and compression method are carried over. Sizes and CRC are computed again,
    // here for stored entries and otherwise by the output stream.
    while ((jarEntry = jis.getNextJarEntry()) != null) {
      byte[] content = readContent(jis, jarEntry);
      jos.putNextEntry(copyEntry(jarEntry, content));
      jos.write(content);
      jos.closeEntry();
    }
    // The new entry is always added. If the jar already holds this exact name, putNextEntry throws
    // ZipException for a duplicate entry.
    jos.putNextEntry(new JarEntry(filePath));
    jos.write(data);
    jos.closeEntry();
    jos.close();
    return baos.toByteArray();
  }
  
  /**
   * <p>Jar的重构，把指定文件名清除掉然后更新Jar包<i>（移除操作并不会修改其他的文件的原文件信息）</i>
   * 
   * @param zold
   * @param filePath
   * @return
   * @throws IOException
   */
  public static byte[] delete(byte[] zold, String filePath) throws IOException {
    JarInputStream jis = Parser(zold);
    return delete(jis, filePath);
  }
  
  /**
   * <p>Jar的重构，把指定文件名清除掉然后更新Jar包<i>（移除操作并不会修改其他的文件的原文件信息）</i>
   * 
   * @param jis
   * @param filePath
   * @return
   * @throws IOException
   */
  public static byte[] delete(JarInputStream jis, String filePath) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    JarOutputStream jos = null;
    Manifest mf = jis.getManifest();
    if (mf != null) {
      jos = new JarOutputStream(baos, mf);
    } else {
      jos = new JarOutputStream(baos);
    }
    JarEntry jarEntry = null;
    while ((jarEntry = jis.getNextJarEntry()) != null) {
      // The match ignores case, so every entry equal to filePath apart from case is dropped. With
      // no match, the jar is rewritten without changes.
      if (jarEntry.getName().equalsIgnoreCase(filePath)) {
      } else {
        byte[] content = readContent(jis, jarEntry);
        // The original entry object is reused, so its stored metadata apart from the compressed
        // size is kept, unlike in append and update.
        jarEntry.setCompressedSize(-1);
        jos.putNextEntry(jarEntry);
        jos.write(content);
        jos.closeEntry();
      }
    }
    jos.close();
    return baos.toByteArray();
  }
  
  /**
   * <p>Jar的重构，把Jar包中存在文件替换成重新上传的文件然后更新Jar包（文件名保持不变），
   *    <br>或者直接在jar包中增加额外的文件，如果是存在的则使用覆盖的模式
   * 
   * @param zold
   * @param data
   * @param filePath
   * @return
   * @throws IOException
   */
  public static byte[] update(byte[] zold, byte[] data, String filePath) throws IOException {
    JarInputStream jis = Parser(zold);
    return update(jis, data, filePath);
  }
  
  /**
   * <p>Jar的重构，把Jar包中存在文件替换成重新上传的文件然后更新Jar包（文件名保持不变），
   *    <br>或者直接在jar包中增加额外的文件，如果是存在的则使用覆盖的模式
   * 
   * @param jis
   * @param data
   * @param filePath
   * @return
   * @throws IOException
   */
  public static byte[] update(JarInputStream jis, byte[] data, String filePath) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    JarOutputStream jos = null;
    Manifest mf = jis.getManifest();
    if (mf != null) {
      jos = new JarOutputStream(baos, mf);
    } else {
      jos = new JarOutputStream(baos);
    }
    JarEntry jarEntry = null;
    boolean isFound = false;
    while ((jarEntry = jis.getNextJarEntry()) != null) {
      // Starts as the new data and is replaced by the old bytes for each entry that does not
      // match. A matching entry keeps its name and time but gets the new data.
      byte[] content = data;
      if (!jarEntry.getName().equalsIgnoreCase(filePath)) {
        content = readContent(jis, jarEntry);
      } else {
        isFound = true;
      }
      jos.putNextEntry(copyEntry(jarEntry, content));
      jos.write(content);
      jos.closeEntry();
    }
    // Reached only when no entry matched ignoring case, so filePath is then appended as a new
    // entry.
    if (!isFound) {
      jos.putNextEntry(new JarEntry(filePath));
      jos.write(data);
      jos.closeEntry();
    }
    jos.close();
    return baos.toByteArray();
  }
  
  /**
   * 读取指定存在的输入流jar文件entry
   * 
   * @param jis
   * @param path
   * @return
   */
  public static byte[] readContent(JarInputStream jis, final String path) throws IOException {
    // Scans forward from the stream's current position, so entries already passed are never seen.
    // The match is case-sensitive. Returns null when nothing matches, leaving the stream at its
    // end.
    jis.skip(0L);
    JarEntry entry;
    while ((entry = jis.getNextJarEntry()) != null) {
      if (entry.getName().equals(path)) {
        return readContent(jis, entry);
      }
    }
    return null;
  }
  
  /**
   * 读取指定存在的输入流jar文件entry
   * 
   * @param jis
   * @param entry
   * @return
   */
  public static byte[] readContent(JarInputStream jis, JarEntry entry) throws IOException {
    // Reads the stream's current entry up to its end. The caller must already have positioned the
    // stream with getNextJarEntry.
    int len = 0;
    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    while ((len = jis.read(buffer)) > 0) {
      baos.write(buffer, 0, len);
    }
    return baos.toByteArray();
  }

  /**
   * New entry with the name, time and compression method of the given one; a stored entry also
   * gets the size and CRC of its content, which the output stream needs before the data
   */
  private static JarEntry copyEntry(JarEntry jarEntry, byte[] content) {
    JarEntry newEntry = new JarEntry(jarEntry.getName());
    newEntry.setTime(jarEntry.getTime());
    newEntry.setMethod(jarEntry.getMethod());
    if (jarEntry.getMethod() == JarEntry.STORED) {
      CRC32 crc = new CRC32();
      crc.update(content);
      newEntry.setSize(content.length);
      newEntry.setCrc(crc.getValue());
    }
    return newEntry;
  }
  
  /**
   * Jar包文件解析流，把jar格式的byte数组解析成输入流
   * 
   * @param bytesJar
   * @return
   * @throws IOException
   */
  public static JarInputStream Parser(byte[] bytesJar) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(bytesJar);
    return Parser(bais);
  }
  
  /**
   * Jar包文件解析流，把jar格式的byte数组解析成输入流
   * @param bis
   * @return
   * @throws IOException
   */
  public static JarInputStream Parser(InputStream bis) throws IOException {
    // no signature verification
    return new JarInputStream(bis, false);
  }
  
  /**
   * Jar文本文件的获取
   * 
   * @param mapfile
   * @param bytesJar
   * @return
   */
  public static byte[] Parser(byte[] bytesJar, String mapfile) throws IOException {
    return Parser(Parser(bytesJar), mapfile);
  }
  
  /**
   * Jar文本文件的获取
   * 
   * @param mapfile
   * @param jis
   * @return
   */
  public static byte[] Parser(JarInputStream jis, String mapfile) throws IOException {
    // The match ignores case and the first match wins. Unlike readContent, this throws instead of
    // returning null when no entry matches.
    JarEntry jarEntry = null;
    while ((jarEntry = jis.getNextJarEntry()) != null) {
      if (mapfile.equalsIgnoreCase(jarEntry.getName())) {
        return readContent(jis, jarEntry);
      }
    }
    throw new IOException("The mapfile: " + mapfile + " isn't existed or invalidate format.");
  }
  
}
