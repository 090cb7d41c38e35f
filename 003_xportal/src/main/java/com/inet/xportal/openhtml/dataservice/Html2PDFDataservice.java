/*
 * Public "cloud/html2pdf" endpoint, limited to the $community role, that streams the PDF produced
 * by Html2PDFAbstraction back inline to the caller. It adds only the conversion of the finished
 * bytes into a FileDownloadAction response.
 */
package com.inet.xportal.openhtml.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.CloudStreamDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.inject.Named;

/**
 * <strong>Html2PDF data service.</strong> </br>
 *
 */
@Named(value = "cloudhtml2pdf")
@XPortalDataService(roles = { "$community" }, description = "Document service")
@XPortalPageRequest(uri = "cloud/html2pdf", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class Html2PDFDataservice extends Html2PDFAbstraction {

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.openhtml.dataservice.Html2PDFAbstraction#service(byte[],
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(final byte[] bs, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        // The cast relies on the annotation routing this request through FileDownloadAction.
        if (bs != null && bs.length > 0) {
            FileDownloadAction filed = (FileDownloadAction) action;
            // An empty file name with an "inline" disposition asks the browser to display the PDF
            // rather than save it as a named file.
            filed.setFileName("");
            filed.setContentType(MimeTypeUtil.getMimeTypeByExtention("pdf"));
            filed.setContentDispostion("inline");
            filed.setInputStream(new ByteArrayInputStream(bs));
            return new ObjectWebDataservice("SUCCESS");
        }

        // Null or empty bytes yield an empty CloudStreamDTO instead of a stream.
        return new ObjectWebDataservice(new CloudStreamDTO());
    }
}
