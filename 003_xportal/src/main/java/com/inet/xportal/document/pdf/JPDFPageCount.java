/*
 * Counts the pages of a PDF file once, in the constructor, and keeps the number for getPageCount.
 * Any failure while opening or reading the file leaves the count at 0.
 */
package com.inet.xportal.document.pdf;

import javax.swing.UIManager;

import org.jpedal.PdfDecoder;

public class JPDFPageCount {
    private int pageCount;

    public JPDFPageCount( String filename ) {
        try {
            // The cross-platform look and feel is set before the decoder is built, and a failure
            // to set it is ignored, so it never stops the count.
            UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        } catch( Exception _e ) {
        }

        PdfDecoder _pdf = new PdfDecoder( true );

        try {
            _pdf.openPdfFile( filename );
            pageCount = _pdf.getPageCount();
        } catch( Throwable _e ) {
            pageCount = 0;
        } finally {
            // Runs in finally, so the decoder is closed and released whether or not reading
            // succeeded.
            dispose( _pdf );
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    private void dispose( PdfDecoder _pdf ) {
        if( _pdf!=null ) {
            try {
                _pdf.closePdfFile();
                _pdf.dispose();
            } catch( Throwable _e ) {
            }
        }
    }
}
