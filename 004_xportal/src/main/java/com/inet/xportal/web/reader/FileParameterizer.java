package com.inet.xportal.web.reader;

import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.bigqueue.BizQueueAbstract;
import com.inet.xportal.web.bigqueue.QueueParameterizer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Queues the first uploaded file of the action for a file reader: the parameters are the path of
 * the file and the metadata passed to each row.
 */
public class FileParameterizer implements QueueParameterizer {

    private final FileUploadAction action;
    private final Object metadata;

    public FileParameterizer( FileUploadAction action, Object metadata ) {
        this.action = action;
        this.metadata = metadata;
    }

    /**
     * The upload is removed when the request ends and the reader deletes the file it has read, so
     * the reader is given a copy.
     */
    @Override
    public Object[] parameterizer( BizQueueAbstract biz ) {
        File upload = action.getFileUpload().get(0);
        try {
            File copy = File.createTempFile("fileimport", "-" + upload.getName());
            Files.copy(upload.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new Object[] { copy.getAbsolutePath(), metadata };
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
