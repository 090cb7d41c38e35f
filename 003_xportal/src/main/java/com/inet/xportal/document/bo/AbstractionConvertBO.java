package com.inet.xportal.document.bo;

import com.inet.xportal.document.model.ObjectDocument;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;

public abstract class AbstractionConvertBO<T extends ObjectDocument> extends AbstractBaseFileBO<T> {

    protected AbstractionConvertBO(MagicContentBF bf, String path)
    {
        super(bf, path);
    }

    /**
     * Returns null and leaves the file untouched when no record has this id; otherwise the stored
     * binary is written into the given file.
     */
    public T loadFile(String id, File file) throws WebOSBOException
    {
        T obj = load(id);
        if (obj != null)
        {
            loadFSFile(obj.getGridfsUUID(), file);
        }
        return obj;
    }
}
