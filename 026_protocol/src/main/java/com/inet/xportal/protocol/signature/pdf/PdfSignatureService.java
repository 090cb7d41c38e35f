/*
 * Signs PDF documents with a detached PKCS#7 signature, saved as an incremental update, in one of
 * three ways: with a local private key, with a caller-supplied content signer, or in two phases
 * where a digest is handed out first and the external signature value is later written into the
 * reserved placeholder. Each signing path stores the loaded document in the doc field and builds
 * the signature dictionary through createDetachSignature, adding a visual appearance when a
 * generator is given. When PDFBox saves, it calls back with the signed byte ranges, which
 * buildCMSSignedData wraps in CMS. The doc, signatureOptions and signedDate fields are shared by
 * every call on an instance, and closeQuietly releases the first two after each call.
 */
package com.inet.xportal.protocol.signature.pdf;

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

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.util.Hex;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PdfSignatureService {
   /**
    * JCA signature algorithm name, used by JcaContentSignerBuilder and by each
    * PdfExternalContentSigner created here; the no-argument constructor sets it to
    * PdfSigUtils.SHA256_RSA.
    */
   private String signAlg;
   private PDDocument doc;
   /**
    * Once set, either by setSignedTime or by the first signature, this date is reused by every
    * later signature from this instance.
    */
   private Calendar signedDate;

   public PdfSignatureService() {
      this.signAlg = PdfSigUtils.SHA256_RSA;
   }

   public String getSignAlg() {
      return this.signAlg;
   }

   public PdfSignatureService(final String signAlg) {
      this.signAlg = signAlg;
   }

   /**
    * Only createVisibleSignature assigns this; closeQuietly closes it with the document.
    */
   private SignatureOptions signatureOptions;

   /**
    * Checks the DocMDP permission before building anything: level 1 forbids any change, so signing
    * stops here. When the helper reports 0 and the PDF version is at least 1.5, the new signature
    * is made a certifying one with level 2, which in the PDF standard still allows form filling
    * and signing.
    */
   private PDSignature createDetachSignature() throws IllegalStateException {
      int accessPermissions = PdfSigUtils.getMDPPermission(this.doc);
      if (accessPermissions == 1) {
         throw new IllegalStateException("No changes to the document are permitted due to DocMDP transform parameters dictionary");
      }
      PDSignature signature = new PDSignature();
      if (this.doc.getVersion() >= 1.5F && accessPermissions == 0) {
         PdfSigUtils.setMDPPermission(this.doc, signature, 2);
      }
      PDAcroForm acroForm = this.doc.getDocumentCatalog().getAcroForm();
      // An empty form's /NeedAppearances flag is removed. With fields present it is kept and only
      // a warning is printed.
      if (acroForm != null && acroForm.getNeedAppearances()) {
         if (acroForm.getFields().isEmpty()) {
            acroForm.getCOSObject().removeItem(COSName.NEED_APPEARANCES);
         } else {
            System.out.println("/NeedAppearances is set, signature may be ignored by Adobe Reader");
         }
      }
      signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
      signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
      // Keeps an existing date rather than taking the current time, so a timestamp fixed
      // beforehand is the one recorded.
      signedDate = signedDate != null ? signedDate : Calendar.getInstance();
      signature.setSignDate(signedDate);
      return signature;
   }

   public void signPDF(final InputStream input, final OutputStream output, final Certificate[] certificates, final PrivateKey privateKey, final String tsaUrl,
         PdfVisualSignatureGenerator generator)
         throws Exception {
      try {
         this.doc = PDDocument.load(input);
         SignatureInterface signatureInterface = new SignatureInterface() {
            @Override
            public byte[] sign(final InputStream content) throws IOException {
               try {
                  // Registers the BouncyCastle provider only if it is not yet installed, so
                  // repeated signing does not add it twice.
                  if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
                     Security.addProvider(new BouncyCastleProvider());
                  }
                  ContentSigner signer = new JcaContentSignerBuilder(signAlg).build(privateKey);
                  // The stream holds the document's signed byte ranges, and they are read fully
                  // into memory.
                  byte[] signedData = buildCMSSignedData(IOUtils.toByteArray(content), signer, certificates, tsaUrl).getEncoded();
                  return signedData;
               } catch (Exception ex) {
                  throw new IOException(ex);
               }
            }
         };

         if (generator != null) {
            createVisibleSignature(signatureInterface, generator);
         } else {
            doc.addSignature(createDetachSignature(), signatureInterface);
         }

         // The SignatureInterface above runs during this save. The document is then closed on
         // success, and the catch block also closes it before rethrowing.
         doc.saveIncremental(output);
         closeQuietly();
      } catch (Exception ex) {
         closeQuietly();
         throw ex;
      }
   }

   /**
    * Like signPDF, but the caller's signer produces the raw signature. The resulting CMS is
    * checked against the first certificate before it is embedded, so a wrong key makes the save
    * fail with an IOException.
    */
   public void signPDFExternal(final InputStream input, final OutputStream output, final Certificate[] certificates, final PdfExternalContentSigner signer,
         final String tsaUrl, PdfVisualSignatureGenerator generator)
         throws Exception {
      try {
         this.doc = PDDocument.load(input);
         SignatureInterface signatureInterface = new SignatureInterface() {
            @Override
            public byte[] sign(final InputStream content) throws IOException {
               try {
                  CMSSignedData cmsSignedData = buildCMSSignedData(IOUtils.toByteArray(content), signer, certificates, tsaUrl);
                  if (!verifyCMSSignedData(cmsSignedData, certificates[0])) {
                     throw new IOException("CMSSignedData is invalid");
                  }
                  return cmsSignedData.getEncoded();
               } catch (Exception ex) {
                  throw new IOException(ex);
               }
            }
         };

         if (generator != null) {
            createVisibleSignature(signatureInterface, generator);
         } else {
            doc.addSignature(createDetachSignature(), signatureInterface);
         }

         doc.saveIncremental(output);
         closeQuietly();
      } catch (Exception ex) {
         closeQuietly();
         throw ex;
      }
   }

   public byte[] computeDigestExternalSigning(InputStream contentStream, OutputStream output, Certificate[] certificates, PdfVisualSignatureGenerator generator)
         throws Exception {
      PDDocument doc = PDDocument.load(contentStream);
      return computeDigestExternalSigning(doc, output, certificates, generator);
   }

   /**
    * First phase of deferred signing. It saves the document with an empty /Contents placeholder
    * and returns the digest the external party must sign. The generator must not be null, because
    * createVisibleSignature calls it unconditionally. The caller's document is closed before
    * returning.
    */
   public byte[] computeDigestExternalSigning(PDDocument doc, OutputStream output, Certificate[] certificates, PdfVisualSignatureGenerator generator)
         throws Exception {
      try {
         this.doc = doc;
         createVisibleSignature(null, generator);
         // Writes everything except the signature value. getContent then returns the byte ranges
         // that the signature covers.
         ExternalSigningSupport support = this.doc.saveIncrementalForExternalSigning(output);

         // Placeholder signer: only used to capture the digest that must be signed externally
         PdfExternalContentSigner signer = new PdfExternalContentSigner(signAlg) {
            @Override
            public byte[] getSignature() {
               return new byte[0];
            }
         };

         // The TSA URL is null here, so no timestamp is requested over an empty signature.
         buildCMSSignedData(IOUtils.toByteArray(support.getContent()), signer, certificates, null);
         // An empty value completes the incremental save and leaves the reserved /Contents area
         // for insertSignatureValue.
         support.setSignature(new byte[0]);
         closeQuietly();
         return signer.computeDigest();
      } catch (Exception ex) {
         closeQuietly();
         throw ex;
      }
   }

   /**
    * Second phase of deferred signing. It finds the last signature dictionary in the saved file,
    * rebuilds the CMS over the same byte ranges using the Base64-decoded external value, and
    * overwrites the placeholder in place.
    */
   public void insertSignatureValue(final File file, final String encodeSignatureValue, final String tsaUrl, final Certificate[] certificates) throws Exception {
      PDDocument doc = PDDocument.load(file);
      PDSignature signature = doc.getLastSignatureDictionary();
      if (signature == null) {
         IOUtils.closeQuietly(doc);
         throw new Exception("Could not found empty signature to update");
      }
      IOUtils.closeQuietly(doc);
      byte[] signatureValue = Base64.getDecoder().decode(encodeSignatureValue);
      byte[] cmsSignedData;
      try (final FileInputStream fis = new FileInputStream(file)) {
         cmsSignedData = createExternalCMSSignedData(signature.getSignedContent(fis), signatureValue, certificates, tsaUrl);
      }
      // Worked example: a byte range of [0, 1000, 1500, 200] puts '<' at offset 1000 and '>' at
      // 1499. Writing therefore starts at 1001, with room for 1500 - 1001 - 1 = 498 hex
      // characters.
      int[] byteRange = signature.getByteRange();
      // skip the '<' that opens the reserved /Contents hex string
      int position = byteRange[1] + 1;
      // Each CMS byte becomes two hex characters, so in that example at most 249 bytes fit. A
      // shorter value leaves the rest of the existing padding untouched.
      byte[] hexSignature = Hex.getBytes(cmsSignedData);
      if (hexSignature.length > byteRange[2] - position - 1) {
         throw new IOException("Signature value too large for the reserved placeholder");
      }
      try (final RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
         raf.seek(position);
         raf.write(hexSignature);
      }
   }

   /**
    * The signature dictionary is created, and the DocMDP permission checked, before the generator
    * fills signatureOptions with the appearance. The SignatureInterface may be null in the
    * external-digest flow.
    */
   private void createVisibleSignature(SignatureInterface si, PdfVisualSignatureGenerator generator) throws Exception {
      signatureOptions = new SignatureOptions();

      PDSignature signature = createDetachSignature();
      generator.generate(doc, signatureOptions);
      doc.addSignature(signature, si, signatureOptions);
   }

   /**
    * Wraps a ready-made signature value in a signer so that the CMS generator embeds it instead of
    * computing one. Verification against the first certificate then rejects a value that does not
    * match the signed attributes.
    */
   private byte[] createExternalCMSSignedData(byte[] content, final byte[] signatureValue, final Certificate[] certificates, final String tsaUrl)
         throws Exception {
      PdfExternalContentSigner signer = new PdfExternalContentSigner(signAlg) {
         @Override
         public byte[] getSignature() {
            return signatureValue;
         }
      };

      CMSSignedData signedData = buildCMSSignedData(content, signer, certificates, tsaUrl);
      if (verifyCMSSignedData(signedData, certificates[0])) {
         return signedData.getEncoded();
      } else {
         throw new Exception("Signature value invalid");
      }
   }

   /**
    * The first certificate identifies the signer, and the whole array is embedded as the chain.
    * Passing false to generate makes the CMS detached, so the PDF bytes are not copied into it. A
    * signature timestamp is added only when the TSA URL is non-empty.
    */
   private CMSSignedData buildCMSSignedData(byte[] content, ContentSigner signer, Certificate[] certificates, String tsaUrl) throws Exception {
      CMSSignedDataGenerator signedDataGenerator = new CMSSignedDataGenerator();
      X509Certificate cert = (X509Certificate) certificates[0];

      SignerInfoGenerator signerInfoGenerator = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
            .setSignedAttributeGenerator(new PdfExternalSignedAttributeTableGenerator()).build(signer, cert);
      signedDataGenerator.addSignerInfoGenerator(signerInfoGenerator);
      signedDataGenerator.addCertificates(new JcaCertStore(Arrays.asList(certificates)));
      CMSTypedData msg = new CMSProcessableByteArray(content);

      CMSSignedData signedData = signedDataGenerator.generate(msg, false);
      if (tsaUrl != null && tsaUrl.length() > 0) {
         PdfValidationTimeStamp pdfValidationTimeStamp = new PdfValidationTimeStamp(tsaUrl);
         signedData = pdfValidationTimeStamp.addSignedTimeStamp(signedData);
      }
      return signedData;
   }

   /**
    * The timestamp is in epoch milliseconds and applies to every later signature from this
    * instance.
    */
   public void setSignedTime(final long timestamp) {
      if (signedDate == null) {
         signedDate = Calendar.getInstance();
      }
      signedDate.setTimeInMillis(timestamp);
   }

   /**
    * Returns true only if some SignerInfo both matches the certificate's issuer and serial and
    * verifies with its public key. Any exception, such as a malformed certificate, yields false.
    */
   private boolean verifyCMSSignedData(final CMSSignedData signedData, final Certificate certificate) {
      try {
         if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
         }
         SignerInformationStore signerstore = signedData.getSignerInfos();
         Collection<SignerInformation> signerlist = signerstore.getSigners();
         X509CertificateHolder holder = new X509CertificateHolder(certificate.getEncoded());

         for (SignerInformation info : signerlist) {
            if (info.getSID().match(holder)) {
               if (info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(holder))) {
                  return true;
               }
            }
         }
      } catch (Exception ex) {
      }
      return false;
   }

   private void closeQuietly() {
      if (doc != null) {
         IOUtils.closeQuietly(doc);
      }

      if (signatureOptions != null) {
         IOUtils.closeQuietly(signatureOptions);
      }
   }
}
