package com.inet.xportal.cms.web.data;

import java.util.Objects;

/**
 * One rating entry, named by its criterion: the number of votes, the sum of their points and
 * the resulting rating.
 */
public class RatingDTO {
    private String name;
    private int count;
    private int point;
    private float rating;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Two RatingDTOs are equal when their name values are equal, so list lookups (indexOf,
     * contains, remove) match on name alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RatingDTO)) {
            return false;
        }
        return Objects.equals(name, ((RatingDTO) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
