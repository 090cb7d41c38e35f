/*
 * Holds one account's profile as a mutable bean whose fields are mostly read and replaced
 * directly. getFullname returns a stored name when one is set and otherwise calls the static
 * joiner on fname, mname and lname. The name is worked out on every call, never cached, so
 * changing a part name later changes the result whenever no full name is stored. copy moves every
 * field from another instance onto this one, keeping the stored-name-or-derived rule intact.
 */
package com.inet.xportal.common.profile;

import java.io.Serializable;

/**
 * The profile of an account as the user-profile backends give it out: names, contact, address and
 * locale. The full name is the stored one, or else the names joined.
 */
public class BaseAccountDTO implements Serializable {
	/**
	 * Kept at 1; Java serialization compares this value when reading a stored form back.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String fname;
	private String mname;
	private String lname;
	private String email;
	private String phone;
	private String title;
	private String sex;
	/**
	 * Defaults to 0 until set and is stored as a long with no range check.
	 */
	private long birthday;
	private String address;
	private String city;
	private String state;
	private String country;
	private String postalCode;
	private String code;
	private String language;
	private String timezone;
	private String organization;
	private String forward;
	/**
	 * May be null or empty; getFullname then falls back to joining fname, mname and lname, so this
	 * field holds only an explicit override.
	 */
	private String fullname;

	/**
	 * The non-empty parts joined by a space, in the order given (e.g. "Nguyen", "Van", "An" gives
	 * "Nguyen Van An").
	 */
	public static String getFullname(String first, String middle, String last) {
		StringBuilder name = new StringBuilder();
		for (String part : new String[] { first, middle, last }) {
			// Null and blank parts are skipped and each kept part is trimmed, so (null, " ", " An
			// ") gives "An" with no extra spaces.
			if (part != null && part.trim().length() > 0) {
				// A space goes in only before the second and later kept parts, so the result never
				// starts or ends with one; if every part is empty the result is an empty string.
				if (name.length() > 0) {
					name.append(' ');
				}
				name.append(part.trim());
			}
		}
		return name.toString();
	}

	public String getFullname() {
		// Only null and the empty string fall through; a stored name made of spaces is returned as
		// it is, not replaced by the joined parts.
		if (fullname != null && fullname.length() > 0) {
			return fullname;
		}
		return getFullname(fname, mname, lname);
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * Takes over every profile field of the other account.
	 */
	public void copy(BaseAccountDTO other) {
		setUsername(other.getUsername());
		setFname(other.getFname());
		setMname(other.getMname());
		setLname(other.getLname());
		setEmail(other.getEmail());
		setPhone(other.getPhone());
		setTitle(other.getTitle());
		setSex(other.getSex());
		setBirthday(other.getBirthday());
		setAddress(other.getAddress());
		setCity(other.getCity());
		setState(other.getState());
		setCountry(other.getCountry());
		setPostalCode(other.getPostalCode());
		setCode(other.getCode());
		setLanguage(other.getLanguage());
		setTimezone(other.getTimezone());
		setOrganization(other.getOrganization());
		setForward(other.getForward());
		// Reads the other's field directly rather than calling getFullname, so a derived name is
		// not frozen in: if other has no stored full name, this one keeps deriving from its own
		// copied parts.
		setFullname(other.fullname);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getForward() {
		return forward;
	}

	public void setForward(String forward) {
		this.forward = forward;
	}
}
