/*
 * Plain mutable bean for a signature profile: three String references, a certificate profile as a
 * JSON object and two corner points of a rectangle. Fields are stored as given. The four ints
 * default to 0, and nothing checks that the points are ordered or in range.
 */
package com.inet.xportal.nosql.web.data;

import net.sf.json.JSONObject;

/**
 * Signature profile of a firm or user: issuer, verification, picture and the signature box.
 */
public class SignatureDTO {

	private String signIssued;
	private String signVerify;
	private String signPictureID;
	/**
	 * Kept by reference, so changes made through the getter alter this bean.
	 */
	private JSONObject certProfile;
	private int x1;
	private int y1;
	private int x2;
	private int y2;

	public String getSignIssued() {
		return signIssued;
	}

	public void setSignIssued(String signIssued) {
		this.signIssued = signIssued;
	}

	public String getSignVerify() {
		return signVerify;
	}

	public void setSignVerify(String signVerify) {
		this.signVerify = signVerify;
	}

	public String getSignPictureID() {
		return signPictureID;
	}

	public void setSignPictureID(String signPictureID) {
		this.signPictureID = signPictureID;
	}

	public JSONObject getCertProfile() {
		return certProfile;
	}

	public void setCertProfile(JSONObject certProfile) {
		this.certProfile = certProfile;
	}

	public int getX1() {
		return x1;
	}

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public int getY1() {
		return y1;
	}

	public void setY1(int y1) {
		this.y1 = y1;
	}

	public int getX2() {
		return x2;
	}

	public void setX2(int x2) {
		this.x2 = x2;
	}

	public int getY2() {
		return y2;
	}

	public void setY2(int y2) {
		this.y2 = y2;
	}

}
