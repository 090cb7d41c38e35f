/*
 * Stores the parameters in the form produced by RpcJsonUtil.file2Rpc and converts them back with
 * rpc2File on every getParams call.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.util.RpcJsonUtil;

import java.io.Serializable;

public class RpcParamObject implements Serializable {

    private static final long serialVersionUID = 4743818740921840172L;

    private final Object[] params;

    public RpcParamObject(Object[] params) {
        this.params = RpcJsonUtil.file2Rpc(params);
    }

    public Object[] getParams() {
        return RpcJsonUtil.rpc2File(params);
    }

}
