/*
 * Registration form: a BaseUserModel that also carries the CaptchaMarkerModel marker.
 */
package com.inet.xportal.nosql.web.data;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.web.model.CaptchaMarkerModel;

public class UserRegisterForm extends BaseUserModel implements
		CaptchaMarkerModel {

}
