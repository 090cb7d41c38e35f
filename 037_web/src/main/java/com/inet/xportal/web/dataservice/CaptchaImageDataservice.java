/*
 * Generates a captcha image and streams it straight into the HTTP response for the system/captcha
 * request. The characters come from the ini configuration, and the size and length come from
 * CaptchaImageModel. The image bytes are written to the servlet output stream before the response
 * headers are set through the FileDownloadAction. The generated text is then handed to the action,
 * and a FileStreamSignal is returned in place of data.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.captcha.impl.DefaultCaptcha;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.CaptchaImageModel;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.util.Map;

import javax.imageio.ImageIO;
import javax.inject.Named;
import javax.servlet.ServletOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * The captcha image generator.
 */
@Named("systemcaptcha") //contract-name
@XPortalDataService(description = "Captcha service")
@XPortalPageRequest(uri = "system/captcha", inherit = true, action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream")
public class CaptchaImageDataservice extends AbstractBinaryDataservice {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        CaptchaImageModel model = new CaptchaImageModel();
        // The configured captcha text supplies the alphabet the random captcha is drawn from.
        char[] cs = ConfigureLoader.INSTANCE.ini().getCaptchaText().toCharArray();
        DefaultCaptcha captcha = new DefaultCaptcha(model.getWidth(), model.getHeight(), model.getLength(), cs);
        // The cast requires this service to run under FileDownloadAction, which the page-request
        // annotation declares.
        FileDownloadAction fa = (FileDownloadAction) action;
        ServletOutputStream sos = null;
        try {
            sos = action.getHttpServletResponse().getOutputStream();
            ImageIO.write(captcha.createImage(), MimeTypeUtil.getExtension(model.getFileName(), model.getContentType()), sos);
            responseHeader(fa, model.getContentType(), model.getFileName());
            // The image is already on the servlet output stream, so the download action gets no
            // input stream of its own to copy.
            fa.setInputStream(null);
            // The text is only stored after the image was written successfully, so a failed render
            // leaves no new captcha value behind.
            action.captchaUpdate(captcha.getText());
        } catch (Throwable th) {
            logger.error("Captcha fail", th);
            action.getViolation().add(new ViolationDTO("CAPTCHA", "CAPTCHA", 1, "CAPTCHA_FAIL"));
            throw new WebOSBOException("Bad request!");
        } finally {
            // The output stream is closed on success and on failure, and closeQuietly suppresses
            // errors from the close itself.
            IOUtils.closeQuietly(sos);
        }
        // The FileStreamSignal tells the stream result that the body has already been written.
        return new ObjectWebDataservice(new FileStreamSignal());
    }
}
