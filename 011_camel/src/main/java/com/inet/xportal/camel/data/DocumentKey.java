/*
 * Identifies a document by owner organ id, sign number and document date, with equals and hashCode
 * built on exactly those three fields so keys behave consistently in hash-based sets and maps.
 */
package com.inet.xportal.camel.data;

public class DocumentKey {

	private String ownerOrganId;

	private String signNumber;

	private long docDate;

	public String getOwnerOrganId() {
		return ownerOrganId;
	}

	public void setOwnerOrganId(String ownerOrganId) {
		this.ownerOrganId = ownerOrganId;
	}

	public String getSignNumber() {
		return signNumber;
	}

	public void setSignNumber(String signNumber) {
		this.signNumber = signNumber;
	}

	public long getDocDate() {
		return docDate;
	}

	public void setDocDate(long docDate) {
		this.docDate = docDate;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit date into an int by XOR of its high and low halves; for docDate 1 this
		// gives 1, and result becomes 31 * 1 + 1 = 32.
		result = prime * result + (int) (docDate ^ (docDate >>> 32));
		result = prime * result + ((ownerOrganId == null) ? 0 : ownerOrganId.hashCode());
		result = prime * result + ((signNumber == null) ? 0 : signNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The instanceof test lets a subclass instance compare equal; below, a null field equals
		// only a null field, matching hashCode's 0 for null.
		if (!(obj instanceof DocumentKey)) {
			return false;
		}
		DocumentKey other = (DocumentKey) obj;
		if (docDate != other.docDate) {
			return false;
		}
		if (ownerOrganId == null) {
			if (other.ownerOrganId != null) {
				return false;
			}
		} else if (!ownerOrganId.equals(other.ownerOrganId)) {
			return false;
		}
		if (signNumber == null) {
			if (other.signNumber != null) {
				return false;
			}
		} else if (!signNumber.equals(other.signNumber)) {
			return false;
		}
		return true;
	}

}
