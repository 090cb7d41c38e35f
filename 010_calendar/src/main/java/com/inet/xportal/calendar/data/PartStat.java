/*
 * Participation states, each carrying an integer code: 0 to 6 for the listed states, negative for
 * NONE and OTHERS.
 */
package com.inet.xportal.calendar.data;

public enum PartStat {
	
	NEEDS_ACTION(0),
	ACCEPTED(1),
	DECLINED(2),
	TENTATIVE(3),
	DELEGATED(4),
	COMPLETED(5),
	IN_PROCESS(6),
	NONE(-2),
	OTHERS(-1);

	private final int partstat;
	/**
	 * @return the partstat
	 */
	public int getPartstat() {
		return this.partstat;
	}
	
	private PartStat(int partstat) {
		this.partstat = partstat;
	}
}
