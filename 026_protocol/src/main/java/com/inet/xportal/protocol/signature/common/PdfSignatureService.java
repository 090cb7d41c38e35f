/*
 * Signs PDF documents with an incremental save that adds a visible, image-based signature field
 * holding a detached PKCS#7/CMS signature. It supports three flows: direct signing with a private
 * key, signing through an ExternalContentSigner, and a two-step external flow. In the two-step
 * flow, computeDigestExternalSigning writes a PDF with an empty signature placeholder and returns
 * a digest to be signed elsewhere. insertSignatureValue then wraps the returned signature value in
 * CMS and writes it into that placeholder in the file. Every flow builds CMS through
 * buildCMSSignedData with the same signed-attribute generator, so the digest step and the later
 * insertion produce the same signed bytes.
 */
package com.inet.xportal.protocol.signature.common;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import com.inet.xportal.protocol.signature.pdf.PdfExternalSignedAttributeTableGenerator;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.examples.signature.ValidationTimeStamp;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.util.Hex;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * This class can be used to sign the pdf
 */
public class PdfSignatureService {

    /**
     * Signature algorithm name passed to BouncyCastle and to SigUtils.getHashAlgorithm; the
     * no-argument constructor keeps this RSA with SHA-256 default.
     */
    private String signAlg = SigUtils.SHA256_RSA;

    /**
     * Gets the used sign algorithm
     *
     * @return the sign algorithm
     */
    public String getSignAlg()
    {
        return signAlg;
    }

    /**
     * Gets the used hash algorithm
     *
     * @return the hash algorithm
     */
    public String getHashAlg()
    {
        // Maps by prefix only, so "SHA256withRSAandMGF1" also yields "SHA-256", while a name
        // without a SHA1, SHA256 or SHA512 prefix yields an empty string.
        return SigUtils.getHashAlgorithm( signAlg );
    }

    /**
     * initializes the {@link #signAlg} with SHA256withRSA
     */
    public PdfSignatureService()
    {
    }

    /**
     * initializes the {@link PdfSignatureService} with the given signature algorithem
     * 
     * @param signAlg signature algorithem
     * 
     */
    public PdfSignatureService( String signAlg )
    {
        this.signAlg = signAlg;
    }

    /**
     * Page is 1-based and rect is {x1, y1, x2, y2} in PDF user space with the origin at the bottom
     * left. certificateChain[0] must be the signer's certificate matching privateKey. A null or
     * empty tsaUrl skips timestamping.
     */
    public void signPDF( InputStream pdfStream, OutputStream output, InputStream image, int page, float[] rect,
                         String tsaUrl, PrivateKey privateKey, Certificate[] certificateChain ) throws Exception
    {

        PDDocument doc = PDDocument.load( pdfStream );
        PDSignature signature = createEmptyPDSignature( doc );
        SignatureInterface signatureInterface = new SignatureInterface()
        {

            @Override
            public byte[] sign( InputStream content ) throws IOException
            {
                try
                {
                    // JcaContentSignerBuilder resolves signAlg through the registered providers,
                    // so BouncyCastle is added once per JVM if absent, for names such as the
                    // RSA-PSS variants.
                    if( Security.getProvider( "BC" ) == null )
                    {
                        Security.addProvider( new BouncyCastleProvider() );
                    }
                    ContentSigner sha1Signer = new JcaContentSignerBuilder( signAlg ).build( privateKey );
                    // PDFBox passes the byte ranges of the document that surround the signature
                    // Contents, and the CMS is built as a detached signature over exactly those
                    // bytes.
                    CMSSignedData signedData = buildCMSSignedData( IOUtils.toByteArray( content ), sha1Signer,
                                                                   certificateChain, tsaUrl );

                    return signedData.getEncoded();
                }
                catch( Exception e )
                {
                    // SignatureInterface.sign may only throw IOException, so every failure,
                    // including a timestamp request error, is wrapped and surfaces from
                    // doc.saveIncremental.
                    throw new IOException( e );
                }
            }
        };
        saveSigned( doc, signature, signatureInterface, image, page, rect, output );
    }

