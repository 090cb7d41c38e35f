/*
 * Reads an uploaded JSON file one value at a time, and JSONUtils.gsonReader fills a list of field
 * names and a text buffer for each value. Each result goes to next with the manager in params[1],
 * and the file is deleted afterwards even on failure.
 */
package com.inet.xportal.web.reader.impl;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.inet.xportal.web.reader.FileReaderAbstract;
import com.inet.xportal.web.util.JSONUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public abstract class JSONFileReader<M> extends FileReaderAbstract<String, M> {

    @SuppressWarnings("resource")
    @Override
    public void execute(final Object... params) throws Exception {
        logger.debug("JSONFileReader {}", params);
        if (params != null && params.length > 1) {
            String path = (String) params[0];
            File jsonFile = new File(path);
            logger.debug("File {} is reading ...", path);
            if (jsonFile.exists()) {
                try {
                    // Files.newBufferedReader decodes the file as UTF-8.
                    try (JsonReader reader = new JsonReader(Files.newBufferedReader(jsonFile.toPath()))) {
                        // If the top level is an array, each element becomes a row; otherwise
                        // hasNext is true once, and the single top-level value is read as one row.
                        if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                            reader.beginArray();
                        }
                        while (reader.hasNext()) {
                            // New buffers for each row keep one value's fields from carrying into
                            // the next.
                            StringBuffer rowFields = new StringBuffer();
                            ArrayList<String> fields = new ArrayList<String>();
                            JSONUtils.gsonReader(reader, fields, rowFields, false, 0);
                            logger.debug("Row {} is parsing with header {}", rowFields, fields);
                            this.next(fields, (M) params[1], rowFields.toString());
                        }
                    }
                } finally {
                    jsonFile.delete();
                }
            }
        }
    }
}
