package com.inet.web.ws.onegate.client;

import com.inet.web.ws.AbstractWebServiceClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import javax.servlet.http.HttpServletResponse;

/**
 * Client of the material/form download service ({remoteURI}/material) of a firm's one-gate.
 */
public class DownloadMaterialFormServiceClient extends AbstractWebServiceClient {

    public DownloadMaterialFormServiceClient(String url) throws MalformedURLException {
        super(url, "material");
    }

    /** Writes the content of material uuid to the output. */
    public void download(String uuid, OutputStream output) throws IOException {
        download("download", output, "uuid", uuid);
    }

    /** Writes the content of material uuid to the response body. */
    public void download(String uuid, HttpServletResponse response) throws IOException {
        download(uuid, response.getOutputStream());
    }
}
