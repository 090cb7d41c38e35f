/*
 * Copies the displayable fields of a CMS item and attaches a view count, so that popular items can
 * be sorted.
 */
package com.inet.xportal.cms.web.data;

import com.inet.xportal.cms.web.model.CMSItemModel;

public class MostViewDTO extends CMSItemModel implements Comparable<MostViewDTO> {
	private final int count;

	public MostViewDTO(CMSItemModel item, int count) {
		this.setUuid(item.getUuid());
		this.setAudio(item.getAudio());
		this.setBrief(item.getBrief());
		this.setCategories(item.getCategories());
		this.setGroup(item.getGroup());
		this.setImage(item.getImage());
		this.setLanguage(item.getLanguage());
		this.setPublished(item.getPublished());
		this.setSite(item.getSite());
		this.setSubject(item.getSubject());
		this.setPageUrl(item.getPageUrl());
		this.setVtype(item.getVtype());
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	@Override
	public int compareTo(MostViewDTO other) {
		// The comparison is reversed, which gives a descending sort by count: counts 3 and 7 sort
		// as 7, then 3.
		return Integer.valueOf(other.count).compareTo(this.count);
	}

}
