package com.inet.xportal.openhtml.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.data.CloudStreamDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.inject.Named;

/**
 * <strong>Backend html to pdf service.</strong> </br>
 * This service renders an html template page to a PDF document.</br>
 * Example : </br>
 * <ul>
 * <li>( int ) <code>timeout</code> : ms unit .</li>
 * <li>( string ) <code>pdfID</code> : Report unique ID</li>
 * <li>( string ) <code>page</code> : Html template page name</li>
 * <li>( string ) <code>[other]</code> : Template model parameters</li>
 * </ul>
 *
 */
@Named(value = "backendhtml2pdf")
public class Html2PDFBackendService extends Html2PDFAbstraction {

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.openhtml.dataservice.Html2PDFAbstraction#service(byte[],
     * com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(final byte[] bs, AbstractBaseAction action, Map<String, Object> params)
            throws WebOSBOException {
        if (bs != null && bs.length > 0) {
            FileDownloadAction filed = (FileDownloadAction) action;
            filed.setFileName("");
            filed.setContentType(MimeTypeUtil.getMimeTypeByExtention("pdf"));
            filed.setContentDispostion("inline");
            filed.setInputStream(new ByteArrayInputStream(bs));
            return new ObjectWebDataservice("SUCCESS");
        }

        return new ObjectWebDataservice(new CloudStreamDTO());
    }
}