    /**
     * Adds the visible signature with its signer and saves the document incrementally, closing it.
     */
    private void saveSigned( PDDocument doc, PDSignature signature, SignatureInterface signatureInterface,
                             InputStream image, int page, float[] rect, OutputStream output ) throws Exception
    {
        SignatureOptions signatureOptions = null;
        try
        {
            // The visible appearance has to exist before addSignature so the widget and image are
            // written in the same incremental update.
            signatureOptions = createVisibleSignature( doc, image, page, rect );
            doc.addSignature( signature, signatureInterface, signatureOptions );
            doc.saveIncremental( output );
        }
        finally
        {
            // Both are closed even when signing or saving fails; signatureOptions may still be
            // null if createVisibleSignature threw.
            IOUtils.closeQuietly( signatureOptions );
            IOUtils.closeQuietly( doc );
        }
    }

    /**
     * Same as signPDF, but the signature value comes from the given signer, whose getSignature
     * must return a signature over the bytes that the CMS generator writes into its output stream.
     */
    public void signPDFExternal( InputStream pdfStream, OutputStream output, InputStream image, int page, float[] rect,
                                 String tsaUrl, ExternalContentSigner signer, Certificate[] certificateChain )
                                                                                                               throws Exception
    {
        PDDocument doc = PDDocument.load( pdfStream );

        PDSignature signature = createEmptyPDSignature( doc );

        SignatureInterface signatureInterface = new SignatureInterface()
        {

            @Override
            public byte[] sign( InputStream content ) throws IOException
            {
                try
                {
                    CMSSignedData signedData = buildCMSSignedData( IOUtils.toByteArray( content ), signer,
                                                                   certificateChain, tsaUrl );

                    // The externally produced value is checked against the signer certificate
                    // before PDFBox embeds it, so an invalid value aborts the save instead of
                    // producing a PDF with a broken signature.
                    if( !verifyCMSSignedData( signedData, certificateChain[0] ) )
                    {
                        throw new IOException( "CMSSignedData is invalid" );
                    }
                    return signedData.getEncoded();

                }
                catch( Exception e )
                {
                    throw new IOException( e );
                }
            }
        };

        saveSigned( doc, signature, signatureInterface, image, page, rect, output );
    }

    /**
     * returns the digest of pdf stream combined with {@link ExternalContentSigner} and the image.
     */
    public byte[] computeDigestExternalSigning( InputStream pdfStream, OutputStream output, InputStream image, int page,
                                                float[] rect, Certificate[] certificateChain ) throws Exception
    {

        PDDocument doc = PDDocument.load( pdfStream );

        PDSignature signature = createEmptyPDSignature( doc );
        SignatureOptions signatureOptions = null;
        byte[] content;
        try
        {
            signatureOptions = createVisibleSignature( doc, image, page, rect );
            // Passing no SignatureInterface lets PDFBox reserve the Contents placeholder and hand
            // the signable content back through external signing.
            doc.addSignature( signature, null, signatureOptions );
            ExternalSigningSupport externalSigning = doc.saveIncrementalForExternalSigning( output );

            // These are the bytes covered by the byte range, meaning the whole output except the
            // reserved Contents hex string.
            content = IOUtils.toByteArray( externalSigning.getContent() );

            // Writes an empty signature so the output is completed with the placeholder left in
            // place for insertSignatureValue to fill later.
            externalSigning.setSignature( new byte[0] );
        }
        finally
        {
            IOUtils.closeQuietly( signatureOptions );
            IOUtils.closeQuietly( doc );
        }

        // The returned value is not a hash of the PDF bytes but a hash of the DER-encoded signed
        // attributes, which themselves contain the PDF content digest. That is the value the
        // external party must sign.
        return computeDigest( content, certificateChain );
    }

