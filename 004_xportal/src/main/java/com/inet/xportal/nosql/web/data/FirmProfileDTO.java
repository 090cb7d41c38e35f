/*
 * Holds a firm's profile as plain properties on top of the address fields it inherits from
 * AddressDTO. These cover identity and domain settings, descriptive and contact details,
 * coordinates, usage figures and flags. Each accessor stores or returns its field as given, with
 * no checks and no copies, so null and any number pass through. copyProfile moves the descriptive
 * part of another profile onto this instance field by field and keeps this instance's identity and
 * domain fields, so the same object can be refreshed from incoming data without losing the values
 * that locate it.
 */
package com.inet.xportal.nosql.web.data;

/**
 * The profile of a firm (organization): its domains, address, contact and limits.
 */
public class FirmProfileDTO extends AddressDTO {

    /**
     * uuid, prefix, cloudDomain, shareDomain and languageUsed are never written by copyProfile;
     * only their own setters change them.
     */
    private String uuid;
    private String prefix;
    private String cloudDomain;
    private String shareDomain;
    private String languageUsed;
    /**
     * profileID, parentID, parentName and schema are also left alone by copyProfile, so a
     * refreshed profile keeps its own parent link and schema.
     */
    private String profileID;
    private String parentID;
    private String parentName;
    private String schema;
    private String name;
    private String organiId;
    private String mngmcenter;
    private String industry;
    private String logo;
    private String email;
    private String fax;
    private String phone;
    private String website;
    private String brief;
    private String size;
    /**
     * Stored and returned as a plain string like the other fields; the class defines no toString
     * or equals that would involve it.
     */
    private String secretkey;
    private String camelAPIKey;
    private String acctPrxDomain;
    private String uriPrefix;
    /**
     * Coordinates default to 0.0 when never set, and copyProfile overwrites them even when the
     * source holds 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * Held by reference; copyProfile hands the same ContactDTO to both profiles, so editing the
     * contact through one shows in the other.
     */
    private ContactDTO contactor;
    /**
     * A long, so byte counts beyond the 2,147,483,647 limit of an int fit; starts at 0.
     */
    private long byteDataUsed;
    /**
     * An int that starts at 0 until set; no bound is enforced here.
     */
    private int emailQuota;
    /**
     * Starts at 0 until set; this class does not interpret the value.
     */
    private long expiredDate;
    /**
     * The four flags start false and change only through their setters or copyProfile.
     */
    private boolean memberRestricted;
    private boolean weekOnMonday;
    private boolean accountPrefix;
    private boolean subdomain;

