/*
 * A postal address with nine text fields and one method that joins the street-to-country parts
 * into a single line; zipcode, pobox and postalcode are stored but left out of that line.
 */
package com.inet.xportal.nosql.web.data;

import org.apache.shiro.util.StringUtils;

/**
 * A postal address.
 */
public class AddressDTO {

    private String address1;
    private String address2;
    private String district;
    private String city;
    private String state;
    private String country;
    private String zipcode;
    private String pobox;
    private String postalcode;

    public String getAddress1() {
        return address1;
    }

    public void setAddress1( String address1 ) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2( String address2 ) {
        this.address2 = address2;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict( String district ) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity( String city ) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState( String state ) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry( String country ) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode( String zipcode ) {
        this.zipcode = zipcode;
    }

    public String getPobox() {
        return pobox;
    }

    public void setPobox( String pobox ) {
        this.pobox = pobox;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode( String postalcode ) {
        this.postalcode = postalcode;
    }

    /**
     * The filled parts of the address, from street to country, separated by ", ".
     */
    public String fullAddress() {
        StringBuilder builder = new StringBuilder();
        // The order of this array sets the order of the result; zipcode, pobox and postalcode are
        // not in it.
        for( String part : new String[] { address1, address2, district, city, state, country } ) {
            // hasLength skips null and "" but keeps a whitespace-only part such as " ".
            if( StringUtils.hasLength( part ) ) {
                // The separator goes only before the second and later parts, so there is no
                // leading comma. For example, address1 "12 Main St", city "Springfield" and
                // country "US", with the rest null, give "12 Main St, Springfield, US".
                builder.append( builder.length() > 0 ? ", " : "" ).append( part );
            }
        }
        // The result is an empty string when all six parts are null or empty.
        return builder.toString();
    }

}
