/*
 * Reuses FileMeta unchanged, adding only that Jackson ignores unknown JSON properties when
 * deserializing.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.nosql.web.data.FileMeta;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FileInfoModel extends FileMeta {
    
}
