package com.inet.web.ws.onegate.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.inet.web.ws.AbstractWebServiceClient;
import com.inet.web.ws.onegate.data.rr.Citizen;
import com.inet.web.ws.onegate.data.rr.ElectronicDocument;
import com.inet.web.ws.onegate.data.rr.FullReceivingRecord;
import com.inet.web.ws.onegate.data.rr.ReceivingRecordFlow;
import com.inet.web.ws.onegate.data.rr.ReceivingRecordResultSet;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

/**
 * Client of the receiving record service ({remoteURI}/record) of a firm's one-gate.
 */
public class ReceivingRecordWebServiceClient extends AbstractWebServiceClient {

    public ReceivingRecordWebServiceClient(String url) throws MalformedURLException {
        super(url, "record");
    }

    /** @return the records matching keyword (code, citizen id card number or name) */
    public ReceivingRecordResultSet search(String keyword) throws IOException {
        return invoke("search", ReceivingRecordResultSet.class, "keyword", keyword);
    }

    /** @return record id with its processing flow */
    public ReceivingRecordFlow get(Long id) throws IOException {
        return invoke("get", ReceivingRecordFlow.class, "id", id);
    }

    /** @return the record of the given code */
    public FullReceivingRecord load(String code) throws IOException {
        return invoke("load", FullReceivingRecord.class, "code", code);
    }

    /** @return the e-form view of the record of the given code */
    public FullReceivingRecord loadEform(String code) throws IOException {
        return invoke("loadEform", FullReceivingRecord.class, "code", code);
    }

    /** @return the citizen of the given id card number */
    public Citizen loadCitizen(String idcno) throws IOException {
        return invoke("loadCitizen", Citizen.class, "idcno", idcno);
    }

    /** Saves a new record for procedure adId; @return the stored record */
    public FullReceivingRecord save(FullReceivingRecord record, long adId) throws IOException {
        return invoke("save", FullReceivingRecord.class, "record", record, "id", adId);
    }

    /** Updates the record under id; @return the stored record */
    public FullReceivingRecord update(FullReceivingRecord record, long id) throws IOException {
        return invoke("update", FullReceivingRecord.class, "record", record, "id", id);
    }

    /** Removes document edId from record rrId; @return the service's reply message */
    public String deleteDocument(long rrId, long edId) throws IOException {
        return invoke("deleteDocument", String.class, "rrId", rrId, "edId", edId);
    }

    /** @return the stored documents */
    public List<ElectronicDocument> saveElectronicDocument(List<ElectronicDocument> documents) throws IOException {
        return invoke("saveElectronicDocument", new TypeReference<List<ElectronicDocument>>() {
        }, "documents", documents);
    }
}
