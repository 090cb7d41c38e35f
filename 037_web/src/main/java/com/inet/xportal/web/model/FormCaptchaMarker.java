/*
 * Empty captcha marker model, registered as formcaptchamarker with a json-xstream result.
 */
package com.inet.xportal.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

@XPortalModel (name="formcaptchamarker",result="json-xstream")
public class FormCaptchaMarker implements CaptchaMarkerModel{
}
