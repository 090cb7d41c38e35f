/*
 * Serializable envelope carrying a payload, the class used to find the receiving bean, and an
 * optional bean name for when that class resolves to several beans.
 */
package com.inet.xportal.web.cluster;

import java.io.Serializable;

public class ClusterMessage<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 7786844655241979212L;

    protected final T data;
    protected final Class<?> clazz;
    protected final String msgkey;

    public ClusterMessage() {
        // An empty msgkey means receiveMessage skips the named lookup.
        this("", null, null);
    }

    public ClusterMessage(Class<?> clazz, T data) {
        // msgkey defaults to empty, so only the class lookup is tried.
        this("", clazz, data);
    }

    public ClusterMessage(final String msgkey, final Class<?> clazz, final T data) {
        this.msgkey = msgkey;
        this.clazz = clazz;
        this.data = data;
    }

    // <editor-fold defaultstate="collapsed" desc="Get Set">
    /**
     * @return the clazz
     */
    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * @return the data
     */
    public T getData() {
        return data;
    }

    /**
     * @return the msgkey
     */
    public String getMsgkey() {
        return msgkey;
    }
    // </editor-fold>
}
