/*
 * Encodes text as a QR code with ZXing, using error correction level L. The overloads form a
 * chain: QRCodeMatrix builds the bit matrix, and the stream writer turns it into an image in the
 * requested format. Callers can target a file named by its path, a byte array (always PNG) or any
 * open stream. The encoding hints live in one static map that is filled once at class load and
 * only read afterwards.
 */
package com.inet.xportal.document.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.inet.base.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class QRCodeUtils {
    public static final String QRCODE_FORMAT = "png";
    private static final Map<EncodeHintType, ErrorCorrectionLevel> hintMap;
    
    static {
        hintMap = new HashMap<>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION,ErrorCorrectionLevel.L);
    }
    
    /**
     * The image format comes from the file name's extension, and the stream is closed even when
     * encoding fails.
     */
    public static void QRCodeFile(String content,String fileName, int height, int width) throws IOException {
        File fileOut = new File(fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOut);
            QRCodeByte(content, height, width, FileUtils.getExtension(fileName), out);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
    
    /**
     * Always produces PNG, whatever the caller needs it for.
     */
    public static byte[] QRCodeByte(String content, int height, int width) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();;
        try {
            QRCodeByte(content, height, width,QRCODE_FORMAT,byteOut);
            return byteOut.toByteArray();
        } finally {
            IOUtils.closeQuietly(byteOut);
        }
    }
    
    public static void QRCodeByte(String content, int height, int width,String format,OutputStream out) throws IOException {
        BitMatrix bitMatrix = QRCodeMatrix(content, height, width);
        QRCodeByte(bitMatrix, format, out);
    }
    
    public static void QRCodeByte(BitMatrix bitMatrix,String format,OutputStream out) throws IOException {
        // The format name must be one that an installed image writer supports, or writing fails
        // with an IOException.
        MatrixToImageWriter.writeToStream(bitMatrix, format, out);
    }
    
    /**
     * Width comes before height in the encode call. WriterException is wrapped in IOException, so
     * every overload reports failures the same way.
     */
    public static BitMatrix QRCodeMatrix(String content, int height, int width) throws IOException {
        try {
            return new MultiFormatWriter().encode(content,
                    BarcodeFormat.QR_CODE, width, height, hintMap);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }
}
