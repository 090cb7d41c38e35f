/*
 * Plain data holder that links a source id and dimension to a destination id and dimension. It
 * defines no equals or hashCode, so instances compare by identity.
 */
package com.inet.xportal.thesis.biolap.data;

public class OlapDepend {
	private String srcid;
	private String srcdim;
	private String desid;
	private String desdim;

	public String getSrcid() {
		return srcid;
	}

	public void setSrcid(String srcid) {
		this.srcid = srcid;
	}

	public String getSrcdim() {
		return srcdim;
	}

	public void setSrcdim(String srcdim) {
		this.srcdim = srcdim;
	}

	public String getDesid() {
		return desid;
	}

	public void setDesid(String desid) {
		this.desid = desid;
	}

	public String getDesdim() {
		return desdim;
	}

	public void setDesdim(String desdim) {
		this.desdim = desdim;
	}

}
