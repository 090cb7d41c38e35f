/*
 * Collects case counts for three groups (expway, organ and onegate) and derives for each group a
 * total and the share of overdue cases as a whole percent. Callers set the raw counts through the
 * setters and then call calcExpway, calcOrgan or calcOnegate, which overwrite that group's total
 * and percent fields. Calling a calc method before any counts are set leaves both values at 0.
 */
package com.inet.xportal.framecore.data;

/**
 * DTO, 流程處理總量（行號）
 *
 */
public class RecordSummaryDTO {
	
	/** 案件（入件量） */
	private long expwayIn = 0;
	
	/** 案件（ 結案量） */
	private long expwayOut = 0;
	
	/** 案件（處理中） */
	private long expwayTotal = 0;
	
	/** 案件（逾期） */
	private long expwayOverdue = 0;
	
	/** 案件（% 比率） */
	private long expwayPercent = 0;
	
	/** 單位（入件量） */
	private long organIn = 0;
	
	/** 單位（結案量） */
	private long organOut = 0;
	
	/** 單位（處理中） */
	private long organTotal = 0;
	
	/** 單位（逾期） */
	private long organOverdue = 0;
	
	/** 單位（% 比率） */
	private long organPercent = 0;
	
	/** 一公路（待簽收案件） */
	private long onegateQueue = 0;
	
	/** 一公路（事證查詢中） */
	private long onegateProcess = 0;
	
	/** 一公路（補件退件的案件） */
	private long onegateAdditional = 0;
	
	/** 一公路（結案對象的案件） */
	private long onegateCompleted = 0;
	
	/** 一公路（指定代簽/指派他人案件） */
	private long onegateRefuse = 0;
	
	/** 一公路（已撤銷案件） */
	private long onegateRejected = 0;
	
	/** 一公路（一網通發行案件） */
	private long onegatePublished = 0;
	
	/** 一公路（全部） */
	private long onegateTotal = 0;
	
	/** 一公路（逾期） */
	private long onegateOverdue = 0;
	
	/** 一公路（急件） */
	private long onegateUrgent = 0;
	
	/** 一公路（% 比率） */
	private long onegatePercent = 0;

	public long getExpwayIn() {
		return expwayIn;
	}

	public void setExpwayIn(long expwayIn) {
		this.expwayIn = expwayIn;
	}

	public long getExpwayOut() {
		return expwayOut;
	}

	public void setExpwayOut(long expwayOut) {
		this.expwayOut = expwayOut;
	}

	public long getExpwayTotal() {
		return expwayTotal;
	}

	/**
	 * calcExpway overwrites this, so a value set here lasts only until that call.
	 */
	public void setExpwayTotal(long expwayTotal) {
		this.expwayTotal = expwayTotal;
	}

	public long getExpwayOverdue() {
		return expwayOverdue;
	}

	public void setExpwayOverdue(long expwayOverdue) {
		this.expwayOverdue = expwayOverdue;
	}

	public long getExpwayPercent() {
		return expwayPercent;
	}

	public void setExpwayPercent(long expwayPercent) {
		this.expwayPercent = expwayPercent;
	}

	public long getOrganIn() {
		return organIn;
	}

	public void setOrganIn(long organIn) {
		this.organIn = organIn;
	}

	public long getOrganOut() {
		return organOut;
	}

	public void setOrganOut(long organOut) {
		this.organOut = organOut;
	}

	public long getOrganTotal() {
		return organTotal;
	}

	/**
	 * calcOrgan overwrites this, so a value set here lasts only until that call.
	 */
	public void setOrganTotal(long organTotal) {
		this.organTotal = organTotal;
	}

	public long getOrganOverdue() {
		return organOverdue;
	}

	public void setOrganOverdue(long organOverdue) {
		this.organOverdue = organOverdue;
	}

	public long getOrganPercent() {
		return organPercent;
	}

	public void setOrganPercent(long organPercent) {
		this.organPercent = organPercent;
	}

