/*
 * Adds person and contact fields, all strings, to AddressDTO, so a contact is also an address.
 * address() returns the same object typed as its address part. copy overwrites every field on both
 * levels from another contact.
 */
package com.inet.xportal.nosql.web.data;

/**
 * A contact person with the address.
 */
public class ContactDTO extends AddressDTO {

    private String username;
    private String fname;
    private String lname;
    private String mname;
    private String email;
    private String phone;
    private String fax;
    private String position;
    private String departerment;
    /**
     * Kept as plain text; nothing here checks its format.
     */
    private String dayofbirth;
    private String sex;

    public String getUsername() {
        return username;
    }

    public void setUsername( String username ) {
        this.username = username;
    }

    public String getFname() {
        return fname;
    }

    public void setFname( String fname ) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname( String lname ) {
        this.lname = lname;
    }

    public String getMname() {
        return mname;
    }

    public void setMname( String mname ) {
        this.mname = mname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail( String email ) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone( String phone ) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax( String fax ) {
        this.fax = fax;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition( String position ) {
        this.position = position;
    }

    public String getDeparterment() {
        return departerment;
    }

    public void setDeparterment( String departerment ) {
        this.departerment = departerment;
    }

    public String getDayofbirth() {
        return dayofbirth;
    }

    public void setDayofbirth( String dayofbirth ) {
        this.dayofbirth = dayofbirth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex( String sex ) {
        this.sex = sex;
    }

    /**
     * @return the address part of this contact
     */
    public AddressDTO address() {
        // Returns this object, not a copy, so changes made through the result change this contact.
        return this;
    }

    /**
     * Takes over the contact and address fields of the given contact; null changes nothing.
     */
    public void copy( ContactDTO contact ) {
        // A null source returns early and leaves every field as it was.
        if( contact == null ) {
            return;
        }
        // Each field is copied as is, nulls included, so a source with a null email clears this
        // contact's email. Only the fields declared here and in AddressDTO are covered.
        setUsername( contact.getUsername() );
        setFname( contact.getFname() );
        setLname( contact.getLname() );
        setMname( contact.getMname() );
        setEmail( contact.getEmail() );
        setPhone( contact.getPhone() );
        setFax( contact.getFax() );
        setPosition( contact.getPosition() );
        setDeparterment( contact.getDeparterment() );
        setDayofbirth( contact.getDayofbirth() );
        setSex( contact.getSex() );
        // All nine address fields are copied through the inherited setters, including zipcode,
        // pobox and postalcode, which fullAddress leaves out.
        setAddress1( contact.getAddress1() );
        setAddress2( contact.getAddress2() );
        setDistrict( contact.getDistrict() );
        setCity( contact.getCity() );
        setState( contact.getState() );
        setCountry( contact.getCountry() );
        setZipcode( contact.getZipcode() );
        setPobox( contact.getPobox() );
        setPostalcode( contact.getPostalcode() );
    }

}
