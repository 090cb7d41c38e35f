/*
 * Immutable description of a file on disk: the file itself, the name to show, a mimetype and a
 * size in bytes. Each shorter constructor passes through the four-argument one, which fills in
 * missing values. An empty name falls back to the file's own name, an empty mimetype is looked up
 * from the name's extension, and a size of zero or less is replaced by the file's length.
 */
package com.inet.xportal.document.data;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;

import org.apache.shiro.util.StringUtils;

/**
 * Representation of a {@link File}.
 */
public class XFileDTO {

    private final File file;

    private final String filename;

    private final String mimetype;

    private final long size;

    public XFileDTO(File file) {
        // file must not be null, because file.getName() runs before any check.
        this(file, file.getName());
    }

    public XFileDTO(File file, String originalName) {
        // file.length() is read here, so the size comes from disk.
        this(file, originalName, file.length());
    }

    public XFileDTO(File file, String originalName, long size) {
        this(file, originalName, size, null);
    }

    public XFileDTO(File file, String originalName, long size, String mimetype) {
        this.file = file;
        if (!StringUtils.hasLength(originalName)) {
            this.filename = file.getName();
        } else {
            this.filename = originalName;
        }

        // The lookup uses the chosen filename, not the file on disk; if that name has no
        // extension, mimetype stays null.
        if (!StringUtils.hasLength(mimetype)) {
            // check extension by filename to define mimetype
            String extension = FileUtils.getExtension(filename);
            if (StringUtils.hasLength(extension)) {
                this.mimetype = MimeTypeUtil.getMimeTypeByExtention(extension);
            } else {
                this.mimetype = null;
            }
        } else {
            this.mimetype = mimetype;
        }

        // Zero counts as unknown, so an empty file given size 0 reads file.length() and gets 0
        // again.
        if (size > 0L) {
            this.size = size;
        } else {
            this.size = file.length();
        }
    }

    /**
     * @return filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @return mimetype
     */
    public String getMimetype() {
        return mimetype;
    }

    /**
     * @return size
     */
    public long getSize() {
        return size;
    }

    /**
     * @return file
     */
    public File getFile() {
        return file;
    }

}
