/*
 * Builds the standard CMS signed attribute table through the parent generator, then drops its
 * signing time entry.
 */
package com.inet.xportal.protocol.signature.pdf;

import java.util.Hashtable;
import java.util.Map;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;

public class PdfExternalSignedAttributeTableGenerator extends DefaultSignedAttributeTableGenerator {

  @Override
  protected Hashtable createStandardAttributeTable(Map parameters) {
    // The parent's table is changed in place and returned, so every other standard attribute stays
    // as built.
    Hashtable original = super.createStandardAttributeTable( parameters );
    // the signing time attribute is left out of the signed attributes
    original.remove( CMSAttributes.signingTime );
    return original;
  }
}
