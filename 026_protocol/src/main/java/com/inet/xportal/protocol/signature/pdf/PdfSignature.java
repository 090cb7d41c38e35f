package com.inet.xportal.protocol.signature.pdf;

import com.inet.xportal.protocol.signature.ExtractWordFromPdf;
import com.inet.xportal.protocol.signature.WordPosition;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.util.Hex;
import org.apache.shiro.util.StringUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Contains all methods to very easy sign a pdf document and watermark files.
 *
 */
public class PdfSignature {

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes updated
     * @param chain
     *            certificate to sign
     * @param privateKey
     *            private key to sign
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             is one element not valid or a I/O went wrong
     */
    public static void signPDF( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                PrivateKey privateKey, PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        signPDF( inputStream, outputStream, chain, privateKey, PdfSigUtils.SHA256_RSA, null, null, pdfVisibleSign );
    }

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes updated
     * @param chain
     *            certificate to sign
     * @param privateKey
     *            private key to sign
     * @param signDate
     *            date of signature
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static void signPDF( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                PrivateKey privateKey, Calendar signDate, PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        signPDF( inputStream, outputStream, chain, privateKey, PdfSigUtils.SHA256_RSA, null, signDate, pdfVisibleSign );
    }

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes updated
     * @param chain
     *            certificate to sign
     * @param privateKey
     *            private key to sign
     * @param timeServerUrl
     *            the url to the time server if present
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static void signPDF( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                PrivateKey privateKey, String timeServerUrl, PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        signPDF( inputStream, outputStream, chain, privateKey, PdfSigUtils.SHA256_RSA, timeServerUrl, null, pdfVisibleSign );
    }

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes updated
     * @param chain
     *            certificate to sign
     * @param privateKey
     *            private key to sign
     * @param timeServerUrl
     *            the url to the time server if present
     * @param signDate
     *            date of signature
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static void signPDF( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                PrivateKey privateKey, String timeServerUrl, Calendar signDate, PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        signPDF( inputStream, outputStream, chain, privateKey, PdfSigUtils.SHA256_RSA, timeServerUrl, signDate, pdfVisibleSign );
    }

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes write in
     * @param chain
     *            certificate to sign
     * @param privateKey
     *            private key to sign
     * @param signAlg
     *            used signature algorithm
     * @param timeServerUrl
     *            the url to the time server if present
     * @param signDate
     *            date of signature
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static void signPDF( InputStream inputStream, OutputStream outputStream, Certificate[] chain, PrivateKey privateKey,
                                final String signAlg, final String timeServerUrl, Calendar signDate, PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        PDDocument document = null;
        SignatureOptions signatureOptions = null;
        try {
            document = PDDocument.load( inputStream );

            SignatureInterface signatureInterface = new SignatureInterface() {

                @Override
                public byte[] sign( InputStream inputStream ) throws IOException {
                    // important step to make signing possible
                    try {
                        if( Security.getProvider( BouncyCastleProvider.PROVIDER_NAME ) == null ) {
                            Security.addProvider( new BouncyCastleProvider() );
                        }
                        ContentSigner signer =
                            new JcaContentSignerBuilder( signAlg ).build( privateKey );
                        byte[] readed = IOUtils.toByteArray( inputStream );
                        CMSSignedData signingData = buildCMSSignedData( readed, signer, chain, timeServerUrl );

                        return signingData.getEncoded();
                    } catch( Exception e ) {
                        throw new IOException( e );
                    }
                }
            };

            if( pdfVisibleSign != null ) {
                signatureOptions = createVisibleSignature( document, signDate, signatureInterface, pdfVisibleSign );
            }

            document.saveIncremental( outputStream );
        } finally {
            IOUtils.closeQuietly( signatureOptions );
            IOUtils.closeQuietly( document );
        }
    }

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes updated
     * @param chain
     *            certificate to sign
     * @param externalContentSigner
     *            encryption of signature content
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static void signPDFExternal( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                        PdfExternalContentSigner externalContentSigner,
                                        PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        signPDFExternal( inputStream, outputStream, chain, externalContentSigner, null, null, pdfVisibleSign );
    }

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes updated
     * @param chain
     *            certificate to sign
     * @param externalContentSigner
     *            encryption of signature content
     * @param signDate
     *            date of signature
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static void signPDFExternal( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                        PdfExternalContentSigner externalContentSigner, Calendar signDate,
                                        PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        signPDFExternal( inputStream, outputStream, chain, externalContentSigner, null, signDate, pdfVisibleSign );
    }

