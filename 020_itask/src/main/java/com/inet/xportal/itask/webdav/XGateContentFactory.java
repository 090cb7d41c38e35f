package com.inet.xportal.itask.webdav;

import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.webdav.annotation.FactoryAnnotation;
import com.inet.xportal.webdav.factory.ContentBase;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

@Named("XGateContentFactory")
@FactoryAnnotation(name = "xgate")
public class XGateContentFactory extends ContentBase<FileDTO> {

    @Inject
    private TaskBinaryBO documentBO;

    /**
     * Check user security before access document object
     *
     * @param token User identity token.
     * @param guid Document object id.
     * @return true if security check is accepted.
     */
    @Override
    protected boolean securityCheck(final String token, final String guid) {
        return true;
    }

    /**
     * Load file DTO object profile.
     *
     * @param docId
     * @return
     */
    @Override
    protected FileDTO documentProfile(final String docId) {
        return documentBO.load(docId);
    }

    /**
     * Update content to DTO object.
     *
     * @param model Firm DTO object.
     * @param store Content file
     */
    @Override
    protected void documentUpdate(final FileDTO model, final File store) {
        documentBO.update(model, store);
    }

    /**
     * Load DTO content into file placeholder.
     *
     * @param model Firm DTO object.
     * @param store Load content and write into the file placeholder.
     */
    @Override
    protected void documentLoad(final FileDTO model, final File store) {
        documentBO.getLast(model, store);
    }
}
