/*
 * Converts a Word .docx file into a PDF. The file is loaded as an XWPFDocument and handed to the
 * XDocReport PdfConverter, which writes the PDF to target. When the password is non-empty, a
 * writer configuration encrypts the output. The two-argument form passes an empty password, so it
 * never encrypts.
 */
package com.inet.xportal.document.pdfconvert;

import com.inet.xportal.web.exception.WebOSBOException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;
import fr.opensagres.xdocreport.itext.extension.IPdfWriterConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.shiro.util.StringUtils;

@Named("Docx2PDFService")
public class Docx2PDFService implements ConvertService {
    public void convert( File file, File target, final String password ) throws WebOSBOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            PdfOptions _options = PdfOptions.getDefault();
            // Only a non-empty password installs the configuration; both null and "" skip it.
            if( StringUtils.hasLength( password ) ) {
                _options.setConfiguration( new IPdfWriterConfiguration() {

                    @Override
                    public void configure( PdfWriter pdfWriter ) {
                        try {
                            // The same password bytes serve as both the user and the owner
                            // password. A DocumentException here is dropped, so the conversion
                            // still goes on.
                            pdfWriter.setEncryption( password.getBytes(), password.getBytes(), 2052, 2 );
                        } catch( DocumentException _e ) {
                        }
                    }
                });
            }
            in = new FileInputStream( file );
            XWPFDocument _document = new XWPFDocument( in );

            // The target stream is opened only after the source has parsed, so an unreadable
            // source fails before target is created or truncated.
            out = new FileOutputStream( target );
            PdfConverter.getInstance().convert( _document, out, _options );

        } catch( Throwable _e ) {
            // Every Throwable, errors included, is wrapped, so callers handle a single exception
            // type.
            throw new WebOSBOException( "File convert fail!", _e );
        } finally {
            // Either stream may still be null if an earlier step failed; closeQuietly accepts null
            // and hides close errors.
            IOUtils.closeQuietly( in );
            IOUtils.closeQuietly( out );
        }
    }

    @Override
    public void convert( File file, File target ) throws WebOSBOException {
        this.convert( file, target, "" );
    }

}
