/*
 * Presents several X509KeyManagers as one, for use by an SSLContext. Selection methods ask each
 * manager in list order and return the first non-null answer, or the first non-empty chain, while
 * the alias listings join every manager's aliases. ApTransactionManager uses it to place the JDK
 * default manager ahead of one backed by its configured key store.
 */
package com.inet.xportal.protocol.signature.bcy;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509KeyManager;

public class CompositeX509KeyManager implements X509KeyManager
{
    private final List<X509KeyManager> keyManagers;

    public CompositeX509KeyManager(List<X509KeyManager> keyManagers)
    {
        // The list is copied, so later changes to the caller's list have no effect;
        // ImmutableList.copyOf rejects null elements.
        this.keyManagers = ImmutableList.copyOf(keyManagers);
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
    {
        for (X509KeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseClientAlias(keyTypes, issuers, socket);

            if (alias != null) {
                return alias;
            }
        }

        return null;
    }


    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        for (X509KeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseServerAlias(keyType, issuers, socket);

            if (alias != null) {
                return alias;
            }
        }

        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias)
    {
        // When two managers know the same alias, the earlier one's key wins; getCertificateChain
        // below uses the same order but also skips empty arrays.
        for (X509KeyManager keyManager : keyManagers) {
            PrivateKey privateKey = keyManager.getPrivateKey(alias);

            if (privateKey != null) {
                return privateKey;
            }
        }

        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias)
    {
        for (X509KeyManager keyManager : keyManagers) {
            X509Certificate[] certificates = keyManager.getCertificateChain(alias);

            if (certificates != null && certificates.length > 0) {
                return certificates;
            }
        }

        return null;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        ImmutableList.Builder<String> aliases = ImmutableList.builder();

        for (X509KeyManager keyManager : keyManagers) {
            String[] clientAliases = keyManager.getClientAliases(keyType, issuers);
            if (clientAliases != null) {
                // Aliases are appended in manager order, and duplicates across managers are kept.
                aliases.add(clientAliases);
            }
        }

        return emptyToNull(Iterables.toArray(aliases.build(), String.class));
    }


    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        ImmutableList.Builder<String> aliases = ImmutableList.builder();

        for (X509KeyManager keyManager : keyManagers) {
            String[] serverAliases = keyManager.getServerAliases(keyType, issuers);
            if (serverAliases != null) {
                aliases.add(serverAliases);
            }
        }

        return emptyToNull(Iterables.toArray(aliases.build(), String.class));
    }

    /**
     * Returns null instead of an empty array, as the X509KeyManager contract does for no match.
     */
    private static <T> T[] emptyToNull(T[] array)
    {
        return array.length == 0 ? null : array;
    }
}
