/*
 * Turns scanned images posted as Base64 request parameters into pages of a PDF, then saves the
 * PDF. The map-based overload walks numbered pairs of data and MIME type parameters in order and
 * hands each pair to the string-based overload. That overload decodes the image to a temporary
 * file in the upload directory, appends one page sized to the image and draws the image on it,
 * then deletes the file. After the last pair, the whole document is written to the given file.
 */
package com.inet.xportal.document.utils;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScannerUtils {
    private static final Logger logger = LoggerFactory.getLogger(ScannerUtils.class);

    /**
     * Keys are the optional field name prefix, then "scanner_base" or "scanner_mimetype", then a
     * counter. With fieldName "doc" the first pair is "docscanner_base1" and
     * "docscanner_mimetype1". Any failure, including the final save, is logged and rethrown as
     * WebOSBOException.
     */
    public static void ScannerFileUpdate(File pdfFile, PDDocument document, AbstractBaseAction abstractBaseAction,
            String fieldName, Map<String, Object> parameter) {
        String baseFieldName = (StringUtils.hasLength(fieldName) ? fieldName : "") + "scanner_base";
        String mimeTypeFieldName =
                (StringUtils.hasLength(fieldName) ? fieldName : "") + "scanner_mimetype";
        logger.debug("Field scanner : {}", baseFieldName);
        int index = 1;
        try {
            for (String param : parameter.keySet())
                logger.debug("Param name: {}", param);
            logger.debug("Field: {}", baseFieldName + index);
            // Numbering starts at 1 and stops at the first index where either key is absent, so a
            // gap ends the loop and any later pairs are ignored. With no pairs at all, the
            // document is still saved unchanged.
            while (parameter.containsKey(baseFieldName + index) && parameter.containsKey(mimeTypeFieldName + index)) {
                String base64String = (String) parameter.get(baseFieldName + index);
                String mimeType = (String) parameter.get(mimeTypeFieldName + index);
                logger.debug("Scanner data length {} with mimetype : {}", base64String.length(), mimeType);
                ScannerFileUpdate(pdfFile, document, abstractBaseAction, base64String, mimeType);
                index++;

            }
            logger.debug("PDF is saving...");
            document.save(pdfFile);
            logger.debug("PDF is saved.");

        } catch (Throwable e) {
            logger.warn("Scanner content save fail.", e);
            throw new WebOSBOException("Scanner content save fail.", e);
        }
    }

    /**
     * Errors in this overload are logged and not rethrown, so the calling loop goes on to the next
     * image and later saves whatever pages were added.
     */
    public static void ScannerFileUpdate(File pdfFile, PDDocument document, AbstractBaseAction abstractBaseAction,
            String base64String, String mimeType) {

        String extension = MimeTypeUtil.getExtentionByMimeType(mimeType);
        // An unrecognised MIME type falls back to a .jpg name. createFromFileByContent chooses the
        // image format from the file's bytes, not from its name.
        if (!StringUtils.hasLength(extension))
            extension = "jpg";
        logger.debug("Mimetype :{} and extension : {}", mimeType, extension);
        // A unique token as the name keeps the images of concurrent requests apart in the shared
        // upload directory.
        File tmpFile = new File(abstractBaseAction.getUploadSaveDir(), StringUUID.uniqueToken() + "." + extension);
        try {
            logger.debug("Save image content in PDF file.");
            try (FileOutputStream output = new FileOutputStream(tmpFile)) {
                IOUtils.write(Base64.decode(base64String), output);
            }

            logger.debug("Create PDF Image object.");
            PDImageXObject ximage = PDImageXObject.createFromFileByContent(tmpFile, document);
            // The page size in PDF units equals the image's pixel width and height, so drawing at
            // (0,0) fills the page exactly. For example, a 2480x3508 scan gives a 2480x3508-unit
            // page.
            PDPage page = new PDPage(new PDRectangle(ximage.getWidth(), ximage.getHeight()));
            document.addPage(page);
            logger.debug("new content streamreate new content stream.");
            // APPEND mode with compression and a context reset adds this stream after any existing
            // page content. The stream has to be closed before the document is saved.
            PDPageContentStream contentStream =
                    new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true);
            logger.debug("Write image content to PDF object");
            contentStream.drawImage(ximage, 0, 0, ximage.getWidth(), ximage.getHeight());
            contentStream.close();

        } catch (Throwable e) {
            logger.warn("Content save fail.", e);
        } finally {
            // The temporary file is removed whether decoding and drawing succeeded or failed.
            if (tmpFile != null && tmpFile.exists())
                tmpFile.delete();
        }
    }

}
