/*
 * Holds per-firm report counts keyed by uuid and industry. Most counts are set directly through
 * setters, while send and percent have no setters and are derived only by calc().
 */
package com.inet.xportal.framecore.data;

/**
 * 行號資訊介面 Model
 * 
 *
 */
public class ReportSummaryDTO{

    /**
     * 行號資訊 InetCode ID
     */
    private String uuid;
    
    /**
     * 產業別
     */
    private String industry;

	// 白鐵量
    private long camel = 0;
    
    // i-TS庭送收件量
    private long expway = 0;
    
    // i-TS線上送件量
    private long xgate = 0;
    
    // 庭送退件量
    private long inventory = 0;
    
    // 單位接件量
    private long receiver = 0;
    
    // 達標件數
    private long completed = 0;
    
    // 結案數小計(登入前+期限內+期限後)
    private long send = 0;
    
    // 登入前結案數(分處理時效段)
    private long beforeTime = 0;
    
    // 期限內結案數(分處理時效段)
    private long inTime = 0;
    
    // 期限後結案數(分處理時效段)
    private long afterTime = 0;
    
    // 登入前+期限內 達標率
    private long percent = 0;
    
	// 庭送延長
    private long inTerm = 0;
    
    private long outTerm = 0;
    
    // 無效： 庭送逾期退件、一公路補件逾期數、接件通知未通知(未達標數合計)
    private long invalid = 0;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public long getCamel() {
		return camel;
	}

	public void setCamel(long camel) {
		this.camel = camel;
	}

	public long getExpway() {
		return expway;
	}

	public void setExpway(long expway) {
		this.expway = expway;
	}

	public long getXgate() {
		return xgate;
	}

	public void setXgate(long xgate) {
		this.xgate = xgate;
	}

	public long getInventory() {
		return inventory;
	}

	public void setInventory(long inventory) {
		this.inventory = inventory;
	}

	public long getReceiver() {
		return receiver;
	}

	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}

	public long getCompleted() {
		return completed;
	}

	public void setCompleted(long completed) {
		this.completed = completed;
	}

	/**
	 * Returns 0 until calc() has run, since nothing else sets send.
	 */
	public long getSend() {
		return send;
	}

	public long getBeforeTime() {
		return beforeTime;
	}

	public void setBeforeTime(long beforeTime) {
		this.beforeTime = beforeTime;
	}

	public long getInTime() {
		return inTime;
	}

	public void setInTime(long inTime) {
		this.inTime = inTime;
	}

	public long getAfterTime() {
		return afterTime;
	}

	public void setAfterTime(long afterTime) {
		this.afterTime = afterTime;
	}

	/**
	 * Only calc() sets this value.
	 */
	public long getPercent() {
		return percent;
	}

	public long getInTerm() {
		return inTerm;
	}

	public void setInTerm(long inTerm) {
		this.inTerm = inTerm;
	}

	public long getOutTerm() {
		return outTerm;
	}

	public void setOutTerm(long outTerm) {
		this.outTerm = outTerm;
	}

	public long getInvalid() {
		return invalid;
	}

	public void setInvalid(long invalid) {
		this.invalid = invalid;
	}
    
	/**
	 * send is the sum of the three closing buckets; percent is (beforeTime + inTime) times 100
	 * over (send + completed), truncated by integer division. Example: beforeTime 10, inTime 20,
	 * afterTime 5, completed 15 gives send 35 and percent 3000 / 50 = 60.
	 */
	public void calc(){
		send = beforeTime + inTime + afterTime;
		// When send plus completed is 0 the division is skipped and percent keeps its earlier
		// value, which is 0 unless calc ran before with other counts.
		if(send+completed>0){
			percent = (beforeTime+inTime)*100/(send+completed);
		}
	}
}
