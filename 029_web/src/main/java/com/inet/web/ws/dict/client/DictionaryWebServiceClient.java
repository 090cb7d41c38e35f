package com.inet.web.ws.dict.client;

import com.inet.web.ws.AbstractWebServiceClient;
import com.inet.web.ws.dict.data.DictionaryCollection;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Client of the dictionary service ({remoteURI}/dictionary) of a firm's one-gate.
 */
public class DictionaryWebServiceClient extends AbstractWebServiceClient {

    public DictionaryWebServiceClient(String url) throws MalformedURLException {
        super(url, "dictionary");
    }

    /** @return the agencies of the one-gate */
    public DictionaryCollection loadOneGateAgency() throws IOException {
        return invoke("loadOneGateAgency", DictionaryCollection.class);
    }

    /** @return the fields (industries/categories) of the one-gate */
    public DictionaryCollection loadOneGateField() throws IOException {
        return invoke("loadOneGateField", DictionaryCollection.class);
    }
}
