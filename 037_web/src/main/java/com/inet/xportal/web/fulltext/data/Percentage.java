package com.inet.xportal.web.fulltext.data;

/**
 * A percentage, written as "NN%" (e.g. "75%").
 */
public class Percentage {

	private final double value;

	public Percentage(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Reads the form format() writes; the trailing '%' may be left out.
	 */
	public static Percentage parse(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		if (s.endsWith("%")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		return new Percentage(Double.parseDouble(s));
	}

	public String format() {
		return (value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value)) + "%";
	}

	@Override
	public String toString() {
		return format();
	}
}
