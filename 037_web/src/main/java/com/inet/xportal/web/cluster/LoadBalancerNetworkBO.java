/*
 * Turns subhost registration and removal into cluster messages addressed to this class, and
 * applies such messages on receipt by updating LoadBalancer. balancerStart and balancerStop only
 * broadcast; the list changes happen in broadcast, which receiveMessage calls for BroadcastInvoke
 * beans.
 */
package com.inet.xportal.web.cluster;

import com.inet.xportal.web.interfaces.BroadcastInvoke;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("LoadBalancerNetworkBO")
public class LoadBalancerNetworkBO implements BroadcastInvoke {

    /**
     * Registration ballancer for all node
     * 
     * @param host
     * @param application
     * @param subhost
     */
    public void balancerStart(final String host, final String application, final String subhost) {
        // The class field of the message names this bean, so receiving nodes route the payload
        // back to broadcast.
        MessageBroadcaster.INSTANCE
                .broadcast(new ClusterMessage<>(LoadBalancerNetworkBO.class, new BalancerDTO(host, application, subhost, true)));
    }

    /**
     * Unregistration all nodes
     * 
     * @param host
     * @param application
     * @param subhost
     */
    public void balancerStop(final String host, final String application, final String subhost) {
        MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(LoadBalancerNetworkBO.class,
                new BalancerDTO(host, application, subhost, false)));
    }

    @Override
    public void broadcast(final Object data) {
        if (data != null && data instanceof BalancerDTO) {
            final BalancerDTO request = (BalancerDTO) data;
            // Other payload types, and messages with an empty host, application or subhost, are
            // dropped without effect.
            if (StringUtils.hasLength(request.getHost()) && StringUtils.hasLength(request.getApplication()) && StringUtils.hasLength(request.getSubhost())) {
                if (request.isRegistered()) {
                    LoadBalancer.INSTANCE.addHost(request.getHost(), request.getApplication(), request.getSubhost());
                } else {
                    LoadBalancer.INSTANCE.removeHost(request.getHost(), request.getApplication(), request.getSubhost());
                }
            }
        }
    }
}
