/*
 * Front door for certificate lookup and PDF signing across issuers. getCertInfo, getCertStr and
 * signPDF turn the issuer string into an Issued constant and forward the remaining arguments to
 * BCYToolkit or VTToolkit. signServer instead signs locally, with a key and chain read from a
 * PKCS#12 stream.
 */
package com.inet.xportal.protocol.signature;

import com.inet.xportal.protocol.signature.bcy.BCYToolkit;
import com.inet.xportal.protocol.signature.pdf.PdfSignature;
import com.inet.xportal.protocol.signature.pdf.PdfVisualSignatureGenerator;
import com.inet.xportal.protocol.signature.viettel.VTToolkit;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VGCAToolkit
{
    protected static final Logger logger = LoggerFactory.getLogger(VGCAToolkit.class);

    /**
     * Builds a new list on each call, in the order BCY, VIETTEL.
     */
    public static List<String> getIssued()
    {
        List<String> list = new ArrayList<>();
        list.add(Issued.BCY.name());
        list.add(Issued.VIETTEL.name());
        return list;
    }

    /**
     * Get certificate
     *
     * @param issued issued
     * @param id phone/serial-number of certificate
     * @return JSON Object
     */
    public static JSONObject getCertInfo(final String issued, final String id) throws Exception
    {
        // Issued.valueOf is case-sensitive and throws IllegalArgumentException for any other name,
        // so the default branch is reached only by a constant added to Issued without a case here.
        switch (Issued.valueOf(issued))
        {
            case BCY:
                return BCYToolkit.getCertInfo(id);
            case VIETTEL:
                return VTToolkit.getCertInfo(id);
            default:
                logger.error("issued {} isn't matched", issued);
                return new JSONObject();
        }
    }

    /**
     * Get certificate Base64
     *
     * @param issued issued
     * @param id phone/serial-number of certificate
     * @return Base64 of X509Certificate
     */
    public static String getCertStr(final String issued, final String id)
    {

        switch (Issued.valueOf(issued))
        {
            case BCY:
                return BCYToolkit.getCertStr(id);
            case VIETTEL:
                return VTToolkit.getCertStr(id);
            default:
                logger.error("issued {} isn't matched", issued);
                return "";
        }
    }



    public static void signPDF(final OutputStream output, final String issued, final String id, final InputStream pdf, final InputStream image, String extraInfo, String messageToBeDisplayed, float[] xyl, int pageNo) throws Exception
    {
        // All arguments after issued go unchanged to the chosen toolkit; an unknown name fails in
        // valueOf before the default throw is reached.
        switch (Issued.valueOf(issued))
        {
            case BCY:
                BCYToolkit.signPDF(output, id, pdf, image, extraInfo, messageToBeDisplayed, xyl, pageNo);
                break;
            case VIETTEL:
                VTToolkit.signPDF(output, id, pdf, image, extraInfo, messageToBeDisplayed, xyl, pageNo);
                break;
            default:
                throw new Exception("issued is missed");
        }
    }

    /**
     * This function is used for signing by PKCS#12
     * @param output
     * @param pdf
     * @param image
     * @param pk12
     * @param password
     * @param xyl
     * @param pageNo
     * @throws Exception
     */
    public static void signServer(final OutputStream output, final InputStream pdf, final InputStream image, final InputStream pk12, final String password, float[] xyl, int pageNo) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(pk12, password.toCharArray());
        // Only the first alias is used, and an empty store makes nextElement throw
        // NoSuchElementException. The key is read with the store password.
        String alias = ks.aliases().nextElement();
        PrivateKey privateKey = (PrivateKey) ks.getKey(alias, password.toCharArray());
        // The full chain stored under that alias is embedded, and the image is drawn on page
        // pageNo inside the rectangle built from xyl.
        PdfSignature.signPDF(pdf, output,
                ks.getCertificateChain(alias),
                privateKey,
                new PdfVisualSignatureGenerator(image, pageNo, PdfVisualSignatureGenerator.buildRectangle(xyl)));
    }
}
