package com.inet.xportal.web.docparser;

import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.fulltext.FulltextIndexService;
import com.inet.xportal.web.fulltext.data.CategoryMeta;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.inject.Named;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.ooxml.extractor.ExtractorFactory;

/**
 * Puts the text of an uploaded document into the full-text index.
 */
@Named
public class DocumentParserService {

    /**
     * Indexes the document's text with the category meta under docId in the named index.
     */
    public void index(String indexName, String docId, CategoryMeta meta, File doc) throws Exception {
        meta.setContent(text(doc));
        OverrideFactory.INSTANCE.service(FulltextIndexService.class, "fulltext-index-search").index(docId, indexName, meta);
    }

    /**
     * The text of a PDF (PDFBox), an Office document (POI) or a text file; "" for other types.
     */
    protected String text(File doc) throws Exception {
        String mime = MimeTypeUtil.getMimeTypeByFile(doc.getName());
        if (mime == null) {
            return "";
        }
        if (mime.equals("application/pdf")) {
            try (PDDocument pdf = PDDocument.load(doc)) {
                return new PDFTextStripper().getText(pdf);
            }
        }
        if (mime.startsWith("text/")) {
            return new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        }
        if (mime.contains("officedocument") || mime.contains("msword") || mime.contains("ms-excel")
                || mime.contains("ms-powerpoint")) {
            try (POITextExtractor extractor = ExtractorFactory.createExtractor(doc)) {
                return extractor.getText();
            }
        }
        return "";
    }
}
