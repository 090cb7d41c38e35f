package com.inet.xportal.module.web.model;

import com.inet.xportal.xdb.data.GISLocation;
import com.inet.xportal.xdb.data.GISMultiPolygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Location record for an organization: categories, scores, a point and an area.
 */
public class Geography {
	
	private String						uuid;
	private String						organId;
	private String						company;
	
	/**
	 * Starts empty; setCategories keeps the caller's list and may set null.
	 */
	private List<String>				categories 		= new ArrayList<String>();
	/**
	 * Both numeric values start at 0.
	 */
	private float						score			= 0;
	private float						interested		= 0;
	/**
	 * geoloc and geometry stay null until set, so readers must handle null.
	 */
	private GISLocation					geoloc;
	private GISMultiPolygon				geometry;
	
	public Geography() {
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the organId
	 */
	public String getOrganId() {
		return organId;
	}

	/**
	 * @param organId the organId to set
	 */
	public void setOrganId(String organId) {
		this.organId = organId;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @return the score
	 */
	public float getScore() {
		return score;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(float score) {
		this.score = score;
	}

	/**
	 * @return the interested
	 */
	public float getInterested() {
		return interested;
	}

	/**
	 * @param interested the interested to set
	 */
	public void setInterested(float interested) {
		this.interested = interested;
	}

	/**
	 * @return the categories
	 */
	public List<String> getCategories() {
		return categories;
	}

	/**
	 * @param categories the categories to set
	 */
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	/**
	 * @return the geoloc
	 */
	public GISLocation getGeoloc() {
		return geoloc;
	}

	/**
	 * @param geoloc the geoloc to set
	 */
	public void setGeoloc(GISLocation geoloc) {
		this.geoloc = geoloc;
	}

	/**
	 * @return the geometry
	 */
	public GISMultiPolygon getGeometry() {
		return geometry;
	}

	/**
	 * @param geometry the geometry to set
	 */
	public void setGeometry(GISMultiPolygon geometry) {
		this.geometry = geometry;
	}
}
