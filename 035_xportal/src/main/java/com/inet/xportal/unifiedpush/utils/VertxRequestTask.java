/*
 * A concurrent task that posts JSON through RestEasy3Util and returns the response as a String.
 * The task ID is passed as the first argument of postJson, along with a parameter map holding the
 * address under "_address" and the key under "_keyapi". When a body is given, it is passed as a
 * third argument.
 */
package com.inet.xportal.unifiedpush.utils;

import com.inet.xportal.concurence.TaskCallable;
import com.inet.xportal.web.util.RestEasy3Util;

import java.util.HashMap;
import java.util.Map;

public class VertxRequestTask extends TaskCallable<String>
{
    private final Object value;

    private final Map<String, String> params = new HashMap<String, String>();

    /**
     * Without a body, execute uses the two-argument postJson.
     */
    public VertxRequestTask(String taskID, String address, String keyapi)
    {
        this(taskID, address, keyapi, null);
    }

    public VertxRequestTask(String taskID, String address, String keyapi, Object body)
    {
        super(taskID);
        params.put("_keyapi", keyapi);
        params.put("_address", address);
        this.value = body;
    }

    @Override
    protected String execute() throws Exception
    {
        // The branch depends only on whether a body was supplied; the parameters are the same
        // either way.
        if (value == null)
        {
            return RestEasy3Util.postJson(taskID(), params);
        }
        else
        {
            return RestEasy3Util.postJson(taskID(), params, value);
        }
    }
}
