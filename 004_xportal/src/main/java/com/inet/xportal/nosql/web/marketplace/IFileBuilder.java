/*
 * Callback that writes content into the zip stream it receives, guided by JSON parameters.
 */
package com.inet.xportal.nosql.web.marketplace;

import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONObject;

/**
 *
 * 文件生成器
 */
public interface IFileBuilder {

    void contentBuilder(FileOutputStream fis, ZipOutputStream zos, JSONObject param);
}
