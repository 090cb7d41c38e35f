/*
 * Holds one object of any type, fixed at construction, and hands back the same reference.
 */
package com.inet.xportal.web.data;

/**
 * Wraps a primitive RPC system value.
 */
public class RpcPrimitive {
    
    private final Object primitiveRpcSystem;
    
    public RpcPrimitive(Object primitiveRpcSystem) {
        this.primitiveRpcSystem = primitiveRpcSystem;
    }

    public Object getPrimitiveRpcSystem() {
        return primitiveRpcSystem;
    }
    
}
