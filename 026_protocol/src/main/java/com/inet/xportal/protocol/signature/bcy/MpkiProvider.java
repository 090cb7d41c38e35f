/*
 * Looks up a phone holder's certificate and signs bytes for that phone.
 */
package com.inet.xportal.protocol.signature.bcy;

public interface MpkiProvider {
  String getCertificate(String phone);

  byte[] signPDF(String phone, String messageToBeDisplayed, byte[] data);
}
