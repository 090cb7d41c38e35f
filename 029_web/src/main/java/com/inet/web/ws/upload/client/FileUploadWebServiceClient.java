package com.inet.web.ws.upload.client;

import com.inet.web.ws.AbstractWebServiceClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the file upload service ({remoteURI}/upload) of a firm's one-gate.
 */
public class FileUploadWebServiceClient extends AbstractWebServiceClient {

    public FileUploadWebServiceClient(String url) throws MalformedURLException {
        super(url, "upload");
    }

    /** Uploads the files one by one; the result maps each stored key to its file name. */
    public Map<String, String> upload(File... files) throws IOException {
        Map<String, String> keys = new LinkedHashMap<>();
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                keys.putAll(upload("upload", file.getName(), in));
            }
        }
        return keys;
    }

    /** Uploads the streams one by one, named by their position; the result maps each stored key to that name. */
    public Map<String, String> upload(InputStream... streams) throws IOException {
        Map<String, String> keys = new LinkedHashMap<>();
        for (int i = 0; i < streams.length; i++) {
            keys.putAll(upload("upload", String.valueOf(i), streams[i]));
        }
        return keys;
    }
}
