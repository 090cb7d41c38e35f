/*
 * Extends BaseUserModel with profile data: a home index, signature fields, coordinates, an account
 * flag, OAuth alias pairs and grouped attributes. Jackson ignores unknown JSON properties on it.
 * Two helpers derive text: getPattern splits a full name into three parts without touching any
 * instance, and fullAddress joins the inherited address fields.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import java.util.ArrayList;
import java.util.List;
import org.apache.shiro.util.StringUtils;

/**
 * The profile of a user: account fields, signature, location and profile attributes.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserProfileModel extends BaseUserModel {

    private String uuid;
    private String homeIndex;
    private String signIssued;
    private String signPictureID;
    private String signVerify;
    /**
     * The array is stored and returned as is, not copied, so a caller that changes it changes this
     * profile's signature.
     */
    private byte[] signature;
    /**
     * Both coordinates default to 0.0, and no range check keeps them within latitude or longitude
     * bounds.
     */
    private double latitude;
    private double longitude;
    private boolean account;
    private List<PairValueDTO> aliasOauth = new ArrayList<PairValueDTO>();
    private List<PairValueGroup> attributes = new ArrayList<PairValueGroup>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getHomeIndex() {
        return homeIndex;
    }

    public void setHomeIndex( String homeIndex ) {
        this.homeIndex = homeIndex;
    }

    public String getSignIssued() {
        return signIssued;
    }

    public void setSignIssued( String signIssued ) {
        this.signIssued = signIssued;
    }

    public String getSignPictureID() {
        return signPictureID;
    }

    public void setSignPictureID( String signPictureID ) {
        this.signPictureID = signPictureID;
    }

    public String getSignVerify() {
        return signVerify;
    }

    public void setSignVerify( String signVerify ) {
        this.signVerify = signVerify;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature( byte[] signature ) {
        this.signature = signature;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude( double latitude ) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude( double longitude ) {
        this.longitude = longitude;
    }

    public boolean isAccount() {
        return account;
    }

    public void setAccount( boolean account ) {
        this.account = account;
    }

    public List<PairValueDTO> getAliasOauth() {
        return aliasOauth;
    }

    public void setAliasOauth( List<PairValueDTO> aliasOauth ) {
        this.aliasOauth = aliasOauth;
    }

    public List<PairValueGroup> getAttributes() {
        return attributes;
    }

    public void setAttributes( List<PairValueGroup> attributes ) {
        this.attributes = attributes;
    }

    /**
     * Splits a full name at its spaces into {first, middle, last}: the first word, the words
     * between, the last word. Missing parts are "".
     */
    public static String[] getPattern( String fullname ) {
        // Null becomes no words. Otherwise the name is trimmed and split on runs of whitespace, so
        // "  Ann   Lee " gives [Ann, Lee]. An empty or blank string still yields one empty word,
        // because splitting "" returns [""].
        String[] words = fullname == null ? new String[0] : fullname.trim().split( "\\s+" );
        // The last word is taken only when there are at least two words. A single word such as
        // "Ann" therefore gives {Ann, "", ""} rather than repeating it as the last name.
        String[] names = new String[] { words.length > 0 ? words[0] : "", "", words.length > 1 ? words[words.length - 1] : "" };
        for( int i = 1; i < words.length - 1; i++ ) {
            // Words between the first and last are joined with single spaces, so "Ann Marie Jo
            // Lee" gives the middle "Marie Jo". With two or fewer words the loop does not run.
            names[1] += ( i > 1 ? " " : "" ) + words[i];
        }
        return names;
    }

    /**
     * The filled parts of the address, city, state and country, separated by ", ".
     */
    public String fullAddress() {
        StringBuilder builder = new StringBuilder();
        for( String part : new String[] { getAddress(), getCity(), getState(), getCountry() } ) {
            // Skips null and empty parts so that no stray separators appear; a part made only of
            // spaces still counts as filled.
            if( StringUtils.hasLength( part ) ) {
                // The separator is added only once something has been written. For example,
                // address "1 Main St", a null city, an empty state and country "VN" give "1 Main
                // St, VN".
                builder.append( builder.length() > 0 ? ", " : "" ).append( part );
            }
        }
        return builder.toString();
    }

}
