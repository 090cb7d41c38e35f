/*
 * Acts as a BouncyCastle content signer that only gathers the bytes written to its output stream,
 * exposing them and their digest so the signature can be made elsewhere, while getSignature is
 * left to subclasses. The one algorithm name drives both the reported identifier and the hash
 * used.
 */
package com.inet.xportal.protocol.signature.pdf;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public abstract class PdfExternalContentSigner implements ContentSigner {

  /**
   * Grows with every write and is never reset, so the digest and attributes cover all bytes
   * written since construction.
   */
  private ByteArrayOutputStream stream = new ByteArrayOutputStream();

  private String signAlg;

  private final AlgorithmIdentifier sigAlgId;

  public PdfExternalContentSigner(String signAlg) {
    this.signAlg = signAlg;
    // Resolved once, so every getAlgorithmIdentifier call returns this same identifier.
    sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find(signAlg);
  }

  public String getSignAlg() {
    return signAlg;
  }

  // hashes the collected signed attributes with the digest part of the signature algorithm
  public byte[] computeDigest() throws NoSuchAlgorithmException {
      return MessageDigest.getInstance(PdfSigUtils.getHashAlg(signAlg)).digest(stream.toByteArray());
  }

  public byte[] getSignedAttributes() {
    return stream.toByteArray();
  }

  public OutputStream getOutputStream() {
    return stream;
  }

  public AlgorithmIdentifier getAlgorithmIdentifier() {
      return sigAlgId;
  }

}
