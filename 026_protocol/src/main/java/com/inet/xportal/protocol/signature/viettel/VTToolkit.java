/*
 * Signs PDF documents with a key held on a mobile SIM through a remote web service and reads the
 * certificates stored on that SIM. signPDF resolves a certificate string, either given or fetched
 * through getCertStr and getAllCertificateInSim, and hands the PDF to PdfSignature with an
 * external signer. When that signer is asked for a signature, it Base64-encodes the document
 * digest and sends it through signSynchronous. Both remote calls build a TransactionInfo, add a
 * fresh request id and timestamp, and sign a concatenation of selected fields with the local
 * private key as the MAC.
 */
package com.inet.xportal.protocol.signature.viettel;

import com.inet.xportal.protocol.signature.CertificateInfo;
import com.inet.xportal.protocol.signature.pdf.PdfExternalContentSigner;
import com.inet.xportal.protocol.signature.pdf.PdfSignature;
import com.inet.xportal.protocol.signature.pdf.PdfVisualSignatureGenerator;
import com.inet.xportal.protocol.signature.viettel.apservice.APWs;
import com.inet.xportal.protocol.signature.viettel.apservice.TransactionInfo;
import com.inet.xportal.protocol.signature.viettel.utils.APGetPort;
import com.inet.xportal.protocol.signature.viettel.utils.MacUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members and no mutable state, so every call builds its own port, request and
 * key.
 */
public class VTToolkit {

    private static final Logger logger = LoggerFactory.getLogger(VTToolkit.class);

    private static final String PROCESS_CODE_SIGN = "000001";

    private static final String PROCESS_CODE_QUERYCER = "000006";

    private static final String MODE_SYNC = "SYNC";


    private static final String URL_WS = "http://mobilepki.viettel-ca.vn:8080/apws.asmx?wsdl";
    private static final String AP_ID = "YOUR_AP_ID";
    private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";


    private static final String MSSP_ID = "Viettel";

    private static final int FORCE_PIN = 1;

    private static final int RUN_IMM = 0;

    private static final int SIG_TYPE = 0;

    /**
     * Passed to PdfExternalContentSigner as the algorithm for the signature container; the remote
     * service signs the digest that this signer computes.
     */
    private static String SIGN_ALG = "SHA1withRSA";

    public static X509Certificate certificate(String certStr) throws Exception {
        return CertificateInfo.certificate(certStr);
    }

    /**
     * Returns only the first certificate of the list, or null when the query fails or finds none.
     */
    public static String getCertStr(String phoneNumber) {
        logger.debug("getCertInfo {}", phoneNumber);
        List<String> res = getAllCertificateInSim(AP_ID, phoneNumber, null);
        if (CollectionUtils.isEmpty(res)) {
            logger.error("Không lấy được thông tin CTS trên SIM");
            return null;
        }
        String foundCert = res.get(0);
        logger.debug("found cert {} by phone {}", foundCert, phoneNumber);
        return foundCert;
    }

    /**
     * Adds the raw certificate string under "data" next to the fields that CertificateInfo
     * extracts from the parsed certificate.
     */
    public static JSONObject getCertInfo(String certStr) throws Exception {
        JSONObject certInfo = CertificateInfo.getCertInfo(certificate(certStr));
        certInfo.put("data",certStr);
        return certInfo;
    }

    /**
     * A null or empty certStr triggers a lookup by phone number, so the caller may pass only the
     * phone.
     */
    public static void signPDF(final OutputStream os, final String phoneNumber, InputStream in, InputStream si,
            String certStr, String msgDisplay, float[] signerPosition, int pageSign) throws Exception {
        if (!StringUtils.hasLength(certStr)) {
            certStr = getCertStr(phoneNumber);
        }
        // Both branches fall through to here, so a failed SIM lookup ends in the exception below
        // rather than in an unsigned output.
        if (StringUtils.hasLength(certStr)) {
            X509Certificate certificate = certificate(certStr);
            PdfSignature.signPDFExternal(in, os, new Certificate[] { certificate }, new PdfExternalContentSigner(SIGN_ALG) {
                @Override
                public byte[] getSignature() {
                    try {
                        // The digest from computeDigest travels to the service as Base64 text, and
                        // the reply is Base64 too.
                        String hash = Base64.getEncoder().encodeToString(computeDigest());
                        logger.debug("Hash {} is creating .....", hash);
                        String signResult = signSynchronous(hash, AP_ID, phoneNumber, msgDisplay, null);
                        logger.debug("Signature {} is creating .....", signResult);
                        byte[] signBytes = Base64.getDecoder().decode(signResult);
                        return signBytes;

                    } catch (Exception e) {
                        // Any failure here, including a null result from signSynchronous that
                        // makes decode throw, is swallowed and yields null.
                        return null;
                    }
                }
            }, new PdfVisualSignatureGenerator(si, pageSign, PdfVisualSignatureGenerator.buildRectangle(signerPosition)));
        } else {
            throw new Exception("certificate isn't valid !...");
        }
    }