    /**
     * Getters return the field itself, so for contactor the caller receives the shared object, not
     * a copy.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix( String prefix ) {
        this.prefix = prefix;
    }

    public String getCloudDomain() {
        return cloudDomain;
    }

    public void setCloudDomain( String cloudDomain ) {
        this.cloudDomain = cloudDomain;
    }

    public String getShareDomain() {
        return shareDomain;
    }

    public void setShareDomain( String shareDomain ) {
        this.shareDomain = shareDomain;
    }

    public String getLanguageUsed() {
        return languageUsed;
    }

    public void setLanguageUsed( String languageUsed ) {
        this.languageUsed = languageUsed;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID( String profileID ) {
        this.profileID = profileID;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID( String parentID ) {
        this.parentID = parentID;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName( String parentName ) {
        this.parentName = parentName;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema( String schema ) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getOrganiId() {
        return organiId;
    }

    public void setOrganiId( String organiId ) {
        this.organiId = organiId;
    }

    public String getMngmcenter() {
        return mngmcenter;
    }

    public void setMngmcenter( String mngmcenter ) {
        this.mngmcenter = mngmcenter;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry( String industry ) {
        this.industry = industry;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo( String logo ) {
        this.logo = logo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String email ) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax( String fax ) {
        this.fax = fax;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone( String phone ) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite( String website ) {
        this.website = website;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief( String brief ) {
        this.brief = brief;
    }

    public String getSize() {
        return size;
    }

    public void setSize( String size ) {
        this.size = size;
    }

    public String getSecretkey() {
        return secretkey;
    }

    public void setSecretkey( String secretkey ) {
        this.secretkey = secretkey;
    }

    public String getCamelAPIKey() {
        return camelAPIKey;
    }

    public void setCamelAPIKey( String camelAPIKey ) {
        this.camelAPIKey = camelAPIKey;
    }

    public String getAcctPrxDomain() {
        return acctPrxDomain;
    }

    public void setAcctPrxDomain( String acctPrxDomain ) {
        this.acctPrxDomain = acctPrxDomain;
    }

    public String getUriPrefix() {
        return uriPrefix;
    }

    public void setUriPrefix( String uriPrefix ) {
        this.uriPrefix = uriPrefix;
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

    public ContactDTO getContactor() {
        return contactor;
    }

    public void setContactor( ContactDTO contactor ) {
        this.contactor = contactor;
    }

    public long getByteDataUsed() {
        return byteDataUsed;
    }

    public void setByteDataUsed( long byteDataUsed ) {
        this.byteDataUsed = byteDataUsed;
    }

    public int getEmailQuota() {
        return emailQuota;
    }

    public void setEmailQuota( int emailQuota ) {
        this.emailQuota = emailQuota;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate( long expiredDate ) {
        this.expiredDate = expiredDate;
    }

    public boolean isMemberRestricted() {
        return memberRestricted;
    }

    public void setMemberRestricted( boolean memberRestricted ) {
        this.memberRestricted = memberRestricted;
    }

    public boolean isWeekOnMonday() {
        return weekOnMonday;
    }

    public void setWeekOnMonday( boolean weekOnMonday ) {
        this.weekOnMonday = weekOnMonday;
    }

    public boolean isAccountPrefix() {
        return accountPrefix;
    }

    public void setAccountPrefix( boolean accountPrefix ) {
        this.accountPrefix = accountPrefix;
    }

    public boolean isSubdomain() {
        return subdomain;
    }

    public void setSubdomain( boolean subdomain ) {
        this.subdomain = subdomain;
    }

    /**
     * Takes over the profile (name, address, contact, limits) of the given firm; uuid, prefix,
     * domains, language and schema stay as they are.
     */
    public void copyProfile( FirmProfileDTO profile ) {
        // profile must not be null, or this first call throws NullPointerException. Every listed
        // field is overwritten unconditionally, so a null name or a 0 quota in the source clears
        // the value here rather than keeping the old one.
        setName( profile.getName() );
        setOrganiId( profile.getOrganiId() );
        setMngmcenter( profile.getMngmcenter() );
        setIndustry( profile.getIndustry() );
        setLogo( profile.getLogo() );
        setEmail( profile.getEmail() );
        setFax( profile.getFax() );
        setPhone( profile.getPhone() );
        setWebsite( profile.getWebsite() );
        setBrief( profile.getBrief() );
        setSize( profile.getSize() );
        // secretkey and camelAPIKey are copied with the rest, so the target ends up holding
        // exactly the source's values for both.
        setSecretkey( profile.getSecretkey() );
        setCamelAPIKey( profile.getCamelAPIKey() );
        setAcctPrxDomain( profile.getAcctPrxDomain() );
        setUriPrefix( profile.getUriPrefix() );
        setLatitude( profile.getLatitude() );
        setLongitude( profile.getLongitude() );
        setContactor( profile.getContactor() );
        // Usage figures and limits come across as well, so byteDataUsed here becomes the source's
        // count, not the sum of both.
        setByteDataUsed( profile.getByteDataUsed() );
        setEmailQuota( profile.getEmailQuota() );
        setExpiredDate( profile.getExpiredDate() );
        setMemberRestricted( profile.isMemberRestricted() );
        setWeekOnMonday( profile.isWeekOnMonday() );
        setAccountPrefix( profile.isAccountPrefix() );
        setSubdomain( profile.isSubdomain() );
        // Address fields inherited from AddressDTO are copied through its accessors in the same
        // way, so a source with no address wipes the address here.
        setAddress1( profile.getAddress1() );
        setAddress2( profile.getAddress2() );
        setDistrict( profile.getDistrict() );
        setCity( profile.getCity() );
        setState( profile.getState() );
        setCountry( profile.getCountry() );
        setZipcode( profile.getZipcode() );
        setPobox( profile.getPobox() );
        setPostalcode( profile.getPostalcode() );
    }

}
