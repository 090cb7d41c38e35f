/*
 * Plain data holder for an OLAP source's id, name and datasource. Its equals and hashCode depend
 * on olapID alone.
 */
package com.inet.xportal.thesis.biolap.data;

public class OlapSource {
	private String olapID;
	private String olapName;
	private String olapDatasource;

	public String getOlapID() {
		return olapID;
	}

	public void setOlapID(String olapID) {
		this.olapID = olapID;
	}

	public String getOlapName() {
		return olapName;
	}

	public void setOlapName(String olapName) {
		this.olapName = olapName;
	}

	public String getOlapDatasource() {
		return olapDatasource;
	}

	public void setOlapDatasource(String olapDatasource) {
		this.olapDatasource = olapDatasource;
	}

	/**
	 * Name and datasource are ignored. Two sources with the same olapID, or both with a null
	 * olapID, are equal, which matches hashCode returning 0 for a null id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		OlapSource other = (OlapSource) obj;
		if (olapID == null) {
			if (other.olapID != null)
				return false;
		} else if (!olapID.equals(other.olapID))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return (olapID == null) ? 0 : olapID.hashCode();
	}
}
