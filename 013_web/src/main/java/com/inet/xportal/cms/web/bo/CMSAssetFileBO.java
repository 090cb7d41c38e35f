/*
 * Concrete CMS asset store bound to the CMSContext content bean, marked as a media file server. It
 * adds a view path that streams stored assets back to the client.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.CMSConstants;
import com.inet.xportal.cms.web.model.CMSBinaryModel;
import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.IStreamRead;

import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSAssetFileBO")
@FileserverAnnotation(media = true, optimize = 1152)
public class CMSAssetFileBO extends CMSAssetFileAbstraction
{   
    @Inject
    protected CMSAssetFileBO(@ContentContext(context = CMSConstants.DB_CONTEXT) MagicContentBF contentBF)
    {
        super(contentBF);
    }

    /**
     * A non-null mediaBuilder result is returned as is. Otherwise the asset is streamed through
     * action.service under its stored MIME type and file name, with getLast writing the content
     * into the output stream.
     */
    public Object viewImage(final CMSBinaryModel file, FileDownloadAction action)
    {
        Object result = mediaBuilder(file);
        if(result != null)
        {
            return result;
        }

        return action.service(true, file.getMimetype(), file.getFile(), new IStreamRead()
        {
            @Override
            public void read(OutputStream outputStream)
            {
                getLast(file, outputStream);
            }
        });
    }
}
