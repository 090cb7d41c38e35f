/*
 * The billing contact of a payer as a mutable bean: name, company, postal address, email, phone
 * and fax, all plain strings. Getters return exactly what setters stored. No field is required, so
 * any of them can be null when passed on.
 */
package com.inet.xportal.payment.data;

public class Customer {

    private String address;
    private String city;
    /**
     * state and country are free text, with no code list or format enforced here.
     */
    private String state;
    private String country;
    /**
     * Kept as a String rather than a number, so postal codes with letters or leading zeros keep
     * their form.
     */
    private String zipPostalCode;
    private String company;
    private String email;
    /**
     * fax and phone are stored as given, with no normalisation of digits or prefix.
     */
    private String fax;
    private String firstName;
    private String lastName;
    private String phone;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipPostalCode() {
        return zipPostalCode;
    }

    public void setZipPostalCode(String zipPostalCode) {
        this.zipPostalCode = zipPostalCode;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
