/*
 * Pairs a ProdTaskUIMap, fixed at construction, with an assigned flag and with count and overdue
 * totals for one task-tree entry; the flag starts false and both totals start at 0 until callers
 * set them.
 */
package com.inet.xportal.framecore.data;

import com.inet.xportal.framecore.model.ProdTaskUIMap;

/**
 * 工作資訊
 *
 */
public class TaskTreeDTO {
	
	private boolean assigned = false;		// 被指派
	private int count = 0;		// 數量
	private int overdue = 0;		// 逾期
	private final ProdTaskUIMap uimap;
	
	public TaskTreeDTO(ProdTaskUIMap uimap){
		this.uimap = uimap;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getOverdue() {
		return overdue;
	}

	/**
	 * Stored as given; nothing checks that overdue stays at or below count.
	 */
	public void setOverdue(int overdue) {
		this.overdue = overdue;
	}

	public ProdTaskUIMap getUimap() {
		return uimap;
	}

}
