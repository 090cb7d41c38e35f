/*
 * Base bean whose subclasses inherit a tab group name, a list of PairValueDTO elements, a list of
 * RatingDTO entries and a float rating. Both lists start empty and are handed out by reference.
 */
package com.inet.xportal.cms.web.data;

import com.inet.xportal.nosql.web.data.PairValueDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the content that is shown in tabs: the tab group, its menu elements and the ratings.
 */
public class CMSTabBase {
    private String tabgroup;
    private List<PairValueDTO> elements = new ArrayList<PairValueDTO>();
    private List<RatingDTO> points = new ArrayList<RatingDTO>();
    /**
     * Stored as set. Nothing here derives it from points, so callers must update it themselves
     * when that list changes.
     */
    private float rating;

    public String getTabgroup() {
        return tabgroup;
    }

    public void setTabgroup(String tabgroup) {
        this.tabgroup = tabgroup;
    }

    public List<PairValueDTO> getElements() {
        return elements;
    }

    public void setElements(List<PairValueDTO> elements) {
        this.elements = elements;
    }

    public List<RatingDTO> getPoints() {
        return points;
    }

    public void setPoints(List<RatingDTO> points) {
        this.points = points;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