    /**
     * inserts the pkcs7 signature value in the pdf.
     */
    public void insertSignatureValue( File pdfFile, String signatureValue, String tsaUrl,
                                      Certificate[] certifactesChain ) throws Exception
    {
        PDDocument doc = PDDocument.load( pdfFile );

        // The two-step flow relies on the placeholder being the last signature dictionary, as
        // written by computeDigestExternalSigning.
        PDSignature signature = doc.getLastSignatureDictionary();

        if( signature == null )
        {
            IOUtils.closeQuietly( doc );
            throw new Exception( "Could not found empty signature to update" );
        }
        // The document is closed before the file is reopened for raw reading and writing. The
        // signature object is still used afterwards only for its byte range and signed content.
        IOUtils.closeQuietly( doc );
        byte[] signatureData = Base64.getDecoder().decode( signatureValue );

        byte[] cmsSignature;
        try( FileInputStream fis = new FileInputStream( pdfFile ); )
        {
            // Rereads the bytes covered by the byte range from the file itself, so the CMS is
            // rebuilt over the same content that computeDigestExternalSigning digested.
            cmsSignature = createExternalCMSSignedData( signature.getSignedContent( fis ), signatureData,
                                                        certifactesChain, tsaUrl );
        }

        int[] byteRange = signature.getByteRange();
        // byteRange[1] is the offset of the '<' that opens the Contents hex string, so writing
        // starts one byte later. For example, with a range of {0, 1000, 21002, n}, '<' is at 1000
        // and '>' is at 21001. Writing starts at 1001 with room for 21002 - 1001 - 1 = 20000 hex
        // characters.
        long start = byteRange[1] + 1;
        byte[] hexSignature = Hex.getBytes( cmsSignature );
        // Hex doubles the size, so the CMS may be at most half the free space in bytes. A larger
        // value would overwrite the closing '>' and the following bytes.
        if( hexSignature.length > byteRange[2] - start - 1 )
        {
            throw new IOException( "Signature value too large for the reserved placeholder" );
        }
        try( RandomAccessFile raf = new RandomAccessFile( pdfFile, "rw" ); )
        {
            raf.seek( start );
            // Overwrites in place without changing file length, so the byte range and
            // cross-reference offsets stay valid. Any unused part of the placeholder keeps its
            // previous filler.
            raf.write( hexSignature );
        }

    }

  /*
   * signs the data for external signing by setting empty signature
   */
    private byte[] computeDigest( byte[] pdfData, Certificate[] certificates ) throws Exception
    {

        // Returns no signature, because this pass runs the CMS generator only so that it streams
        // the signed attributes into the signer.
        ExternalContentSigner tempSigner = new ExternalContentSigner( signAlg ) {

            @Override
            public byte[] getSignature()
            {
                return new byte[0];
            }
        };
        // The generated CMS is discarded, and no TSA is contacted because there is no signature
        // yet to timestamp.
        buildCMSSignedData( pdfData, tempSigner, certificates, null );

        return tempSigner.computeDigest();

    }

    private PDSignature createEmptyPDSignature( PDDocument document ) throws IllegalStateException
    {
        // 0 means no DocMDP entry exists, 1 forbids any change, and 2 or 3 allow signing.
        int accessPermissions = SigUtils.getMDPPermission( document );
        if( accessPermissions == 1 )
        {
            throw new IllegalStateException( "No changes to the document are permitted due to DocMDP transform parameters dictionary" );
        }

        PDSignature signature = new PDSignature();
        // Optional: certify
        if( document.getVersion() >= 1.5f && accessPermissions == 0 )
        {
            SigUtils.setMDPPermission( document, signature, 2 );
        }

        PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
        if( acroForm != null && acroForm.getNeedAppearances() )
        {
            // With no fields the flag is removed. With fields the flag stays, and a warning goes
            // to standard output.
            if( acroForm.getFields().isEmpty() )
            {
                // AcroForm with NeedAppearances is not quite correct
                acroForm.getCOSObject().removeItem( COSName.NEED_APPEARANCES );
            }
            else
            {
                // we can still sign but signature may be invisible and fields may not look good
                System.out.println( "/NeedAppearances is set, signature may be ignored by Adobe Reader" );
            }
        }

        // default filter
        signature.setFilter( PDSignature.FILTER_ADOBE_PPKLITE );

        // subfilter for basic and PAdES Part 2 signatures
        signature.setSubFilter( PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED );
        signature.setSignDate( Calendar.getInstance() );
        return signature;
    }

    private SignatureOptions createVisibleSignature( PDDocument document, InputStream imageStream, int page,
                                                     float[] rect ) throws Exception
    {
        // The caller's 1-based page becomes 0-based for getPage and SignatureOptions.setPage,
        // while PDVisibleSignDesigner takes the 1-based number again.
        page -= 1;
        // An index outside the document makes getPage fail before anything is written.
        float[] newRect = buildRectangle( rect, document.getPage( page ).getMediaBox() );
        PDVisibleSignDesigner visibleSignDesigner = new PDVisibleSignDesigner( document, imageStream, page + 1 );

        visibleSignDesigner.xAxis( newRect[0] ).yAxis( newRect[1] ).width( newRect[2] ).height( newRect[3] );

        PDVisibleSigProperties signatureProperties = new PDVisibleSigProperties();

        signatureProperties.visualSignEnabled( true ).setPdVisibleSignature( visibleSignDesigner );
        // Builds the appearance template from the designer, so the position and size must be set
        // beforehand.
        signatureProperties.buildSignature();

        SignatureOptions signatureOptions = new SignatureOptions();
        signatureOptions.setVisualSignature( signatureProperties.getVisibleSignature() );
        signatureOptions.setPage( page );

        return signatureOptions;
    }

