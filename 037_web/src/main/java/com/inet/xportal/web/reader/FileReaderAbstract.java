package com.inet.xportal.web.reader;

import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.bigqueue.BizQueueAbstract;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the uploaded-file readers (CSV, Excel, JSON). Queued on the big queue, a reader's
 * execute reads the file of the given path and hands each row to next, with the manager object
 * (e.g. the metadata of the import) it was queued with.
 *
 * @param <T> a row as the reader gives it
 * @param <M> the manager passed along with each row
 */
public abstract class FileReaderAbstract<T, M> extends BizQueueAbstract {

    protected static final Logger logger = LoggerFactory.getLogger(FileReaderAbstract.class);

    /**
     * The execute params for an uploaded file: its path and the manager.
     */
    protected Object[] paramBuiler(final M manager, final FileUploadAction uploadAction, final String path,
            final String file) {
        return new Object[] { path, manager };
    }

    /**
     * One row of the file, with the header names (tags) of the file.
     */
    public abstract void next(List<String> tags, M manager, T row);
}
