package com.inet.web.ws.paperwork.client;

import com.inet.web.ws.AbstractWebServiceClient;
import com.inet.web.ws.paperwork.data.ElectronicDocumentDetail;
import com.inet.web.ws.paperwork.data.ElectronicDocumentResultSet;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Client of the electronic document service ({remoteURI}/paperwork) of a firm's one-gate.
 */
public class ElectronicDocumentWebServiceClient extends AbstractWebServiceClient {

    public ElectronicDocumentWebServiceClient(String url) throws MalformedURLException {
        super(url, "paperwork");
    }

    /** @return the detail of document id */
    public ElectronicDocumentDetail load(long id) throws IOException {
        return invoke("load", ElectronicDocumentDetail.class, "id", id);
    }

    /** @return the documents matching key, issued between from and to (epoch milliseconds) */
    public ElectronicDocumentResultSet search(String key, long from, long to) throws IOException {
        return invoke("search", ElectronicDocumentResultSet.class, "key", key, "from", from, "to", to);
    }
}
