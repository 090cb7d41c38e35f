/*
 * Saves images that a DOCX-to-XHTML conversion extracts into the file BO, under a folder chosen at
 * construction, and deletes stored records created five or more minutes earlier. Each extract call
 * purges, then adds one record with name, folder, creation time, MIME type and size.
 */
package com.inet.xportal.document.converter;

import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import fr.opensagres.poi.xwpf.converter.core.IImageExtractor;
import org.apache.shiro.util.StringUtils;

/**
 * Image extractor to DB
 *
 */
public class POIFileImageExtractor implements IImageExtractor {

    /**
     * Receives the purge query, the removals and the new records.
     */
    private final AbstractBaseFileBO<FileDTO> fileBO;

    private final String                      folder;

    public POIFileImageExtractor(AbstractBaseFileBO<FileDTO> fileBO, String folder) {
        this.fileBO = fileBO;
        this.folder = folder;
    }

    /**
     * Null or empty content still triggers the purge, then returns without adding a record.
     */
    public void extract(String fileName, byte[] content) throws IOException {

        // Remove old file
        Calendar calendar = Calendar.getInstance();
        // Moving the calendar back by 5 minutes gives the cutoff; at 14:30 it is 14:25.
        calendar.add(Calendar.MINUTE, -5);
        // The cutoff is compared in epoch milliseconds, the same unit that setCreated stores
        // below.
        Query query = new QueryImpl().field("created").lessThanOrEq(calendar.getTime().getTime());
        SearchDTO result = fileBO.query((QueryImpl) query);
        if (result != null && result.getTotal() > 0) {
            for (FileDTO file : (List<FileDTO>) result.getItems()) {
                fileBO.remove(file);
            }
        }
        if (content == null || content.length == 0) {
            return;
        }

        // New document
        FileDTO file = new FileDTO();
        file.setFile(fileName);
        file.setFolder(folder);
        file.setCreated(new Date().getTime());
        String mime = MimeTypeUtil.getMimeTypeByFile(fileName);
        // The file-name lookup is tried first; byte sniffing is used only when it yields nothing.
        if (!StringUtils.hasLength(mime)) {
            mime = MimeTypeUtil.getMimeTypeByContent(content);
        }
        file.setMimetype(mime);
        file.setSize(content.length);

        fileBO.add(content, file);
    }

}
