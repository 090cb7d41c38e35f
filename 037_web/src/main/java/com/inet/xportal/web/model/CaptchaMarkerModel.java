/*
 * Empty marker interface with no methods, implemented by FormCaptchaMarker.
 */
package com.inet.xportal.web.model;

public interface CaptchaMarkerModel {
}
