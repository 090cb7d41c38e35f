/*
 * Holds an employee's name parts, department, position, phone, birth date and sex as strings. It
 * fills them either from another EmployeeDTO or from a map row. copy skips empty source values and
 * dataBuilder writes only the keys present in the row, so repeated calls layer data onto the same
 * object.
 */
package com.inet.xportal.nosql.web.data;

import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class EmployeeDTO {
	private String fname;
	private String lname;
	private String mname;
	private String departerment;
	private String position;
	private String phone;
	private String dayofbirth;
	private String sex;

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getDeparterment() {
		return departerment;
	}

	public void setDeparterment(String departerment) {
		this.departerment = departerment;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDayofbirth() {
		return dayofbirth;
	}

	public void setDayofbirth(String dayofbirth) {
		this.dayofbirth = dayofbirth;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Overwrites a field only when the source value is non-null and non-empty, so a null dto or
	 * blank fields never clear existing data.
	 */
	public void copy(EmployeeDTO dto) {
		if (dto != null) {
			if (StringUtils.hasLength(dto.getDayofbirth())) {
				setDayofbirth(dto.getDayofbirth());
			}
			if (StringUtils.hasLength(dto.getDeparterment())) {
				setDeparterment(dto.getDeparterment());
			}
			if (StringUtils.hasLength(dto.getFname())) {
				setFname(dto.getFname());
			}
			if (StringUtils.hasLength(dto.getLname())) {
				setLname(dto.getLname());
			}
			if (StringUtils.hasLength(dto.getMname())) {
				setMname(dto.getMname());
			}
			if (StringUtils.hasLength(dto.getPhone())) {
				setPhone(dto.getPhone());
			}
			if (StringUtils.hasLength(dto.getPosition())) {
				setPosition(dto.getPosition());
			}
			if (StringUtils.hasLength(dto.getSex())) {
				setSex(dto.getSex());
			}
		}
	}

	/**
	 * A null or empty row returns false at once. Otherwise this is the prefix-less form of the
	 * two-argument method.
	 */
	public boolean dataBuilder(Map<String, Object> row) {
		if (!CollectionUtils.isEmpty(row)) {
			return dataBuilder(row, null);
		}
		return false;
	}

	/**
	 * Returns true when at least one key matched a known field name. With prefix "emp_", the key
	 * "emp_FName" becomes "FName" and sets fname. The key "emp_" becomes empty and is skipped, and
	 * "fname" without the prefix is ignored.
	 */
	public boolean dataBuilder(Map<String, Object> row, String prefix) {
		boolean builder = false;
		if (!CollectionUtils.isEmpty(row)) {
			for (String field : row.keySet()) {
				String f = field;
				if (StringUtils.hasLength(prefix)) {
					if (field.startsWith(prefix)) {
						f = field.substring(prefix.length());
					} else {
						f = null;
					}
				}
				// Names are compared ignoring case. If one row has both "fname" and "FNAME", each
				// writes fname and the one later in map iteration order wins. Each matched value
				// is cast to String, so a non-String value throws ClassCastException.
				if (StringUtils.hasLength(f)) {
					if ("fname".equalsIgnoreCase(f)) {
						setFname((String) row.get(field));
						builder = true;
					}
					if ("lname".equalsIgnoreCase(f)) {
						setLname((String) row.get(field));
						builder = true;
					}
					if ("mname".equalsIgnoreCase(f)) {
						setMname((String) row.get(field));
						builder = true;
						continue;
					}
					if ("departerment".equalsIgnoreCase(f)) {
						setDeparterment((String) row.get(field));
						builder = true;
						continue;
					}
					if ("position".equalsIgnoreCase(f)) {
						setPosition((String) row.get(field));
						builder = true;
						continue;
					}
					if ("phone".equalsIgnoreCase(f)) {
						setPhone((String) row.get(field));
						builder = true;
						continue;
					}
					if ("dayofbirth".equalsIgnoreCase(f)) {
						setDayofbirth((String) row.get(field));
						builder = true;
						continue;
					}
					if ("sex".equalsIgnoreCase(f)) {
						setSex((String) row.get(field));
						builder = true;
						continue;
					}
				}
			}
		}
		return builder;
	}
}
