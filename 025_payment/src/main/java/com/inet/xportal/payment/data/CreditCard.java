/*
 * Carries a payment card's holder name, number, type, magnetic track data and expiry as a mutable
 * bean. Every value is stored and returned as given, with no checks.
 */
package com.inet.xportal.payment.data;

public class CreditCard {

    private String cardType;
    /**
     * The card number is a String, so leading zeros and separators keep the form the caller
     * passed.
     */
    private String creditCardNumber;
    private String firstName;
    private String lastName;
    private String track1;
    private String track2;
    /**
     * Expiry is a primitive long, so an unset card reads 0. This class does not fix the unit of
     * the number.
     */
    private long expirationDate;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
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

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }
}
