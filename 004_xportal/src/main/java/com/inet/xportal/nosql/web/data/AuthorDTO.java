/*
 * Extends AddressDTO with an author name, a birthday kept as a string rather than a date, and a
 * picture string, all plain mutable fields.
 */
package com.inet.xportal.nosql.web.data;

public class AuthorDTO extends AddressDTO {

	private String author;
	private String birthDay;
	private String picture;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
