/*
 * Extends an application summary with its market site and a star-rating histogram. copyProp fills
 * this object from another summary through BeanUtils, and summary then tallies the ratings from
 * getPoints into sumRate. Both return this, so they can be chained.
 */
package com.inet.xportal.cms.web.data;

import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.sphere.data.ServiceDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.shiro.util.CollectionUtils;

public class AppSummaryDTO extends ApplicationSummary {
	
	private List<RatingDTO> sumRate = new ArrayList<>();

	private ServiceDTO marketSite=new ServiceDTO();
	
	
	public ServiceDTO getMarketSite() {
		return marketSite;
	}

	public void setMarketSite(ServiceDTO marketSite) {
		this.marketSite = marketSite;
	}

	public List<RatingDTO> getSumRate() {
		return sumRate;
	}

	public void setSumRate(List<RatingDTO> sumRate) {
		this.sumRate = sumRate;
	}
	
	public AppSummaryDTO copyProp(ApplicationSummary bean){
		try {
			// Any failure during copying is swallowed, and this is returned holding whatever
			// properties were copied before the failure.
			BeanUtils.copyProperties(this, bean);
			return this;
		} catch (Throwable e) {}
		return this;
	}
	
	/**
	 * Appends six entries to sumRate: "AStar" with the total, then "1Star" through "5Star".
	 * Ratings other than 1 to 5 are not counted anywhere, including the total. For example,
	 * ratings 5, 5 and 3 give AStar 3, 3Star 1 and 5Star 2, with the rest 0. An empty or null
	 * points list leaves sumRate unchanged. Calling summary twice appends a second set of six
	 * entries.
	 */
	public AppSummaryDTO summary(){
		if(!CollectionUtils.isEmpty(getPoints())){
			float count0=0;
			float count1=0;
			float count2=0;
			float count3=0;
			float count4=0;
			for (RatingDTO rate : getPoints()) {
				count0+=rate.getRating()==1?1:0;
				count1+=rate.getRating()==2?1:0;
				count2+=rate.getRating()==3?1:0;
				count3+=rate.getRating()==4?1:0;
				count4+=rate.getRating()==5?1:0;
			}
			float all = (count0+count1+count2+count3+count4);
			
			RatingDTO arate0=new RatingDTO();
			arate0.setName("AStar");
			arate0.setRating(all);
			sumRate.add(arate0);
			
			RatingDTO rate0=new RatingDTO();
			rate0.setName("1Star");
			rate0.setRating(count0);
			sumRate.add(rate0);
			
			RatingDTO rate1=new RatingDTO();
			rate1.setName("2Star");
			rate1.setRating(count1);
			sumRate.add(rate1);
			
			RatingDTO rate2=new RatingDTO();
			rate2.setName("3Star");
			rate2.setRating(count2);
			sumRate.add(rate2);

			RatingDTO rate3=new RatingDTO();
			rate3.setName("4Star");
			rate3.setRating(count3);
			sumRate.add(rate3);

			RatingDTO rate4=new RatingDTO();
			rate4.setName("5Star");
			rate4.setRating(count4);
			sumRate.add(rate4);
		}
		return this;
	}

}
