/*
 * Records one hop of a document between a source organ and a target organ, each with id, name and
 * address, plus a creation time. Equality and hashing use only the creation time and the two organ
 * ids, so names and addresses are ignored when comparing.
 */
package com.inet.xportal.camel.data;

import java.util.Objects;

public class DocumentPath {

	private long createdDate;

	private String srcOrganId;

	private String srcOrganName;

	private String srcOrganAddress;

	private String targetOrganId;

	private String targetOrganName;

	private String targetOrganAddress;

	{
		// Stamped with the current epoch milliseconds when built, so two paths made separately for
		// the same organs usually differ in equals unless setCreatedDate gives them the same time.
		createdDate = System.currentTimeMillis();
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getSrcOrganId() {
		return srcOrganId;
	}

	public void setSrcOrganId(String srcOrganId) {
		this.srcOrganId = srcOrganId;
	}

	public String getSrcOrganName() {
		return srcOrganName;
	}

	public void setSrcOrganName(String srcOrganName) {
		this.srcOrganName = srcOrganName;
	}

	public String getSrcOrganAddress() {
		return srcOrganAddress;
	}

	public void setSrcOrganAddress(String srcOrganAddress) {
		this.srcOrganAddress = srcOrganAddress;
	}

	public String getTargetOrganId() {
		return targetOrganId;
	}

	public void setTargetOrganId(String targetOrganId) {
		this.targetOrganId = targetOrganId;
	}

	public String getTargetOrganName() {
		return targetOrganName;
	}

	public void setTargetOrganName(String targetOrganName) {
		this.targetOrganName = targetOrganName;
	}

	public String getTargetOrganAddress() {
		return targetOrganAddress;
	}

	public void setTargetOrganAddress(String targetOrganAddress) {
		this.targetOrganAddress = targetOrganAddress;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (createdDate ^ (createdDate >>> 32));
		result = prime * result + ((srcOrganId == null) ? 0 : srcOrganId.hashCode());
		result = prime * result + ((targetOrganId == null) ? 0 : targetOrganId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// A subclass instance passes this instanceof test and can compare equal.
		if (obj == null || !(obj instanceof DocumentPath)) {
			return false;
		}

		DocumentPath path = (DocumentPath) obj;

		// Objects.equals treats two null ids as equal, matching hashCode, which maps a null id to
		// 0.
		return (path.createdDate == this.createdDate && Objects.equals(path.srcOrganId, this.srcOrganId) && Objects
				.equals(path.targetOrganId, this.targetOrganId));
	}

}