    /*
     * creates the CMS Signature with the signature value and verifies it.
     */
    private byte[] createExternalCMSSignedData( byte[] pdfContent, byte[] signature, Certificate[] certificateChain,
                                                String tsaUrl ) throws Exception
    {

        ExternalContentSigner signer = new ExternalContentSigner( signAlg ) {

            @Override
            public byte[] getSignature()
            {
                return signature;
            }
        };

        CMSSignedData signedData = buildCMSSignedData( pdfContent, signer, certificateChain, tsaUrl );
        // Checks the supplied value against the first certificate in the chain. A value signed
        // over a different digest, or with a different key, is rejected.
        if( verifyCMSSignedData( signedData, certificateChain[0] ) )
        {
            return signedData.getEncoded();
        }
        throw new Exception( "Signature value invalid" );
    }

    /* cread CMSSignedData for the pdf */
    private CMSSignedData buildCMSSignedData( byte[] pdfContent, ContentSigner sha1Signer, Certificate[] certificateChain,
                                              String tsaUrl ) throws Exception
    {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // The signer's certificate identifies the SignerInfo, and the signature produced by
        // sha1Signer must match its key.
        X509Certificate cert = (X509Certificate)certificateChain[0]; // That meens that the first certificate is the
                                                                     // certificate of the signer

        // The signed attributes carry no signing time, so the digest pass and the later insertion
        // of an external signature build the same attributes.
        gen.addSignerInfoGenerator( new JcaSignerInfoGeneratorBuilder( new JcaDigestCalculatorProviderBuilder().build() ).setSignedAttributeGenerator( new PdfExternalSignedAttributeTableGenerator() ).build( sha1Signer,
                                                                                                                                  cert ) );

        // The full chain, not only the signer's certificate, is embedded so a validator can build
        // the path.
        gen.addCertificates( new JcaCertStore( Arrays.asList( certificateChain ) ) );

        CMSProcessableByteArray msg = new CMSProcessableByteArray( pdfContent );
        // Passing false leaves the PDF bytes out of the CMS, which matches the adbe.pkcs7.detached
        // subfilter.
        CMSSignedData signedData = gen.generate( msg, false );

        // Timestamping is optional: null or empty skips it.
        if( tsaUrl != null && tsaUrl.length() > 0 )
        {
            ValidationTimeStamp validationTimeStamp = new ValidationTimeStamp( tsaUrl );
            // Produces a new CMSSignedData whose signer carries a timestamp token over its
            // signature, obtained from the TSA at tsaUrl.
            signedData = validationTimeStamp.addSignedTimeStamp( signedData );
        }

        return signedData;
    }

    private boolean verifyCMSSignedData( CMSSignedData signedData, Certificate cerificate )
    {
        try
        {
            // Registering BouncyCastle here lets verification run even in the two-step flow, where
            // no signer builder has added the provider.
            if( Security.getProvider( "BC" ) == null )
            {
                Security.addProvider( new BouncyCastleProvider() );
            }
            Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
            X509CertificateHolder xCertHolder = new X509CertificateHolder( cerificate.getEncoded() );
            for( Iterator<?> iterator = signers.iterator(); iterator.hasNext(); )
            {
                SignerInformation signInfo = (SignerInformation)iterator.next();
                // Only a SignerInfo whose issuer and serial or key identifier matches the given
                // certificate is verified. If none matches, the result is false.
                if( signInfo.getSID().match( xCertHolder ) )
                {
                    if( signInfo.verify( new JcaSimpleSignerInfoVerifierBuilder().setProvider( "BC" ).build( xCertHolder ) ) )
                    {
                        return true;
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Any parsing or verification error counts as an invalid signature rather than
            // propagating.
            return false;
        }
        return false;
    }

    /**
     * Converts {x1, y1, x2, y2} with a bottom-left origin into {x, y, width, height} measured from
     * the top of the page box. For example, {50, 100, 250, 180} on an 842-point-high page gives
     * {50, 662, 200, 80}.
     */
    private float[] buildRectangle( float x1y1x2y2[], PDRectangle cropBox )
    {
        float width = x1y1x2y2[2] - x1y1x2y2[0];
        float height = x1y1x2y2[3] - x1y1x2y2[1];
        float x1 = x1y1x2y2[0];
        float y2 = cropBox.getHeight() - x1y1x2y2[3];

        return new float[]{ x1, y2, width, height };
    }
}
