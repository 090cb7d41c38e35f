package com.inet.web.ws.download.client;

import com.inet.web.ws.AbstractWebServiceClient;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.http.HttpServletResponse;

/**
 * Client of the file download service ({remoteURI}/download) of a firm's one-gate.
 */
public class FileDownloadWebServiceClient extends AbstractWebServiceClient {

    public FileDownloadWebServiceClient(String url) throws MalformedURLException {
        super(url, "download");
    }

    /** Writes the content of the file uuid to the response body. */
    public void download(String uuid, HttpServletResponse response) throws IOException {
        download("download", response.getOutputStream(), "uuid", uuid);
    }
}
