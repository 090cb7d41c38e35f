package com.inet.xportal.protocol.signature.pdf;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;

import org.apache.pdfbox.examples.signature.ValidationTimeStamp;

/**
 * Adds an RFC 3161 time stamp from the given TSA to the signer of a signature (PDFBox's
 * ValidationTimeStamp).
 */
public class PdfValidationTimeStamp extends ValidationTimeStamp {

    public PdfValidationTimeStamp(String tsaUrl) throws NoSuchAlgorithmException, MalformedURLException {
        super(tsaUrl);
    }
}
