/*
 * Holds per-quarter summaries keyed by an Integer. The map is created empty and has no setter, so
 * callers fill it through getQuarters().
 */
package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holder for summary of quarters of issued records
 * 
 */
@XStreamAlias("quarter")
public class QuarterReportDTO implements Serializable {
	// - Constants

	private static final long serialVersionUID = 2813866909605296315L;

	// - Fields

	private final HashMap<Integer, SummaryQuarterDTO> quarters = new HashMap<Integer, SummaryQuarterDTO>();

	// - Properties

	public HashMap<Integer, SummaryQuarterDTO> getQuarters() {
		// Returns the live map rather than a copy, so adding entries here changes this object.
		return quarters;
	}

}
