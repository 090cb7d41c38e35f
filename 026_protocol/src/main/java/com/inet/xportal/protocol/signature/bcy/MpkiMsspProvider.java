/*
 * Gets certificates and signatures from a mobile signing service using the ETSI TS 102 204
 * messages built by EtsiClient. getAppTx keeps one ApTransaction per phone in
 * ApTransactionManager's cache and runs a registration request to get the certificate the first
 * time a phone is seen. Both public methods go through getAppTx, and signing goes ahead only when
 * that transaction holds a certificate. A new client is built for each request from the AP id and
 * password held in ApTransactionManager.INSTANCE.
 */
package com.inet.xportal.protocol.signature.bcy;

import com.tomicalab.mobileid.datatype.DTBS;

import org.apache.shiro.util.StringUtils;
import org.etsi.uri.TS102204.v1_1_2.CertificateResponse;
import org.etsi.uri.TS102204.v1_1_2.MSS_RegistrationReqType;
import org.etsi.uri.TS102204.v1_1_2.MSS_RegistrationRespType;
import org.etsi.uri.TS102204.v1_1_2.MSS_SignatureReqType;
import org.etsi.uri.TS102204.v1_1_2.MSS_SignatureRespType;
import org.etsi.uri.TS102204.v1_1_2.MessagingModeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MpkiMsspProvider implements MpkiProvider {
  private static final Logger logger = LoggerFactory.getLogger(MpkiMsspProvider.class);

  /**
   * Returns null only when sending the registration fails. Any other exception returns a new
   * transaction that is not cached and has no certificate. A reply with no certificates is also
   * left out of the cache, so the next call registers again.
   */
  private ApTransaction getAppTx(final String phone) {
    ApTransaction appTx = ApTransactionManager.INSTANCE.getAppTx(phone);
    if (appTx == null) {
      appTx = new ApTransaction();
      appTx.setTimeout(System.currentTimeMillis());
      EtsiClient client;
      try {
        client = buildESTClient();

        MSS_RegistrationReqType regRequest = client.createRegistrationRequest(appTx.txId(), phone,
            "http://mobile-id.vn/digitalSignature");
        MSS_RegistrationRespType regResponse;
        try {
          regResponse = client.send(regRequest);
        } catch (Exception e) {
          logger.error("Registration request failed", e);
          return null;
        }

        CertificateResponse[] certificateResponse = regResponse.getCertificateResponse();

        if (certificateResponse.length > 0) {
          // Only the first certificate in the reply is kept, turned into text with the platform's
          // default charset.
          String certificate = new String(certificateResponse[0].getX509Certificate());
          logger.debug("Certificate {} found {}", phone, certificateResponse.length);
          logger.debug("Certificate {}", certificate);
          appTx.setCert(certificate);
          ApTransactionManager.INSTANCE.atx().setItem(phone, appTx);
        }
      } catch (Exception e) {
        logger.error("Get certificate failed", e);
      }
    }

    return appTx;
  }

  @Override
  public String getCertificate(String phone) {
    ApTransaction appTx = getAppTx(phone);
    // Returns null when the registration request could not be sent.
    return appTx != null ? appTx.getCert() : null;
  }

  @Override
  public byte[] signPDF(String phone, String messageToBeDisplayed, byte[] data) {
    ApTransaction appTx = getAppTx(phone);
    if (appTx != null && StringUtils.hasLength(appTx.getCert())) {
      try {
        EtsiClient client = buildESTClient();
        DTBS dtbs = new DTBS(data, "base64", "application/octet-stream");
        String signatureAlgorithm = "http://uri.etsi.org/TS102204/v1.1.2#PKCS1";
        MessagingModeType synch = MessagingModeType.synch;

        // Caps the prompt at 200 characters, so a 250-character message keeps its first 200. A
        // null message throws inside the try block and ends in the empty result.
        if (messageToBeDisplayed.length() > 200) {
          messageToBeDisplayed = messageToBeDisplayed.substring(0, 200);
        }

        MSS_SignatureReqType signatureRequest = client
            .createSignatureRequest(appTx.txId(), phone, dtbs, messageToBeDisplayed,
                "http://mobile-id.vn/digitalSignature",
                signatureAlgorithm, synch);

        MSS_SignatureRespType signatureResponse = client.send(signatureRequest);

        logger.debug("MSSP TransId: {} ", signatureResponse.getMSSP_TransID().toString());
        // In synch mode the signature is read straight from this response.
        return signatureResponse.getMSS_Signature().getBase64Signature();
      } catch (Exception e) {
        logger.error("Sign pdf failed", e);
      }
    }
    // An empty array is returned both when no certificate is held and when the request fails.
    return new byte[0];
  }

  private static EtsiClient buildESTClient() throws Exception {
    return new EtsiClient(
        ApTransactionManager.INSTANCE.getApId(),
        ApTransactionManager.INSTANCE.getApPwd(),
        "http://hmssp.mobile-id.vn",
        "https://mpki1.ca.gov.vn:18083/soap/services/MSS_SignaturePort",
        "https://mpki1.ca.gov.vn:18083/soap/services/MSS_StatusQueryPort",
        "https://mpki1.ca.gov.vn:18083/soap/services/MSS_ReceiptPort",
        "https://mpki1.ca.gov.vn:18083/soap/services/MSS_RegistrationPort",
        "https://mpki1.ca.gov.vn:18083/soap/services/MSS_ProfileQueryPort",
        "http://nevermind"
    );
  }
}
