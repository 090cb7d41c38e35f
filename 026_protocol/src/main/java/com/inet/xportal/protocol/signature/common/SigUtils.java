package com.inet.xportal.protocol.signature.common;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signing functions tool
 */
public class SigUtils {

    private static final Logger LOG            = LoggerFactory.getLogger( SigUtils.class );

    /**
    * public static sign algorithms
    */
    public static String        SHA256_RSA_PSS = "SHA256withRSAandMGF1";
    public static String        SHA1_RSA_PSS   = "SHA1withRSAandMGF1";

    public static String        SHA256_RSA     = "SHA256withRSA";
    public static String        SHA1_RSA       = "SHA1withRSA";

    /**
     * Get the access permissions granted for this document in the DocMDP transform parameters dictionary. Details are
     * described in the table "Entries in the DocMDP transform parameters dictionary" in the PDF specification.
     *
     * @param doc The document.
     * @return The permission value. 0 means no DocMDP transform parameters dictionary exists. Other return values are 1,
     *         2 or 3. 2 is also returned if the DocMDP transform parameters dictionary is found but did not contain a
     *         /P entry, or if the value is outside the valid range.
     */
    public static int getMDPPermission( PDDocument doc )
    {
        // Walks /Perms, /DocMDP and /Reference and takes the first reference whose TransformMethod
        // is DocMDP and that has TransformParams. Any other shape ends in 0.
        COSBase base = doc.getDocumentCatalog().getCOSObject().getDictionaryObject( COSName.PERMS );
        if( base instanceof COSDictionary )
        {
            COSBase docMDP = ((COSDictionary)base).getDictionaryObject( COSName.DOCMDP );
            if( docMDP instanceof COSDictionary )
            {
                COSBase referenceArray = ((COSDictionary)docMDP).getDictionaryObject( "Reference" );
                if( referenceArray instanceof COSArray )
                {
                    for( int i = 0; i < ((COSArray)referenceArray).size(); ++i )
                    {
                        COSBase reference = ((COSArray)referenceArray).getObject( i );
                        if( reference instanceof COSDictionary
                            && COSName.DOCMDP.equals( ((COSDictionary)reference).getDictionaryObject( "TransformMethod" ) ) )
                        {
                            COSBase transformParams = ((COSDictionary)reference).getDictionaryObject( "TransformParams" );
                            if( transformParams instanceof COSDictionary )
                            {
                                // A missing /P counts as 2, and values outside 1..3 are replaced
                                // by 2, so a P of 5 gives 2.
                                int accessPermissions = ((COSDictionary)transformParams).getInt( COSName.P, 2 );
                                if( accessPermissions < 1 || accessPermissions > 3 )
                                {
                                    accessPermissions = 2;
                                }
                                return accessPermissions;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Set the access permissions granted for this document in the DocMDP transform parameters dictionary. Details are
     * described in the table "Entries in the DocMDP transform parameters dictionary" in the PDF specification.
     *
     * @param doc The document.
     * @param signature The signature object.
     * @param accessPermissions The permission value (1, 2 or 3).
     */
    public static void setMDPPermission( PDDocument doc, PDSignature signature, int accessPermissions )
    {
        COSDictionary sigDict = signature.getCOSObject();

        // DocMDP specific stuff
        COSDictionary transformParameters = new COSDictionary();
        transformParameters.setItem( COSName.TYPE, COSName.getPDFName( "TransformParams" ) );
        transformParameters.setInt( COSName.P, accessPermissions );
        transformParameters.setName( COSName.V, "1.2" );
        // Objects marked for update are the ones saveIncremental writes, so each new or changed
        // object here is flagged.
        transformParameters.setNeedToBeUpdated( true );

        COSDictionary referenceDict = new COSDictionary();
        referenceDict.setItem( COSName.TYPE, COSName.getPDFName( "SigRef" ) );
        referenceDict.setItem( "TransformMethod", COSName.DOCMDP );
        referenceDict.setItem( "DigestMethod", COSName.getPDFName( "SHA1" ) );
        referenceDict.setItem( "TransformParams", transformParameters );
        referenceDict.setNeedToBeUpdated( true );

        COSArray referenceArray = new COSArray();
        referenceArray.add( referenceDict );

        sigDict.setItem( "Reference", referenceArray );
        referenceArray.setNeedToBeUpdated( true );

        // Catalog
        COSDictionary catalogDict = doc.getDocumentCatalog().getCOSObject();
        COSDictionary permsDict = new COSDictionary();
        // A fresh /Perms replaces any existing one, so only the DocMDP entry remains in it.
        catalogDict.setItem( COSName.PERMS, permsDict );
        // /DocMDP points to the signature dictionary itself, which ties the certification to this
        // signature.
        permsDict.setItem( COSName.DOCMDP, signature );
        catalogDict.setNeedToBeUpdated( true );
        permsDict.setNeedToBeUpdated( true );
    }

    /**
     * help method to check the certificate for the correct usage
     *
     * @param cert the certificate
     * @throws CertificateParsingException something is wrong
     */
    public static void checkCertificateUsage( X509Certificate cert ) throws CertificateParsingException
    {
        // Check whether signer cert is usable
        // 1.3.6.1.5.5.7.3.4 id-kp-emailProtection
        // 1.3.6.1.4.1.311.10.3.12 MSFT Document Signing
        boolean[] keyUsage = cert.getKeyUsage();
        // keyUsage is null when the extension is absent, and that passes. Index 0 is
        // digitalSignature and index 1 is nonRepudiation. A mismatch is only logged and never
        // thrown.
        if( keyUsage != null && !(keyUsage[0] || keyUsage[1]) ) // (digitalSignature OR nonRepudiation)
        {
            LOG.error( "Certificate key usage does not include digitalSignature nor nonRepudiation" );
        }
        List<String> extKeyUsage = cert.getExtendedKeyUsage();
        // A null list means there is no extended key usage extension, which is accepted. Any one
        // of the listed purposes is enough.
        if( extKeyUsage != null && !extKeyUsage.contains( KeyPurposeId.id_kp_emailProtection.toString() )
            && !extKeyUsage.contains( KeyPurposeId.id_kp_codeSigning.toString() )
            && !extKeyUsage.contains( KeyPurposeId.anyExtendedKeyUsage.toString() )
            && !extKeyUsage.contains( "1.2.840.113583.1.1.5" ) // Adobe Authentic Documents Trust
            && !extKeyUsage.contains( "1.3.6.1.4.1.311.10.3.12" ) )
        {
            LOG.error( "Certificate extended key usage does not include "
                       + "emailProtection, nor codeSigning, nor anyExtendedKeyUsage, nor 'Adobe Authentic Documents Trust'" );
        }
    }

    /**
     * help method to check the timestamp certificate for the correct usage
     *
     * @param cert the certificate
     * @throws CertificateParsingException something is wrong
     */
    public static void checkTimeStampCertificateUsage( X509Certificate cert ) throws CertificateParsingException
    {
        List<String> extKeyUsage = cert.getExtendedKeyUsage();
        // This check only logs, and an absent extension passes.
        if( extKeyUsage != null && !extKeyUsage.contains( KeyPurposeId.id_kp_timeStamping.toString() ) )
        {
            LOG.error( "Certificate extended key usage does not include timeStamping" );
        }
    }

    /**
     * help method to check the responder certificate for the correct usage
     *
     * @param cert the certificate
     * @throws CertificateParsingException something is wrong
     */
    public static void checkResponderCertificateUsage( X509Certificate cert ) throws CertificateParsingException
    {
        List<String> extKeyUsage = cert.getExtendedKeyUsage();
        if( extKeyUsage != null && !extKeyUsage.contains( KeyPurposeId.id_kp_OCSPSigning.toString() ) )
        {
            LOG.error( "Certificate extended key usage does not include OCSP responding" );
        }
    }

    /**
    * Returns the signature with the highest byte range end if it is of type Sig or DocTimeStamp
    *
    * @param document the document to get signature
    * @return last signature, or null
    * @throws IOException document reading failed
    */
    public static PDSignature getLastRelevantSignature( PDDocument document ) throws IOException
    {
        // The map is keyed by the end of the first byte range, so the signature whose placeholder
        // starts latest sorts last. On equal keys the later dictionary wins.
        SortedMap<Integer, PDSignature> sortedMap = new TreeMap<>();
        for( PDSignature sig : document.getSignatureDictionaries() )
        {
            sortedMap.put( sig.getByteRange()[1], sig );
        }
        if( sortedMap.size() > 0 )
        {
            PDSignature sig = sortedMap.get( sortedMap.lastKey() );
            COSBase type = sig.getCOSObject().getItem( COSName.TYPE );
            // Only the last entry is checked. If it is neither Sig nor DocTimeStamp the result is
            // null, even when earlier signatures qualify.
            if( type == null || COSName.SIG.equals( type ) || COSName.DOC_TIME_STAMP.equals( type ) )
            {
                return sig;
            }
        }

        return null;
    }

    /**
    * get the ASN.1 {@link ASN1ObjectIdentifier} from specified algorithm name.
    *
    * @param algorithm name (SHA-1, SHA-256, ...)
    * @return object identifier
    */
    public static ASN1ObjectIdentifier getHashObjectIdentifier( String algorithm )
    {
        // The cases accept JCA digest names. Any other string must itself be a dotted OID,
        // otherwise the ASN1ObjectIdentifier constructor throws IllegalArgumentException.
        switch( algorithm )
        {

            case "SHA-1":
                return new ASN1ObjectIdentifier( OIWObjectIdentifiers.idSHA1.getId() );
            case "SHA-224":
                return new ASN1ObjectIdentifier( NISTObjectIdentifiers.id_sha224.getId() );
            case "SHA-256":
                return new ASN1ObjectIdentifier( NISTObjectIdentifiers.id_sha256.getId() );
            case "SHA-384":
                return new ASN1ObjectIdentifier( NISTObjectIdentifiers.id_sha384.getId() );
            case "SHA-512":
                return new ASN1ObjectIdentifier( NISTObjectIdentifiers.id_sha512.getId() );
            case "MD2":
                return new ASN1ObjectIdentifier( PKCSObjectIdentifiers.md2.getId() );
            case "MD5":
                return new ASN1ObjectIdentifier( PKCSObjectIdentifiers.md5.getId() );
            default:
                return new ASN1ObjectIdentifier( algorithm );
        }
    }

    /**
     * Returns hash algorithm related to a signature algorithm.
     */
    public static String getHashAlgorithm( String signAlg )
    {
        // This is a prefix match on the signature name, so "SHA256withRSAandMGF1" gives "SHA-256".
        // Other prefixes such as SHA384 or SHA224 fall through to the final return.
        if( signAlg.startsWith( "SHA1" ) )
        {
            return "SHA-1";
        }
        if( signAlg.startsWith( "SHA256" ) )
        {
            return "SHA-256";
        }
        if( signAlg.startsWith( "SHA512" ) )
        {
            return "SHA-512";
        }
        return "";
    }

    /**
     * Creates a DigestInfo structure for a message digest to be signed using PKCS #1 v1.5.
     */
    public static byte[] toDerEncoded( byte[] messageDigest, String digestAlgOid ) throws IOException
    {
        // Despite the parameter name, a digest name like "SHA-256" is accepted because it goes
        // through getHashObjectIdentifier. A dotted OID also works.
        ASN1ObjectIdentifier identifier = getHashObjectIdentifier( digestAlgOid );

        // The DER-encoded DigestInfo is the input a raw RSA PKCS #1 v1.5 signing operation
        // expects.
        return new DigestInfo( new AlgorithmIdentifier( identifier, null ), messageDigest ).getEncoded( "DER" );
    }

}
