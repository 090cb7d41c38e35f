/*
 * Round-robin choice of a subhost for each host and application pair, using per-subhost weight
 * flags in a Vector stored in the loadbalancer-machines cache under the key host/application.
 * addHost and removeHost edit the list, and balanceHost hands out each subhost once before
 * starting over; with no list or an empty one it returns the default host.
 */
package com.inet.xportal.web.cluster;

import com.inet.xportal.web.cache.LocalCacheManager;

import java.io.Serializable;
import java.util.Vector;

public enum LoadBalancer {

    INSTANCE;

    private final CacheBalancer instance = new CacheBalancer();

    public CacheBalancer balancer() {
        return instance;
    }

    public String balanceKey(final String defaultHost, final String application) {
        // For example portal and shop give the key portal/shop.
        return defaultHost + "/" + application;
    }

    /**
     * Balancer host
     * 
     * @param defaultHost
     * @param application
     * @return
     */
    public String balanceHost(final String defaultHost, final String application) {
        final String key = balanceKey(defaultHost, application);
        if (balancer().contains(key)) {
            final Vector<BalancerDTO> cacheObj = balancer().getItem(key);
            // Locks the list so the scans and weight updates of concurrent callers don't
            // interleave.
            synchronized (cacheObj) {
                if (cacheObj.size() > 0) {
                    for (final BalancerDTO item : cacheObj) {
                        // Weight 0 marks a subhost not yet used in this round; the first one found
                        // is marked and returned.
                        if (item.weight == 0) {
                            item.setWeight(1);
                            return item.getHost();
                        }
                    }
                    // Reset
                    for (final BalancerDTO item : cacheObj) {
                        item.setWeight(0);
                    }
                    // Start from begin
                    cacheObj.get(0).setWeight(1);
                    return cacheObj.get(0).getHost();
                }
            }
        }
        return defaultHost;
    }

    public void addHost(final String defaultHost, final String application, final String subhost) {
        final String key = balanceKey(defaultHost, application);
        if (balancer().contains(key)) {
            // Lookups rely on equals, which compares only the host string; the new entry starts at
            // weight 0, so it is picked in the current round.
            final BalancerDTO host = new BalancerDTO(subhost);
            final Vector<BalancerDTO> cacheObj = balancer().getItem(key);
            if (!cacheObj.contains(host)) {
                cacheObj.add(host);
            }
        } else {
            final Vector<BalancerDTO> list = new Vector<>();
            list.add(new BalancerDTO(subhost));
            balancer().setItem(key, list);
        }
    }

    public void removeHost(final String defaultHost, final String application, final String subhost) {
        final String key = balanceKey(defaultHost, application);
        if (balancer().contains(key)) {
            final BalancerDTO host = new BalancerDTO(subhost);
            final Vector<BalancerDTO> cacheObj = balancer().getItem(key);
            if (cacheObj.contains(host)) {
                cacheObj.remove(host);
            }
        }
    }

    /**
     * Nested DTO, distinct from the cluster package's BalancerDTO; inside this enum that name
     * refers to this class.
     */
    class BalancerDTO implements Serializable {

        private static final long serialVersionUID = -2557586241536983556L;
        private int weight;
        private final String host;

        public BalancerDTO(final String host) {
            weight = 0;
            this.host = host;
        }

        /**
         * @return the weight
         */
        public int getWeight() {
            return weight;
        }

        /**
         * @param weight the weight to set
         */
        public void setWeight(int weight) {
            this.weight = weight;
        }

        /**
         * @return the host
         */
        public String getHost() {
            return host;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            final BalancerDTO other = (BalancerDTO) obj;
            return host.equals(other.host);
        }
    }

    public class CacheBalancer extends LocalCacheManager<Vector<BalancerDTO>> {

        protected CacheBalancer() {
            super("loadbalancer-machines");
        }
    }
}
