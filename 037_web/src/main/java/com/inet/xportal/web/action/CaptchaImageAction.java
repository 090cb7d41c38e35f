package com.inet.xportal.web.action;

import com.inet.xportal.captcha.impl.DefaultCaptcha;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.model.BaseStreamModel;
import com.inet.xportal.web.model.CaptchaImageModel;

import org.apache.struts2.ServletActionContext;

/**
 * This class produces a captcha image by the DefaultCaptcha class.
 * And also stores the expected text in session that can be used in other parts to
 * validate correct input.
 */
@XPortalPageRequest(uri = "system/captcha", model = "com.inet.xportal.web.model.CaptchaImageModel")
public final class CaptchaImageAction extends MagicImageAction {

	private static final long serialVersionUID = -9025541449979060588L;

	@Override
	public String execute() throws Exception {
		logger.debug("Captcha image creating..");
		// The configured captcha text is turned into the character array DefaultCaptcha receives,
		// along with the width, height and length from the request model.
		char[] cheked = ConfigureLoader.INSTANCE.ini().getCaptchaText()
				.toCharArray();
		CaptchaImageModel model = (CaptchaImageModel) getModel();
		DefaultCaptcha c = new DefaultCaptcha(model.getWidth(), model.getHeight(),
				model.getLength(), cheked);
		// The text goes into the session before the image is encoded, so a validator can read
		// ".captcha" while the image is still being sent.
		setText(c.getText());
		logger.debug("Captcha text has been generated.");
		responseImage(c.createImage(), model.getContentType());
		logger.debug("Captcha image has benn created.");
		return "success";
	}

	/**
	 * The image is made in execute, so there is nothing more to make up.
	 */
	@Override
	protected void makeupContent(BaseStreamModel response) {
	}

	/**
	 * update .captcha parameter in session by given text.
	 * 
	 * @param text
	 *            - the text that display in image.
	 */
	public void setText(String text) {
		// getSession(true) creates a session if none exists, so the text is always stored; each
		// new image overwrites the previous value.
		ServletActionContext.getRequest().getSession(true)
				.setAttribute(".captcha", text);
	}
}
