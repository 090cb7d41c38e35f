/*
 * Mutable dashboard data that collects post, queue, workflow, published and page counts, all
 * starting at zero. It also holds a per-category entry list and a popular-item list. Both lists
 * start empty, so callers can add to them without a setter. The setters replace the lists by
 * reference.
 */
package com.inet.xportal.cms.web.data;

import java.util.ArrayList;
import java.util.List;

public class DashboardDTO {
		
	private int numPosts=0;
	private int numQueue=0;
	private int numWorkflow=0;
	private int numPublished=0;
	private int numPages=0;
	
	/**
	 * Holds one EntriesCateDTO for each category, with the per-status counts for that category.
	 */
	private List<EntriesCateDTO> numEntriesCate = new ArrayList<>();
	/**
	 * Holds MostViewDTO items, which sort by view count in descending order.
	 */
	private List<MostViewDTO> popular = new ArrayList<>(); 
	
	public int getNumPosts() {
		return numPosts;
	}
	public void setNumPosts(int numPosts) {
		this.numPosts = numPosts;
	}
	public int getNumQueue() {
		return numQueue;
	}
	public void setNumQueue(int numQueue) {
		this.numQueue = numQueue;
	}
	public int getNumWorkflow() {
		return numWorkflow;
	}
	public void setNumWorkflow(int numWorkflow) {
		this.numWorkflow = numWorkflow;
	}
	public int getNumPublished() {
		return numPublished;
	}
	public void setNumPublished(int numPublished) {
		this.numPublished = numPublished;
	}
	
	public int getNumPages() {
		return numPages;
	}
	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}
	public List<EntriesCateDTO> getNumEntriesCate() {
		return numEntriesCate;
	}
	public void setNumEntriesCate(List<EntriesCateDTO> numEntriesCate) {
		this.numEntriesCate = numEntriesCate;
	}
	public List<MostViewDTO> getPopular() {
		return popular;
	}
	public void setPopular(List<MostViewDTO> popular) {
		this.popular = popular;
	}
	
	

}
