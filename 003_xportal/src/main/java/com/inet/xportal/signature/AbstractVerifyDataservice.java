/*
 * Lists the digital signatures found in a PDF that a subclass supplies as a temporary file.
 * service reads the file and walks the AcroForm signature fields, handing each signature
 * dictionary to signatureExtraction. That method picks a path by SubFilter: for adbe.x509.rsa_sha1
 * it parses the embedded certificate list and checks the signed byte ranges with verifyByteRange,
 * and for adbe.pkcs7.* it parses Contents as CMS signed data. Each checked certificate becomes a
 * SignatureItem on the field's SignatureDTO, and only DTOs with at least one item reach the
 * returned list.
 */
package com.inet.xportal.signature;

import com.inet.xportal.document.data.SignatureDTO;
import com.inet.xportal.document.data.SignatureItem;
import com.inet.xportal.signature.utils.SignUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.DateConverter;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractVerifyDataservice extends DataServiceMarker {

    
    protected static final Logger   logger              = LoggerFactory.getLogger(AbstractVerifyDataservice.class);


    /**
     * Hook for subclasses to produce the PDF to inspect; a null, missing or zero-length result
     * ends the request with a FILE_REQUIRED violation, and the file is not usable by the caller
     * after service returns.
     */
    protected abstract File loadPDFFile(final AbstractBaseAction baseAction, final Map<String, Object> context) throws WebOSBOException;
    
    /**
     * Reads the signature fields of the loaded PDF file; the file is deleted afterwards.
     */
    @Override
    protected final WebDataService service(final AbstractBaseAction baseAction, final Map<String, Object> context) throws WebOSBOException {

        File tempFile = loadPDFFile(baseAction, context);

        // The check runs before the try block, so the finally block never sees a null file; the
        // violation is recorded on the action before the exception is thrown, so the caller can
        // report the reason.
        if (tempFile == null || !tempFile.exists() || tempFile.length() <= 0) {

            logger.error("File is not existed.");
            baseAction.getViolation().add(new ViolationDTO("FILE_PDF", "FILE_PDF", 1, "FILE_REQUIRED"));
            throw new WebOSBOException("Bad request!");
        }

        List<SignatureDTO> signatures = new ArrayList<SignatureDTO>();
        PDDocument document = null;

        try {

            // The raw bytes are kept alongside the parsed document because verifyByteRange hashes
            // exact file offsets, which the parsed object model does not preserve.
            final byte[] pdfBytes = Files.readAllBytes(tempFile.toPath());
            document = PDDocument.load(tempFile);
            
            // Walks from the trailer's Root to AcroForm to its Fields array; for a PDF with no
            // AcroForm or Fields a null is dereferenced here, the exception is caught below and
            // the call returns an empty list.
            COSDictionary rootDict = (COSDictionary) document.getDocument().getTrailer().getDictionaryObject(COSName.ROOT);
            COSDictionary formDict = (COSDictionary) rootDict.getDictionaryObject(COSName.ACRO_FORM);
            COSArray fields = (COSArray) formDict.getDictionaryObject(COSName.FIELDS);

            // Only the entries directly in Fields are visited; each is cast to a dictionary, and
            // fields whose FT is not Sig are skipped.
            for(int index = 0; index < fields.size(); index++) {

                COSDictionary field = (COSDictionary) fields.getObject(index);
                COSName ft = field.getCOSName(COSName.FT);
                
                if (COSName.SIG.equals(ft)) {

                    // V holds the signature dictionary; an unsigned signature field has none and
                    // is passed over.
                    COSDictionary dict = (COSDictionary) field.getDictionaryObject(COSName.V);
                    if (dict == null) {
                        continue;
                    }

                    SignatureDTO signatureDTO = new SignatureDTO();
                    signatureDTO.setName(dict.getString(COSName.NAME, ""));
                    signatureDTO.setContact(dict.getString(COSName.CONTACT_INFO, ""));
                    signatureDTO.setLocation(dict.getString(COSName.LOCATION, ""));
                    signatureDTO.setReason(dict.getString(COSName.REASON, ""));
                    
                    // M is a PDF date string, converted to epoch milliseconds; an empty value
                    // leaves the sign time unset.
                    String signTime = dict.getString(COSName.M, "");
                    if (StringUtils.hasLength(signTime)) {
                        
                        signatureDTO.setSignTime(DateConverter.toCalendar(signTime).getTime().getTime());
                    }

                    // A signature dictionary without a SubFilter cannot be classified, so that
                    // field is not listed.
                    COSName filter = (COSName) dict.getDictionaryObject(COSName.SUB_FILTER);
                    if (filter != null) {
                        
                        signatureExtraction(signatureDTO, dict, filter, pdfBytes);
                        
                        // A signature whose extraction produced no certificate items is dropped
                        // from the result.
                        if (!CollectionUtils.isEmpty(signatureDTO.getSigns())) {
                            
                            signatures.add(signatureDTO);
                        }
                    }
                }
            }

        } catch(Throwable e) {

            // Any failure, including a WebOSBOException from signatureExtraction, ends the loop
            // without being rethrown, so the signatures collected before it are still returned.
            logger.warn("Signature is not existed. {}", e);

        } finally {

            if (document != null) {

                try {

                    document.close(); 

                } catch (Throwable ignore) {
                }

            }

            // Runs on success and failure alike, after the document is closed, so the file is no
            // longer held open when it is removed.
            tempFile.delete();
        }

        return new ListWebDataservice(signatures);
    }


    /**
     * Returns the raw bytes of a COSString and null for any other object, including null; callers
     * treat null as "not a string".
     */
    private byte[] extractCOSString(final Object cosSring) {

        if (cosSring instanceof COSString) {
            return ((COSString) cosSring).getBytes();
        }

        return null;
    }
    
    
    /**
     * Checks the RSA-SHA1 signature in Contents against the file bytes named by ByteRange, using
     * the given certificate's public key; a missing piece, a bad range or any exception yields
     * false rather than an error.
     */
    private boolean verifyByteRange(final COSDictionary dict, final byte[] pdfBytes, final X509Certificate certificate) {

        try {

            COSBase range = dict.getDictionaryObject(COSName.BYTERANGE);
            byte[] contents = extractCOSString(dict.getDictionaryObject(COSName.CONTENTS));
            if (!(range instanceof COSArray) || contents == null || pdfBytes == null) {
                return false;
            }

            COSArray byteRange = (COSArray) range;
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(certificate.getPublicKey());

            // ByteRange is a flat list of offset and length pairs: for [0, 840, 960, 240] the
            // bytes 0 to 839 and then 960 to 1199 are fed to the verifier in that order, and a
            // trailing unpaired entry is ignored.
            for (int index = 0; index + 1 < byteRange.size(); index += 2) {

                int offset = ((COSNumber) byteRange.getObject(index)).intValue();
                int length = ((COSNumber) byteRange.getObject(index + 1)).intValue();
                // Comparing offset with the file size minus length avoids int overflow of offset +
                // length; for a 1000-byte file, offset 960 and length 240 give 960 > 760, so the
                // check returns false.
                if (offset < 0 || length < 0 || offset > pdfBytes.length - length) {
                    return false;
                }
                signature.update(pdfBytes, offset, length);
            }

            // Contents must decode to a DER OCTET STRING, whose octets are taken as the raw
            // signature value.
            ASN1Primitive value = new ASN1InputStream(contents).readObject();
            if (!(value instanceof ASN1OctetString)) {
                return false;
            }

            return signature.verify(((ASN1OctetString) value).getOctets());

        } catch (Throwable e) {

            return false;
        }
    }


    /**
     * Fills the item list of signatureDTO according to the SubFilter name; any other SubFilter
     * adds nothing, so service drops that signature.
     */
    private void signatureExtraction(final SignatureDTO signatureDTO, final COSDictionary dict, final COSName filter, final byte[] pdfBytes) throws WebOSBOException {
        
        if (filter.getName().equals("adbe.x509.rsa_sha1")) {
            
            // Cert may be a single string or an array of strings; a single string is wrapped in an
            // array so both forms go through the array branch.
            COSBase Cert = dict.getDictionaryObject(COSName.getPDFName("Cert"));
            if (Cert instanceof COSString) {
                COSArray single = new COSArray();
                single.add(Cert);
                Cert = single;
            }

            byte[] certArr = extractCOSString(Cert);
            if (certArr != null) {
                
                signatureExtraction(signatureDTO, certArr);

            } else if (Cert instanceof COSArray) {

                try {

                    COSArray certs = (COSArray) Cert;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Non-string entries are skipped, and the DER certificates are concatenated so
                    // that one generateCertificates call parses them all in order.
                    for(int index = 0; index < certs.size(); index++) {

                        COSBase cosBase = certs.get(index);

                        if (cosBase instanceof COSString) {
                            baos.write(((COSString) cosBase).getBytes());
                        }
                    }

                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    Collection<X509Certificate> cers = (Collection<X509Certificate>) factory.generateCertificates(new ByteArrayInputStream(baos.toByteArray()));

                    // previous holds the certificate before the current one. The first certificate
                    // is checked against the document bytes, and each later one is marked verified
                    // when the preceding certificate's signature checks out against its public
                    // key, so the array is read as a chain running from the signer towards its
                    // issuers.
                    X509Certificate previous = null;
                    for (X509Certificate item: cers) {

                        SignatureItem signatureItem = new SignatureItem();
                        signatureItem.setIssuer(SignUtils.getRDNInfo(SignUtils.getX500Name(item.getIssuerX500Principal())));

                        signatureItem.setSubject(SignUtils.getRDNInfo(SignUtils.getX500Name(item.getSubjectX500Principal())));

                        if (previous == null) {

                            signatureItem.setVerified(verifyByteRange(dict, pdfBytes, item));

                        } else {

                            try {

                                previous.verify(item.getPublicKey());
                                signatureItem.setVerified(true);

                            } catch(Throwable e) {

                                signatureItem.setVerified(false);
                            }
                        }

                        previous = item;
                        signatureDTO.getSigns().add(signatureItem);
                    }


                } catch(Throwable e) {

                    // Any parse or encoding error is wrapped here, and the catch in service
                    // absorbs it.
                    throw new WebOSBOException(e);
                }

            }

        } else if (filter.getName().startsWith("adbe.pkcs7.")) {

            COSBase contents = dict.getDictionaryObject(COSName.CONTENTS);
            byte[] contentsArr = extractCOSString(contents);

            if (contentsArr != null) {

                signatureExtraction(signatureDTO, contentsArr);
            }
        }
    }

    
    /**
     * Parses the bytes as CMS signed data and adds one SignatureItem for each certificate in the
     * CMS store that matches a signer's identifier, so a signer with no matching certificate adds
     * nothing.
     */
    @SuppressWarnings("deprecation")
    private void signatureExtraction(final SignatureDTO signatureDTO, final byte[] certArr) throws WebOSBOException {
        
        CMSSignedData signedData = null;
        try {

            signedData = new CMSSignedData(certArr);

        } catch (Throwable signedDataError) {

            // If the bytes do not parse as encapsulated signed data, a second attempt uses the
            // same bytes as both the detached content and the signature stream; the error is
            // raised only when that also fails.
            CMSProcessableByteArray bArray = new CMSProcessableByteArray(certArr);
            try {
                
                signedData = new CMSSignedData(bArray, new ByteArrayInputStream(certArr));

            } catch(Throwable e) {

                throw new WebOSBOException(e);
            }
        }

        try {

            Store certsStore = signedData.getCertificates();

            Collection<?> iter = signedData.getSignerInfos().getSigners();
            Iterator<?> it = iter.iterator();

            while(it.hasNext()) {

                SignerInformation signer = (SignerInformation) it.next();

                Collection<?> certCollection = certsStore.getMatches(signer.getSID());
                Iterator<?> certIt = certCollection.iterator();

                while(certIt.hasNext()) {

                    X509CertificateHolder certificateHolder = (X509CertificateHolder) certIt.next();

                    SignatureItem signatureItem = new SignatureItem();
                    // The verified flag comes from SignUtils for this signer and certificate pair;
                    // issuer and subject are rendered from the holder's X500 names.
                    boolean verified = SignUtils.signVerify(signer, certificateHolder);

                    signatureItem.setVerified(verified);
                    signatureItem.setIssuer(SignUtils.getRDNInfo(certificateHolder.getIssuer()));
                    signatureItem.setSubject(SignUtils.getRDNInfo(certificateHolder.getSubject()));

                    signatureDTO.getSigns().add(signatureItem);
                }
            }

        } catch (Throwable e) {

            throw new WebOSBOException(e);
        }
    }

}
