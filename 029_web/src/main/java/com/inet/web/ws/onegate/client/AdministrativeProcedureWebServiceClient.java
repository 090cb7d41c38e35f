package com.inet.web.ws.onegate.client;

import com.inet.web.ws.AbstractWebServiceClient;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedureDetail;
import com.inet.web.ws.onegate.data.ap.AdministrativeProcedureResultSet;
import com.inet.web.ws.onegate.data.ap.ElectronicForm;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Client of the administrative procedure service ({remoteURI}/procedure) of a firm's one-gate.
 */
public class AdministrativeProcedureWebServiceClient extends AbstractWebServiceClient {

    public AdministrativeProcedureWebServiceClient(String url) throws MalformedURLException {
        super(url, "procedure");
    }

    /** @return the procedures matching keywords, industry and agency; null filters are not applied */
    public AdministrativeProcedureResultSet search(String keywords, String industry, String agency) throws IOException {
        return invoke("search", AdministrativeProcedureResultSet.class, "keywords", keywords, "industry", industry,
                "agency", agency);
    }

    /** @return the detail (html and materials) of procedure id */
    public AdministrativeProcedureDetail loadAdministrativeProcedureDetail(long id) throws IOException {
        return invoke("loadAdministrativeProcedureDetail", AdministrativeProcedureDetail.class, "id", id);
    }

    /** @return the electronic form of procedure id */
    public ElectronicForm loadeFormContent(long id) throws IOException {
        return invoke("loadeFormContent", ElectronicForm.class, "id", id);
    }
}