	public long getOnegateQueue() {
		return onegateQueue;
	}

	public void setOnegateQueue(long onegateQueue) {
		this.onegateQueue = onegateQueue;
	}

	public long getOnegateProcess() {
		return onegateProcess;
	}

	public void setOnegateProcess(long onegateProcess) {
		this.onegateProcess = onegateProcess;
	}

	public long getOnegateAdditional() {
		return onegateAdditional;
	}

	public void setOnegateAdditional(long onegateAdditional) {
		this.onegateAdditional = onegateAdditional;
	}

	public long getOnegateCompleted() {
		return onegateCompleted;
	}

	public void setOnegateCompleted(long onegateCompleted) {
		this.onegateCompleted = onegateCompleted;
	}

	public long getOnegateRefuse() {
		return onegateRefuse;
	}

	public void setOnegateRefuse(long onegateRefuse) {
		this.onegateRefuse = onegateRefuse;
	}

	public long getOnegateRejected() {
		return onegateRejected;
	}

	public void setOnegateRejected(long onegateRejected) {
		this.onegateRejected = onegateRejected;
	}

	public long getOnegatePublished() {
		return onegatePublished;
	}

	public void setOnegatePublished(long onegatePublished) {
		this.onegatePublished = onegatePublished;
	}

	public long getOnegateTotal() {
		return onegateTotal;
	}

	/**
	 * calcOnegate overwrites this, so a value set here lasts only until that call.
	 */
	public void setOnegateTotal(long onegateTotal) {
		this.onegateTotal = onegateTotal;
	}

	public long getOnegateOverdue() {
		return onegateOverdue;
	}

	public void setOnegateOverdue(long onegateOverdue) {
		this.onegateOverdue = onegateOverdue;
	}

	public long getOnegateUrgent() {
		return onegateUrgent;
	}

	public void setOnegateUrgent(long onegateUrgent) {
		this.onegateUrgent = onegateUrgent;
	}

	public long getOnegatePercent() {
		return onegatePercent;
	}

	public void setOnegatePercent(long onegatePercent) {
		this.onegatePercent = onegatePercent;
	}
	
	/**
	 * Total is in plus out; percent is overdue times 100 divided by that total, using integer
	 * division so the result is truncated. Example: in 30, out 10, overdue 7 gives total 40 and
	 * percent 700 / 40 = 17.
	 */
	public void calcExpway(){
		setExpwayTotal(getExpwayIn() + getExpwayOut());
		// A zero total would divide by zero, so the percent is set to 0 instead.
		if(getExpwayTotal() == 0) {
			setExpwayPercent(0);
		} else {
			setExpwayPercent(getExpwayOverdue()*100/getExpwayTotal());
		}
	}
	
	/**
	 * Same rule as calcExpway on the organ counts: in 5, out 3, overdue 3 gives total 8 and
	 * percent 300 / 8 = 37.
	 */
	public void calcOrgan(){
		setOrganTotal(getOrganIn() + getOrganOut());
		if(getOrganTotal() == 0) {
			setOrganPercent(0);
		} else {
			setOrganPercent(getOrganOverdue()*100/getOrganTotal());
		}
	}
	
	public void calcOnegate(){
		// The total adds up seven status counts; onegateOverdue and onegateUrgent are left out of
		// the sum.
		setOnegateTotal(
			getOnegateAdditional()
			+ getOnegateCompleted()
			+ getOnegateProcess()
			+ getOnegatePublished()
			+ getOnegateQueue()
			+ getOnegateRefuse()
			+ getOnegateRejected()
		);
		// Guards the division below against a zero total, giving a percent of 0.
		if(getOnegateTotal() == 0) {
			setOnegatePercent(0);
		} else {
			// Example: queue 4, process 3, additional 2, completed 6, refuse 1, rejected 2,
			// published 2 give total 20, and overdue 3 gives 300 / 20 = 15.
			setOnegatePercent(getOnegateOverdue()*100/getOnegateTotal());
		}
	}

}
