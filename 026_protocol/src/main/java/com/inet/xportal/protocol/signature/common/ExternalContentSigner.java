package com.inet.xportal.protocol.signature.common;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * A ContentSigner that only collects the data to be signed; the signature value itself is supplied by subclasses.
 */
public abstract class ExternalContentSigner implements ContentSigner {

    /**
     * Collects whatever the CMS generator writes, which is the DER-encoded signed attributes
     * rather than the PDF bytes. It is never reset, so one instance serves a single SignerInfo
     * build.
     */
    private ByteArrayOutputStream stream = new ByteArrayOutputStream();

    private String                signAlg;

    /**
     * constructor with sign alg
     *
     * @param signAlg the sign alg
     */
    public ExternalContentSigner( String signAlg )
    {
        this.signAlg = signAlg;
    }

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
     * Computes the digest of all data written to the output stream
     *
     * @return the digest
     * @throws NoSuchAlgorithmException if the hash algorithm is not available
     */
    public byte[] computeDigest() throws NoSuchAlgorithmException
    {
        // Hashes exactly the collected bytes with the hash named by the signAlg prefix, e.g.
        // "SHA256withRSA" gives "SHA-256".
        return MessageDigest.getInstance( SigUtils.getHashAlgorithm( signAlg ) ).digest( stream.toByteArray() );
    }

    public byte[] getAuthenticatedAttributes()
    {
        return stream.toByteArray();
    }

    @Override
    public OutputStream getOutputStream()
    {
        return stream;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier()
    {
        return new DefaultSignatureAlgorithmIdentifierFinder().find( signAlg );
    }
}
