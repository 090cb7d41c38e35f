package com.inet.xportal.protocol.signature.verify;

/**
 * Exception for certificate verification.
 */
public class CertificateVerificationException extends Exception
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable between builds while the
     * class's serializable shape stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create an {@link CertificateVerificationException} with specified error message and
     * throwable as cause.
     */
    public CertificateVerificationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Create an {@link CertificateVerificationException} with specified error message.
     */
    public CertificateVerificationException(String message) {
        super(message);    
    }

}
