/*
 * Immutable serializable payload that tells nodes to add or drop one subhost for a host and
 * application pair; registered true means add, false means remove.
 */
package com.inet.xportal.web.cluster;

import java.io.Serializable;

public class BalancerDTO implements Serializable {

    /**
     * Fixed so serialized instances stay readable by every node that shares this class.
     */
    private static final long serialVersionUID = 7917725974944147569L;
    private final String host;
    private final String application;
    private final String subhost;
    /**
     * Read by LoadBalancerNetworkBO to choose addHost or removeHost.
     */
    private final boolean registered;

    public BalancerDTO(final String host, final String application, final String subhost, final boolean registered) {
        this.host = host;
        this.application = application;
        this.subhost = subhost;
        this.registered = registered;
    }

    // <editor-fold defaultstate="collapsed" desc="Get Set">
    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the application
     */
    public String getApplication() {
        return application;
    }

    /**
     * @return the subhost
     */
    public String getSubhost() {
        return subhost;
    }

    /**
     * @return the registered
     */
    public boolean isRegistered() {
        return registered;
    }
    // </editor-fold>
}
