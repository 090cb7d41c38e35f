package com.inet.xportal.document.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.jpedal.PdfDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts one PDF page to a PNG per call to call() or firstPage(). After a successful open,
 * converted is 1, so pages 1 to pageCount are written in turn, and the decoder is disposed after
 * the last page.
 */
public class JPDFConverter implements Callable<String> {
    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(JPDFConverter.class);
    private PdfDecoder          decode_pdf    = null;

    /** Output file prefix; the page number and ".png" are appended */
    protected String            pattern;

    /** pdf pages */
    protected int               pageCount = 0;
    /** convert count */
    protected int               converted   = 0;

    public JPDFConverter( String filename, String pattern ) {
        this( filename, 98, pattern );
    }

    public JPDFConverter( String filename, int resolution, String pattern ) {
        try {
            UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        } catch( Exception e ) {
        }

        System.setProperty( "org.jpedal.jai", "true" );

        this.pattern = pattern;

        try {
            decode_pdf = new PdfDecoder( true );

            // Integer division: the default 98 gives a factor of 1, 144 gives 2, and anything
            // under 72 gives 0.
            decode_pdf.setExtractionMode( 262, resolution / 72 );

            decode_pdf.openPdfFile( filename );
            converted++;
            pageCount = decode_pdf.getPageCount();

            // A file with no pages is released at once, so pdfPage() returns 0 and later calls
            // return an empty string.
            if( pdfPage() <= 0 ) {
                dispose();
            }
            logger.debug( "File {} page:{}", filename, pageCount );
        } catch( Exception e ) {
            logger.debug( "Unknown {} error:{}", filename, e );
            dispose();
        }
    }

    protected boolean isExtractDenied() {
        return decode_pdf.isEncrypted() && !decode_pdf.isPasswordSupplied();
    }

    /**
     * Zeroing both counters makes pdfPage() return 0, so later calls never reach the decoder once
     * it is null.
     */
    protected final void dispose() {
        pageCount = 0;
        converted = 0;
        if( decode_pdf!=null ) {
            decode_pdf.clearScreen();
            decode_pdf.flushObjectValues( true );
            try {
                decode_pdf.closePdfFile();
            } catch( Exception _ex ) {
            }
            decode_pdf = null;
        }
    }

    public final String firstPage() {
        String _png = "";
        // Runs only while pages remain; converted() is the 1-based number of the next page to
        // write.
        if( pdfPage() > 0 && converted() <= pdfPage() ) {
            _png = convert( converted() );
            nextpage();
        }
        if( converted() > pdfPage() ) {
            dispose();
        }
        return _png;
    }

    protected final String convert( int pageNo ) {
        if( isExtractDenied() ) {
            dispose();
            return "";
        }

        logger.debug( "Save to {}", pattern + pageNo + ".png" );
        File _f = new File( pattern + pageNo + ".png" );

        return fileExtract( _f, pageNo );
    }

    public String fileExtract( File file, int pageNo ) {
        try {
            BufferedImage image = decode_pdf.getPageAsImage( pageNo );

            // Any existing non-empty file is removed before the new image is written.
            if( file.exists() && file.length() > 0 )
                file.delete();
            ImageIO.write( image, "png", file );
            return file.getAbsolutePath();
        } catch( IOException _e ) {
            logger.error( "Page convert error:{}", _e );
        } catch( Throwable _e ) {
            logger.error( "Unknown error:{}", _e );
        }
        // Failures are logged and turned into an empty string, never thrown.
        return "";
    }

    @Override
    public String call() throws Exception {
        String _png = "";
        if( pdfPage() > 0 && converted() <= pdfPage() ) {
            _png = convert( converted() );
            nextpage();
        }
        // Unlike firstPage(), this also disposes when the file has no pages.
        if( converted() > pdfPage() || pdfPage()==0 )
            dispose();

        return _png;
    }

    /**
     * pdf pages
     */
    public int pdfPage() {
        return pageCount;
    }

    /**
     * convert count
     */
    public int converted() {
        return converted;
    }

    /**
     * next page
     */
    protected void nextpage() {
        converted++;
    }
}
