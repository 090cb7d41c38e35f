package com.inet.xportal.nosql.web.data;

/**
 * The meta data of a stored file.
 */
public class FileMeta extends FileDTO {

}
