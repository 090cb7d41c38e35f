package com.inet.xportal.framecore.transfer;

import com.inet.edxml.attachment.Attachment;
import com.inet.edxml.header.Organization;
import com.inet.edxml.header.PromulgationInfo;
import com.inet.edxml.header.SignerInfo;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Receiver of the packages of one exchange factory (subclasses carry @ExchangeEndpoint with the
 * factory name and @Named). An inbound ed.xml package becomes an additional package of the
 * receiving organization: sender, signer, promulgation, subject, the sender's meta form as the
 * request data, and the attachments stored as its files.
 */
public abstract class DataExchangeService {

    public String transfer(FirmRegisterDTO receiver, Organization source, String subject, SignerInfo author,
            PromulgationInfo promulgation, JSONObject metaform, List<Attachment> attachments) throws WebOSBOException {
        AdditionalPackage pack = new AdditionalPackage();
        pack.setOrganId(receiver.getOrganiId());
        pack.setSourceAddress(source);
        pack.setSubject(subject);
        if (author != null) {
            pack.setAuthor(author);
        }
        if (promulgation != null) {
            pack.setPromulgation(promulgation);
        }
        pack.setRequestData(metaform == null ? new JSONObject() : metaform);
        return WebContext.INSTANCE.cache().getBean(AdditionalPackageBO.class).add(pack, attachments);
    }
}
