/*
 * Plain bean that holds the attribute values of a distinguished name, one String field per short
 * attribute key, each with a getter and a setter. Any field that is not set stays null.
 */
package com.inet.xportal.document.data;

public class RDNItem {
	/**
	 * Each field name matches the suffix of its accessors, for example CN with getCN and setCN.
	 * SignatureItem keeps two of these beans, one for the subject and one for the issuer.
	 */
	private String CN;
	private String DC;
	private String O;
	private String OU;
	private String C;
	private String D;
	private String E;
	private String L;
	private String SN;
	private String ST;
	private String T;

	public String getCN() {
		return CN;
	}

	public void setCN(final String cn) {
		CN = cn;
	}

	public String getDC() {
		return DC;
	}

	public void setDC(final String dc) {
		DC = dc;
	}

	public String getO() {
		return O;
	}

	public void setO(final String o) {
		O = o;
	}

	public String getOU() {
		return OU;
	}

	public void setOU(final String ou) {
		OU = ou;
	}

	public String getC() {
		return C;
	}

	public void setC(final String c) {
		C = c;
	}

	public String getD() {
		return D;
	}

	public void setD(final String d) {
		D = d;
	}

	public String getE() {
		return E;
	}

	public void setE(final String e) {
		E = e;
	}

	public String getL() {
		return L;
	}

	public void setL(final String l) {
		L = l;
	}

	public String getSN() {
		return SN;
	}

	public void setSN(final String sn) {
		SN = sn;
	}

	public String getST() {
		return ST;
	}

	public void setST(final String st) {
		ST = st;
	}

	public String getT() {
		return T;
	}

	public void setT(final String t) {
		T = t;
	}
}
