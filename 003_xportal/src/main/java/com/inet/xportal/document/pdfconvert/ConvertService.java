/*
 * The contract for converting the source file into an output written at target, with every failure
 * reported as WebOSBOException.
 */
package com.inet.xportal.document.pdfconvert;

import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;

public interface ConvertService {
    public void convert( File file, File target ) throws WebOSBOException;
}
