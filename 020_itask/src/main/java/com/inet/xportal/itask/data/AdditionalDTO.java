package com.inet.xportal.itask.data;

/**
 * Holds a request's requestor, fullname, request code, subject and two millisecond timestamps.
 * Identity comes from requestCode alone, through equals.
 */
public class AdditionalDTO {

	private String requestor;
	private String fullname;
	/**
	 * Defaults to the creation time of this object in epoch milliseconds, so a DTO built without
	 * setRequestTime still carries a plausible time.
	 */
	private long requestTime = System.currentTimeMillis();
	/**
	 * Zero until setCompletedTime is called.
	 */
	private long completedTime = 0;
	private String requestCode;
	private String subject;

	public AdditionalDTO() {
	}

	/**
	 * @return the requestor
	 */
	public String getRequestor() {
		return requestor;
	}

	/**
	 * @param requestor
	 *            the requestor to set
	 */
	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	/**
	 * @return the fullname
	 */
	public String getFullname() {
		return fullname;
	}

	/**
	 * @param fullname
	 *            the fullname to set
	 */
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	/**
	 * @return the requestCode
	 */
	public String getRequestCode() {
		return requestCode;
	}

	/**
	 * @param requestCode
	 *            the requestCode to set
	 */
	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * @return the requestTime
	 */
	public long getRequestTime() {
		return requestTime;
	}

	/**
	 * @param requestTime
	 *            the requestTime to set
	 */
	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	/**
	 * @return the completedTime
	 */
	public long getCompletedTime() {
		return completedTime;
	}

	/**
	 * @param completedTime
	 *            the completedTime to set
	 */
	public void setCompletedTime(long completedTime) {
		this.completedTime = completedTime;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Two DTOs are equal when their requestCode strings match; every other field is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof AdditionalDTO) {
			return requestCode == null ? ((AdditionalDTO) obj).requestCode == null : requestCode.equals(((AdditionalDTO) obj).requestCode);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return requestCode == null ? 0 : requestCode.hashCode();
	}

}