    /**
     * A null certSerial leaves the serial unset so the query is not narrowed; any exception is
     * logged and turned into null, just like an empty list.
     */
    private static List<String> getAllCertificateInSim(String apId, String msisdn, String certSerial) {
        try {
            logger.debug("URL_WS {}", URL_WS);
            APWs port = APGetPort.getPort(URL_WS);
            TransactionInfo transInfo = new TransactionInfo();
            transInfo.setApId(apId);
            transInfo.setMsspId(MSSP_ID);
            transInfo.setProcessCode(PROCESS_CODE_QUERYCER);
            transInfo.setMsisdn(msisdn);
            if (certSerial != null) {
                transInfo.setCertSerial(certSerial);
            }
            transInfo.setRequestId(generateRequestId());
            // The timestamp uses the local clock at second precision, as in yyyyMMddHHmmss, for
            // example 20xx0101093000.
            transInfo.setReqDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
            PrivateKey privateKey = MacUtils.getPrivateKeyFromString(PRIVATE_KEY);
            // The MAC input is the plain concatenation apId + msspId + processCode + requestId +
            // msisdn; certSerial and reqDate are sent without being covered by it.
            String strData = transInfo.getApId() + transInfo.getMsspId() + transInfo.getProcessCode()
                    + transInfo.getRequestId().toString() + transInfo.getMsisdn();
            transInfo.setMac(MacUtils.creMsgSig(strData, privateKey));

            TransactionInfo response = port.certificateQuery(transInfo);
            // An empty list is mapped to null, so callers only have to check for null or empty.
            if (response == null || response.getCertList() == null || response.getCertList().size() == 0) {
                return null;
            } else {
                return response.getCertList();
            }
        } catch (Exception e) {
            logger.error("error ", e);
        }
        return null;
    }

    /**
     * Returns the Base64 signature text on success, or null on a missing MAC, a non-success reply
     * or any exception.
     */
    private static String signSynchronous(String dataSign, String apId, String msisdn, String dataDisplay, String certSerial) {
        try {


            APWs port = APGetPort.getPort(URL_WS);

            TransactionInfo transInfo = new TransactionInfo();
            transInfo.setApId(apId);
            transInfo.setMsspId(MSSP_ID);
            // Here a serial made only of whitespace is treated as absent too.
            if (!(certSerial == null || certSerial.trim().isEmpty())) {
                transInfo.setCertSerial(certSerial);
            }
            transInfo.setProcessCode(PROCESS_CODE_SIGN);
            transInfo.setMsisdn(msisdn);
            transInfo.setMsgMode(MODE_SYNC);
            // The wait limit is fixed at 100 in the service's own unit, together with forced PIN
            // entry and immediate-run settings taken from the constants.
            transInfo.setTimeout(100l);
            transInfo.setForcePIN(FORCE_PIN);
            transInfo.setRunImm(RUN_IMM);
            transInfo.setSigType(SIG_TYPE);
            transInfo.setDataDisplay(dataDisplay);
            transInfo.setReqDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
            transInfo.setRequestId(generateRequestId());
            logger.debug("Thong tin requestID: " + transInfo.getRequestId());

            transInfo.setDataSign(dataSign);
            PrivateKey privateKey = MacUtils.getPrivateKeyFromString(PRIVATE_KEY);
            // Field order matters: the MAC covers apId, msspId, processCode, requestId, msisdn,
            // dataSign, dataDisplay and sigType, so any change to these fields after this point
            // would no longer match it.
            String strData = transInfo.getApId() + transInfo.getMsspId() + transInfo.getProcessCode()
                    + transInfo.getRequestId().toString() + transInfo.getMsisdn() + transInfo.getDataSign()
                    + transInfo.getDataDisplay() + transInfo.getSigType().toString();
            transInfo.setMac(MacUtils.creMsgSig(strData, privateKey));
            logger.debug("Thong tin MAC : " + transInfo.getMac());
            if (transInfo.getMac() == null) {
                logger.debug("Error get MAC");
                return null;
            }
            logger.debug("transInfo {}", transInfo);
            TransactionInfo response = port.signature(transInfo);
            // Only the error code "00" counts as success; a missing code is treated as a failure.
            if (response == null || response.getErrorCode() == null || !"00".equals(response.getErrorCode())) {
                logger.debug("Error get signature");
                return null;
            }
            return response.getSignature();
        } catch (Exception e) {
            logger.error("error ", e);
        }
        return null;
    }


    // request id: current date as yyMMdd followed by a zero-padded six-digit random number
    private static long generateRequestId() {
        String soChuSoRandom = String.valueOf(GetRandomNumber(1, 999999));
        // Left-pads to six digits, so a draw of 4217 becomes "004217".
        while (soChuSoRandom.length() < 6) {
            soChuSoRandom = "0" + soChuSoRandom;
        }
        DateFormat df2 = new SimpleDateFormat("yyMMdd");
        // The six date digits come first, so the id is a 12-digit number that fits in a long, for
        // example yyMMdd digits followed by 004217.
        return Long.valueOf(df2.format(new java.util.Date()) + soChuSoRandom);
    }

    /**
     * Returns a value in the inclusive range min..max.
     */
    private static int GetRandomNumber(int min, int max) {

        Random rand = new Random();
        // nextInt(max - min + 1) yields 0..max-min, so with min 1 and max 999999 the result runs
        // from 1 to 999999.
        int randomNumber = rand.nextInt((max - min) + 1) + min;
        return randomNumber;
    }
}
