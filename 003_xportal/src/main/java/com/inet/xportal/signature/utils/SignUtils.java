/*
 * Static Bouncy Castle helpers for reading X.509 names, certificates and CMS signer data. A
 * principal becomes an X500Name, and the first value of each listed attribute type is copied into
 * an RDNItem. A certificate holder can be turned into a JCA certificate or used to verify a
 * signer. The signing time is read from the signer's signed attributes. Conversion and
 * verification errors are caught and returned as null or false.
 */
package com.inet.xportal.signature.utils;

import com.inet.xportal.document.data.RDNItem;

import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class SignUtils
{

    /**
     * Only the first value of the first matching RDN is returned. With two OU entries, only the
     * one listed first in the name is used. A null or empty array gives "".
     */
    public static String getRDNString( RDN[] bcProperty )
    {
        if( bcProperty != null && bcProperty.length > 0 )
        {
            AttributeTypeAndValue firstProperty = bcProperty[0].getFirst();
            return firstProperty != null ? IETFUtils.valueToString( firstProperty.getValue() ) : "";
        }
        return "";
    }

    public static X500Name getX500Name( X500Principal x500Principal )
    {
        // The principal is written out as an RFC 1779 string and parsed again by Bouncy Castle. A
        // null principal throws here.
        return new X500Name( x500Principal.getName( "RFC1779" ) );
    }

    public static RDNItem getRDNInfo( X500Name x500Name )
    {
        // Any attribute type missing from the name is stored as an empty string, not null.
        RDNItem rdnItem = new RDNItem();
        rdnItem.setC( getRDNString( x500Name.getRDNs( BCStyle.C ) ) );
        rdnItem.setCN( getRDNString( x500Name.getRDNs( BCStyle.CN ) ) );
        rdnItem.setDC( getRDNString( x500Name.getRDNs( BCStyle.DC ) ) );
        rdnItem.setE( getRDNString( x500Name.getRDNs( BCStyle.E ) ) );
        rdnItem.setL( getRDNString( x500Name.getRDNs( BCStyle.L ) ) );
        rdnItem.setO( getRDNString( x500Name.getRDNs( BCStyle.O ) ) );
        rdnItem.setOU( getRDNString( x500Name.getRDNs( BCStyle.OU ) ) );
        rdnItem.setSN( getRDNString( x500Name.getRDNs( BCStyle.SN ) ) );
        rdnItem.setST( getRDNString( x500Name.getRDNs( BCStyle.ST ) ) );
        rdnItem.setT( getRDNString( x500Name.getRDNs( BCStyle.T ) ) );
        return rdnItem;
    }

    public static X509Certificate getX509Certificate( X509CertificateHolder itCert )
    {
        try
        {
            // Any failure, including a malformed structure, yields null, so callers must check the
            // result.
            return new X509CertificateObject( itCert.toASN1Structure() );
        }
        catch( Throwable t )
        {
            return null;
        }
    }

    public static boolean signVerify( SignerInformation pdfSigner, X509CertificateHolder itCert )
    {
        try
        {
            // The verifier is built from the holder's public key. Any exception, such as an
            // unsupported algorithm or a digest mismatch, becomes false, so false does not
            // separate an invalid signature from one that could not be checked.
            return pdfSigner.verify( new JcaSimpleSignerInfoVerifierBuilder().build( itCert ) );
        }
        catch( Throwable t )
        {
            return false;
        }
    }

    /**
     * extract the signing time from the signature info
     *
     * @return the signing time or 0
     */
    public static long getSignTime( SignerInformation signerInformation )
    {
        ASN1Encodable asn1Encodable = SignUtils.getFirstAttrValue( signerInformation.getSignedAttributes(),
                                                                   CMSAttributes.signingTime );
        if( asn1Encodable != null )
        {
            // Time.getInstance accepts both UTCTime and GeneralizedTime encodings of the value.
            Date signTime = Time.getInstance( asn1Encodable ).getDate();
            if( signTime != null )
            {
                return signTime.getTime();
            }
        }
        // Returning 0 means no usable signingTime attribute was found, and callers cannot tell
        // this apart from the epoch.
        return 0L;
    }

    public static ASN1Encodable getFirstAttrValue( AttributeTable table, ASN1ObjectIdentifier attrType )
    {
        // AttributeTable.get returns the first attribute of this type when there are several.
        Attribute attribute = table.get( attrType );

        if( attribute == null )
        {
            return null;
        }
        else
        {
            ASN1Set attrValues = attribute.getAttrValues();
            // Only the value at index 0 is returned, and an empty value set is treated the same as
            // a missing attribute.
            return attrValues.size() == 0 ? null : attrValues.getObjectAt( 0 );
        }
    }
}