    /**
     * Signs the pdf document; the signature is only added if a visible signature definition is given.
     *
     * @param inputStream
     *            input stream
     * @param outputStream
     *            all changes updated
     * @param chain
     *            certificate to sign
     * @param externalContentSigner
     *            encryption of signature content
     * @param timeServerUrl
     *            the url to the time server if present
     * @param signDate
     *            date of signature
     * @param pdfVisibleSign
     *            Definition of update signature image
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static void signPDFExternal( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                        PdfExternalContentSigner externalContentSigner, String timeServerUrl, Calendar signDate,
                                        PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        PDDocument document = null;
        SignatureOptions signatureOptions = null;
        try {
            document = PDDocument.load( inputStream );

            SignatureInterface signatureInterface = new SignatureInterface() {

                @Override
                public byte[] sign( InputStream inputStream ) throws IOException {
                    try {
                        byte[] bytes = IOUtils.toByteArray( inputStream );
                        CMSSignedData signingData = buildCMSSignedData( bytes, externalContentSigner, chain, timeServerUrl );

                        if( !verifyCMSSignedData( signingData, chain[0] ) ) {
                            throw new IOException( "CMSSignedData is invalid" );
                        }

                        return signingData.getEncoded();
                    } catch( Exception e ) {
                        throw new IOException( e );
                    }
                }
            };

            if( pdfVisibleSign != null ) {
                signatureOptions = createVisibleSignature( document, signDate, signatureInterface, pdfVisibleSign );
            }

            document.saveIncremental( outputStream );
        } finally {
            IOUtils.closeQuietly( signatureOptions );
            IOUtils.closeQuietly( document );
        }
    }

    /**
     * Compute digest which must be sign by external system
     *
     * @param inputStream
     *            original file as stream
     * @param outputStream
     *            file as stream where result file is written
     * @param chain
     *            all certificates for signing
     * @param pdfVisibleSign
     *            definition of update displayed signature
     * @return digest of
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    public static byte[] computeDigestExternalSigning( InputStream inputStream, OutputStream outputStream, Certificate[] chain,
                                                       PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        PDDocument document = null;
        try {
            document = PDDocument.load( inputStream );
            return computeDigestExternalSigning( document, outputStream, chain, PdfSigUtils.SHA1_RSA, null, pdfVisibleSign );

        } finally {
            IOUtils.closeQuietly( document );
        }
    }

    /**
     * Compute digest which must be sign by external system.
     *
     * @param externalDocument
     *            external document which be sign
     * @param outputStream
     *            result of signatuer
     * @param chain
     *            all certificates to sign
     * @param signAlg
     *            the used signature algorithm
     * @param signDate
     *            date of signature
     * @param pdfVisibleSign
     *            definition of update display signature
     * @return digest
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */
    private static byte[] computeDigestExternalSigning( PDDocument externalDocument, OutputStream outputStream, Certificate[] chain,
                                                        String signAlg, Calendar signDate, PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {

        createVisibleSignature( externalDocument, signDate, null, pdfVisibleSign );

        ExternalSigningSupport externalSigningSupport = externalDocument.saveIncrementalForExternalSigning( outputStream );

        PdfExternalContentSigner compteDigestContentSigner =
            new PdfExternalContentSigner( StringUtils.hasLength( signAlg ) ? signAlg : PdfSigUtils.SHA1_RSA ) {

                @Override
                public byte[] getSignature() {
                    return new byte[0];
                }
            };

        buildCMSSignedData( IOUtils.toByteArray( externalSigningSupport.getContent() ), compteDigestContentSigner, chain, null );

        // write an empty signature; the real value is inserted later
        externalSigningSupport.setSignature( new byte[0] );

        return compteDigestContentSigner.computeDigest();
    }

    /**
     * Write the new CMS signature value in empty signature.
     *
     * @param file
     *            which signature every be change to new data
     * @param signedValue
     *            The new signature value, base64 encoded
     * @param timeServerUrl
     *            The url to the time server if present
     * @param signAlg
     *            the used signature algorithm
     * @param chain
     *            all certificate to sign
     * @throws Exception
     *             Is one element not valid or a I/O went wrong
     */

    public static void insertSignatureValue( File file, String signedValue, String timeServerUrl, String signAlg, Certificate[] chain ) throws Exception {

        PDDocument doc = null;

        try {
            doc = PDDocument.load( file );
            PDSignature signature = doc.getLastSignatureDictionary();

            if( signature == null ) {
                throw new Exception( "Could not found empty signature to update" );
            }

            byte[] decodedSignedValue = Base64.getDecoder().decode( signedValue );

            byte[] signedData;
            try( InputStream document = new FileInputStream( file ) ) {
                signedData = signature.getSignedContent( document );
            }

            byte[] signedDataExternal = createExternalCMSSignedData( signedData, decodedSignedValue, chain, timeServerUrl, signAlg );

            int[] byteRange = signature.getByteRange();
            byte[] hexSignature = Hex.getBytes( signedDataExternal );
            if( hexSignature.length > byteRange[2] - byteRange[1] - 2 ) {
                throw new IOException( "Signature value too large for the reserved placeholder" );
            }

            RandomAccessFile ra = new RandomAccessFile( file, "rw" );

            try {
                ra.seek( byteRange[1] + 1 );
                ra.write( hexSignature );
            } finally {
                ra.close();
            }
        } finally {
            IOUtils.closeQuietly( doc );
        }

    }

    /**
     * Create empty signature for placing.
     *
     * @param externalDocument
     *            where to place signature
     * @param signDate
     *            date of signature for signing
     * @return empty signature
     * @throws IllegalStateException
     *             Can not create signature
     */
    private static PDSignature createDetachSignature( PDDocument externalDocument, Calendar signDate ) throws IllegalStateException {

        int accessPermissions = PdfSigUtils.getMDPPermission( externalDocument );
        if( accessPermissions == 1 ) {
            throw new IllegalStateException( "No changes to the document are permitted due to DocMDP transform parameters dictionary" );
        }

        PDSignature signature = new PDSignature();
        if( externalDocument.getVersion() >= 1.5f && accessPermissions == 0 ) {
            PdfSigUtils.setMDPPermission( externalDocument, signature, 2 );
        }

        PDAcroForm acroForm = externalDocument.getDocumentCatalog().getAcroForm();
        if( acroForm != null && acroForm.getNeedAppearances() ) {
            if( acroForm.getFields().isEmpty() ) {
                acroForm.getCOSObject().removeItem( COSName.NEED_APPEARANCES );
            }
        }

        signature.setFilter( PDSignature.FILTER_ADOBE_PPKLITE );
        signature.setSubFilter( PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED );
        signature.setSignDate( signDate != null ? signDate : Calendar.getInstance() );

        return signature;
    }

    /**
     * Called to create the visibility signature.
     *
     * @param document
     *            the output PDF document
     * @param signDate
     *            date of signature
     * @param signatureInterface
     *            for signature, maybe <code>null</code> if signature is external
     * @param pdfVisibleSign
     *            Definition of update display signature
     * @throws Exception
     *             creation of signature impossible
     */
    private static SignatureOptions createVisibleSignature( PDDocument document, Calendar signDate, SignatureInterface signatureInterface,
                                                PdfVisualSignatureGenerator pdfVisibleSign ) throws Exception {
        // the options hold the visible signature until the document is saved; the caller closes them
        SignatureOptions signatureOptions = new SignatureOptions();

        // Adding a visible signature on page
        pdfVisibleSign.generate( document, signatureOptions );

        PDSignature signature = createDetachSignature( document, signDate );
        document.addSignature( signature, signatureInterface, signatureOptions );
        return signatureOptions;
    }

    /**
     * Created from parts a signature block for writing the signature in pdf.
     *
     * @param documentContent
     *            all data they publish
     * @param signValue
     *            the externally computed signature value
     * @param chain
     *            the certificate chain
     * @param timeServerUrl
     *            the url to the time server if present
     * @param signAlg
     *            the used signature algorithm
     * @return created block for writing in pdf file
     * @throws Exception
     *             block could not builded
     */
    private static byte[] createExternalCMSSignedData( byte[] documentContent, byte[] signValue, Certificate[] chain,
                                                       String timeServerUrl, String signAlg ) throws Exception {

        CMSSignedData signingData = buildCMSSignedData( documentContent, new PdfExternalContentSigner(
            StringUtils.hasLength( signAlg ) ? signAlg : PdfSigUtils.SHA1_RSA ) {

            @Override
            public byte[] getSignature() {
                return signValue;
            }
        }, chain, timeServerUrl );

        if( verifyCMSSignedData( signingData, chain[0] ) ) {
            return signingData.getEncoded();
        } else {
            throw new Exception( "Signature value invalid" );
        }
    }

    /**
     * Sign all in one with given certificates and key.
     *
     * @param document
     *            content to sign
     * @param signer
     *            contains encryption key
     * @param chain
     *            contains certificates for signature
     * @param timeServerUrl
     *            the url to the time server if present
     * @return signed document
     * @throws Exception
     *             doc could not be encrypted or signature values wrong or a I/O went wrong
     */
    private static CMSSignedData buildCMSSignedData( byte[] document, ContentSigner signer, Certificate[] chain,
                                                     String timeServerUrl ) throws Exception {

        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // add signer info
        X509Certificate x509Certificate = (X509Certificate)chain[0];

        JcaSignerInfoGeneratorBuilder signerInfoGeneratorBuilder =
            new JcaSignerInfoGeneratorBuilder( new JcaDigestCalculatorProviderBuilder().build() ).setSignedAttributeGenerator( new PdfExternalSignedAttributeTableGenerator() );

        SignerInfoGenerator signerInfoGenerator = signerInfoGeneratorBuilder.build( signer, x509Certificate );

        gen.addSignerInfoGenerator( signerInfoGenerator );

        // add issuer information
        gen.addCertificates( new JcaCertStore( Arrays.asList( chain ) ) );

        CMSTypedData cmsData = new CMSProcessableByteArray( document );
        CMSSignedData signingData = gen.generate( cmsData, false );
        if( StringUtils.hasLength( timeServerUrl ) ) {
            PdfValidationTimeStamp timeStamp = new PdfValidationTimeStamp( timeServerUrl );
            signingData = timeStamp.addSignedTimeStamp( signingData );
        }
        return signingData;
    }

    /**
     * Verify a signature with a validation certificate.
     *
     * @param signedData
     *            contain the signature
     * @param certificate
     *            to compare with signature
     * @return <code>true</code> if signature are equals
     */
    private static boolean verifyCMSSignedData( CMSSignedData signedData, Certificate certificate ) {
        try {
            if( Security.getProvider( BouncyCastleProvider.PROVIDER_NAME ) == null ) {
                Security.addProvider( new BouncyCastleProvider() );
            }

            @SuppressWarnings( "unchecked" )
            Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
            X509CertificateHolder certHolder = new X509CertificateHolder( certificate.getEncoded() );

            for( SignerInformation signer : signers ) {
                if( signer.getSID().match( certHolder ) &&
                    signer.verify( new JcaSimpleSignerInfoVerifierBuilder().setProvider( BouncyCastleProvider.PROVIDER_NAME ).build( certHolder ) ) ) {

                    return true;
                }
            }
            return false;
        } catch( Exception e ) {
            return false;
        }
    }

    /**
     * Watermark all in one with content of given image on the last page at the last word position.
     *
     * @param inputStream
     *            content to watermark
     * @param outputStream
     *            contains watermarked content
     * @param lastWord
     *            of the content
     * @param wordDistance
     *            tolerance of word at end
     * @param contentImage
     *            contains content for watermark
     * @param keepAspectRatio
     *            <code>true</code> if the custom size not fixed only a  maximum size
     * @param width
     *            of watermark width
     * @param margin
     *            margin of the image and boarder
     * @param imageSpec
     *            definition which free text by the picture from outside boarder
     * @param splitImageToLine
     *            <code>true</code> if every spec must show in it own line
     * @return key: the page, value: [0-1]-x,y the position of the word, [2]-width of image, [3]-height of image
     * @throws Exception
     *             could not find last word or write the changes or finding the end of the picture in page
     */
    public static AbstractMap.SimpleEntry<Integer, float[]> watermarkSignatureToPdf( InputStream inputStream,
                                                                                     OutputStream outputStream,
                                                                                     String lastWord, float wordDistance,
                                                                                     File contentImage, boolean keepAspectRatio,
                                                                                     float width, float margin, List<String> imageSpec,
                                                                                     boolean splitImageToLine ) throws Exception {

        PDDocument document = null;
        try {
            document = PDDocument.load( inputStream );
            int pageNumber = document.getNumberOfPages();

            ExtractWordFromPdf extractWordFromPdf = new ExtractWordFromPdf( lastWord );
            extractWordFromPdf.execute( document, pageNumber, pageNumber );

            List<WordPosition> wordPositions = extractWordFromPdf.getWordPositions();

            int page;
            float[] position;
            if( wordPositions != null && !wordPositions.isEmpty() ) {
                WordPosition wordPosition = wordPositions.get( wordPositions.size() - 1 );
                page = wordPosition.getPage();
                position = new float[]{wordPosition.getStartX(), wordPosition.getY(), 0f, 0f};
            } else {
                page = pageNumber;
                position = new float[]{360f, 675f, 0f, 0f};
            }

            float[] imageSize =
                WatermarkToPdf.execute( document, page - 1, position[0], position[1], contentImage, keepAspectRatio, width, margin, imageSpec, wordDistance, splitImageToLine );
            position[2] = imageSize[2];
            position[3] = imageSize[3];

            document.save( outputStream );

            return new AbstractMap.SimpleEntry<>( page, position );
        } finally {
            IOUtils.closeQuietly( document );
        }
    }
}
