/*
 * A contact DTO registered as model cloudfirmcontactmodel. It adds no members; it only implements
 * the CaptchaMarkerModel marker.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.nosql.web.data.ContactDTO;
import com.inet.xportal.web.annotation.XPortalModel;
import com.inet.xportal.web.model.CaptchaMarkerModel;

@XPortalModel(name = "cloudfirmcontactmodel", result = "json-xstream")
public class FirmContactModel extends ContactDTO implements CaptchaMarkerModel {
	

}
