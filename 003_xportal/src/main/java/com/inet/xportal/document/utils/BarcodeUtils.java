/*
 * Builds EAN-13 code strings with a computed check digit, checks existing codes, and renders
 * barcode images as JPEG. barcodeGenerator and ean13Barcode share the same weighting loop as
 * validateEan13Barcode, so any code produced here validates.
 */
package com.inet.xportal.document.utils;

import com.inet.base.util.DateUtils;
import com.inet.xportal.document.data.CodeBean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.impl.upcean.EAN13Bean;
import org.krysalis.barcode4j.impl.upcean.EAN8Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

public class BarcodeUtils {
    public static final String BARCODE_IMAGE_MIMETYPE = "image/jpeg";

    /**
     * The value returned whenever the input cannot become a valid code.
     */
    public static String       EAN13_NULL_VALUE       = "0000000000000";

    /**
     * Builds a 12-digit body from today's date (yyMMdd) plus the number as six digits, then adds
     * the check digit through ean13Barcode.
     */
    public static String barcodeGenerator( int pinkNumber ) {

        StringBuilder _code = new StringBuilder();

        _code.append( DateUtils.format( new Date(), "yyMMdd" ) );
        // Pads to six digits by keeping the last six characters: 42 gives "000042", and 1234567
        // gives "234567". A negative number keeps its '-', which ean13Barcode then rejects.
        _code.append( ("00000" + pinkNumber).substring( ("00000" + pinkNumber).length() - 6 ) );

        return BarcodeUtils.ean13Barcode( _code.toString() );
    }

    public static String ean13Barcode( String barcode ) {
        StringBuilder _builder = new StringBuilder( 13 );

        // Null, empty or over-12-character input returns the null value. Shorter input is
        // left-padded with zeros to 12: "123" becomes "000000000123".
        if( barcode==null || "".equals( barcode ) || barcode.length()>12 ) {
            return EAN13_NULL_VALUE;
        } else if( barcode.length()<12 ) {
            _builder.append( EAN13_NULL_VALUE.substring( 0, 12 - barcode.length() ) );
        }

        _builder.append( barcode );

        int _sum = 0;
        for( int a = 0; a<_builder.length(); a++ ) {
            char _ch = _builder.charAt( a );
            if( _ch<'0' || _ch>'9' ) {
                return EAN13_NULL_VALUE;
            }
            // Digits at even positions weigh 1 and digits at odd positions weigh 3. Any non-digit
            // aborts with the null value.
            _sum += (_ch - '0') * (((a & 1)==0) ? 1 : 3);
        }

        _sum = _sum % 10;
        // The check digit brings the sum up to a multiple of 10. For "000000000001", the 1 at odd
        // position 11 gives a sum of 3, so the check digit is 7 and the result is "0000000000017".
        _builder.append( _sum==0 ? 0 : (10 - _sum) );

        return _builder.toString();
    }

    public static boolean validateEan13Barcode( String barcode ) {
        if( barcode==null || "".equals( barcode ) || barcode.length()!=13 ) {
            return false;
        }

        int _sum = 0;
        for( int a = 0; a<12; a++ ) {
            char _ch = barcode.charAt( a );
            if( _ch<'0' || _ch>'9' ) {
                return false;
            }
            _sum += (_ch - '0') * (((a & 1)==0) ? 1 : 3);
        }

        _sum = _sum % 10;
        _sum = (_sum==0 ? 0 : (10 - _sum));

        // Recomputes the check digit from the first 12 characters and compares it with the 13th; a
        // non-digit there simply fails to match.
        return _sum==(barcode.charAt( 12 ) - '0');
    }

    /**
     * Renders into memory and returns the JPEG bytes.
     */
    public static byte[] barcodeImage( String code, CodeBean codeBean, int dpi ) throws IOException {
        ByteArrayOutputStream _out = new ByteArrayOutputStream();
        try {
            barcodeImage( code, dpi, _out, codeBean );
            return _out.toByteArray();
        } finally {
            IOUtils.closeQuietly( _out );
        }
    }

    public static void barcodeImage( String code, int dpi, OutputStream out, CodeBean codeBean ) throws IOException {
        AbstractBarcodeBean _barcode = null;
        // Every value other than EAN8, CODE39 or CODE128 falls back to EAN-13; a null codeBean
        // throws from the switch.
        switch( codeBean ) {
            case EAN8:
                _barcode = new EAN8Bean();
                break;
            case CODE39:
                _barcode = new Code39Bean();
                break;
            case CODE128:
                _barcode = new Code128Bean();
                break;
            default:
                _barcode = new EAN13Bean();
                break;
        }
        _barcode.doQuietZone(true);
        _barcode.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);

        BitmapCanvasProvider canvas = new BitmapCanvasProvider(out, BARCODE_IMAGE_MIMETYPE,
                150, BufferedImage.TYPE_BYTE_BINARY, false, dpi);
        _barcode.generateBarcode(canvas, code);
        // finish() must be called, or the bitmap is never encoded into out.
        canvas.finish();
    }
}
