package com.inet.xportal.web.model;

import com.inet.xportal.web.action.AbstractBaseAction;

import java.util.Map;

/**
 * Subclasses supply only the skip decision; everything else comes from FormCaptchaMarker.
 */
public abstract class FormCaptchaVisible extends FormCaptchaMarker{
	/**
	 * Decides whether the captcha check can be skipped for the given action and parameters.
	 */
	public abstract boolean ignoreCapcha(AbstractBaseAction abstractBaseAction, Map<String, Object> parameter);
}
