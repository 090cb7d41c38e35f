/*
 * One line of a user report: the account name, display name, department and a login figure.
 */
package com.inet.xportal.module.web.data;

/**
 * User line of an organization report.
 */
public class ReportUserDTO {

	private String username;
	private String fullname;
	private String department;
	/**
	 * A primitive int, so a line with no login value set reads as 0.
	 */
	private int login;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getLogin() {
		return login;
	}

	public void setLogin(int login) {
		this.login = login;
	}

}
