/*
 * Builds and checks 13-digit EAN barcode strings and renders one as a JPEG image through
 * Barcode4j. barcodeGenerator forms 12 digits from today's date and a number and passes them to
 * ean13Barcode, which pads them, appends the check digit, or returns EAN13_NULL_VALUE.
 * validateEan13Barcode repeats the same weighted sum to test a finished code.
 */
package com.inet.xportal.expressway.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.upcean.EAN13Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

/**
 * Barcode generator utility class for expresway fast appointment method. It uses Barcode4j library to render
 * specified content string to barcode image data.
 */
public class BarcodeUtils {

    public static String EAN13_NULL_VALUE = "0000000000000";

    /**
     * Mime type of the barcode image data.
     */
    public static final String BARCODE_IMAGE_MIMETYPE = "image/jpeg";

    public static String barcodeGenerator(int day) {
        String seq = "00000" + day;
        // Keeps the last six characters of the padded number, so 42 gives 000042 and, together
        // with yyMMdd, exactly 12 digits. A negative number leaves a minus sign, which
        // ean13Barcode rejects. The fully qualified name selects the base library's DateUtils
        // rather than this package's class.
        return ean13Barcode(com.inet.base.util.DateUtils.format(new Date(), "yyMMdd") + seq.substring(seq.length() - 6));
    }

    public static String ean13Barcode(String value) {
        StringBuilder result = new StringBuilder(13);
        if (value == null || "".equals(value) || value.length() > 12) {
            return EAN13_NULL_VALUE;
        } else if (value.length() < 12) {
            // Add leading zeroes until 12 digits is reached
            result.append(EAN13_NULL_VALUE.substring(0, 12 - value.length()));
        }
        result.append(value);
        // Calculate checksum
        int checksum = 0;
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            if (c >= '0' && c <= '9') {
                // Digits at even indexes weigh 1 and at odd indexes 3. For 12345, padded to
                // 000000012345, the sum is 3+2+9+4+15 = 33, so the check digit is 7 and the result
                // is 0000000123457.
                checksum += (c - '0') * ((i % 2 == 0) ? 1 : 3);
            } else {
                return EAN13_NULL_VALUE;
            }
        }
        checksum %= 10;
        result.append((checksum == 0) ? 0 : (10 - checksum));
        return result.toString();
    }

    public static boolean validateEan13Barcode(String value) {
        if (value == null || "".equals(value) || value.length() != 13) {
            return false;
        }
        int checksum = 0;

        for (int i = 0; i < 12; i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                checksum += (c - '0') * ((i % 2 == 0) ? 1 : 3);
            } else {
                return false;
            }
        }
        checksum %= 10;
        // Compares the same weighted sum over the first twelve digits with the thirteenth
        // character; a non-digit there never matches.
        return (((checksum == 0) ? 0 : (10 - checksum)) == value.charAt(12) - '0');
    }

    public static byte[] barcodeImage(String content, int orientation) throws IOException {
        // Create the barcode bean
        EAN13Bean bean = new EAN13Bean();

        bean.doQuietZone(true);
        bean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);

        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        // Renders at 150 dpi in one-bit black and white with no antialiasing and the caller's
        // orientation. The mime literal is the same as BARCODE_IMAGE_MIMETYPE.
        BitmapCanvasProvider canvas = new BitmapCanvasProvider(outStream, "image/jpeg", 150, BufferedImage.TYPE_BYTE_BINARY, false, orientation);
        try {
            bean.generateBarcode(canvas, content);
            canvas.finish();
            return outStream.toByteArray();
        } finally {
            outStream.close();
        }
    }
}
