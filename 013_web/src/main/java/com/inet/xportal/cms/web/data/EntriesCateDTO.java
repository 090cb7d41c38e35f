/*
 * Holds per-category entry counts. The category id, name and group are fixed at construction,
 * together with an initial total. The created, workflow and published counters start at zero and
 * are set separately. Nothing checks that they add up to the total.
 */
package com.inet.xportal.cms.web.data;

public class EntriesCateDTO {
	private final String cate;
	private final String cateId;
	private final String group;
	private int total = 0;
	private int created = 0;
	private int workflow = 0;
	private int published = 0;

	public EntriesCateDTO(String cateId, String cate,String group, int total) {
		this.cateId = cateId;
		this.cate = cate;
		this.group = group;
		this.total = total;
	}

	public String getCate() {
		return cate;
	}

	public String getCateId() {
		return cateId;
	}

	public String getGroup() {
		return group;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getWorkflow() {
		return workflow;
	}

	public void setWorkflow(int workflow) {
		this.workflow = workflow;
	}

	public int getPublished() {
		return published;
	}

	public void setPublished(int published) {
		this.published = published;
	}
	
}
