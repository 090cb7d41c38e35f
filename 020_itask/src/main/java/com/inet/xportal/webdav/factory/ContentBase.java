package com.inet.xportal.webdav.factory;

import java.io.File;

/**
 * A source of documents edited over WebDAV: a document is read into a file and written back from
 * one, each time after the user's token passed the security check for the document.
 */
public abstract class ContentBase<T> {

    protected abstract boolean securityCheck(String token, String guid);

    protected abstract T documentProfile(String docId);

    protected abstract void documentUpdate(T model, File store);

    protected abstract void documentLoad(T model, File store);

    /**
     * Writes the document's content into the file and returns its profile; null when the check
     * fails or the document is not found.
     */
    public T read(String token, String guid, File store) {
        if (!securityCheck(token, guid)) {
            return null;
        }
        T model = documentProfile(guid);
        if (model != null) {
            documentLoad(model, store);
        }
        return model;
    }

    /**
     * Stores the file as the document's new content and returns its profile; null when the check
     * fails or the document is not found.
     */
    public T write(String token, String guid, File store) {
        if (!securityCheck(token, guid)) {
            return null;
        }
        T model = documentProfile(guid);
        if (model != null) {
            documentUpdate(model, store);
        }
        return model;
    }
}
