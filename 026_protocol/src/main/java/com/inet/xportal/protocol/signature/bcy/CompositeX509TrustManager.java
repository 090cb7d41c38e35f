/*
 * Each check tries the trust managers in list order and returns at the first that does not throw;
 * if every one refuses, the exception of the last one tried is rethrown, so earlier refusals are
 * dropped.
 */
package com.inet.xportal.protocol.signature.bcy;

import com.google.common.collect.ImmutableList;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a chain when any of the trust managers trusts it; the accepted issuers are those of all.
 */
public class CompositeX509TrustManager implements X509TrustManager
{
    private final List<X509TrustManager> trustManagers;

    public CompositeX509TrustManager(List<X509TrustManager> trustManagers)
    {
        // Guava copies the list, so later changes to the caller's list have no effect here; a null
        // list or a null element throws NullPointerException at construction.
        this.trustManagers = ImmutableList.copyOf(trustManagers);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        CertificateException last = null;
        for (X509TrustManager trustManager : trustManagers) {
            try {
                trustManager.checkClientTrusted(chain, authType);
                return;
            }
            catch (CertificateException e) {
                last = e;
            }
        }
        // Only an empty manager list leaves last null, and that case gets its own exception rather
        // than trusting the chain.
        throw last != null ? last : new CertificateException("None of the trust managers trusts this chain");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        CertificateException last = null;
        for (X509TrustManager trustManager : trustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType);
                return;
            }
            catch (CertificateException e) {
                last = e;
            }
        }
        throw last != null ? last : new CertificateException("None of the trust managers trusts this chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        ImmutableList.Builder<X509Certificate> certificates = ImmutableList.builder();
        for (X509TrustManager trustManager : trustManagers) {
            // The varargs add appends every issuer of this manager in order, so an issuer that
            // several managers share appears once per manager.
            certificates.add(trustManager.getAcceptedIssuers());
        }
        return certificates.build().toArray(new X509Certificate[0]);
    }
}
