/*
 * Holds a fixed client and thing pair, which IoTProcessMessageBO hands to the rule script as that
 * script's context object.
 */
package com.inet.xportal.thesis.iotservice;

import com.inet.xportal.module.web.model.IoTClient;
import com.inet.xportal.module.web.model.IoTThing;

public class IoTContext {
    private final IoTClient client;
    private final IoTThing thing;

    public IoTContext(IoTClient client, IoTThing thing) {
        this.client = client;
        this.thing = thing;
    }

    public IoTClient getClient() {
        return client;
    }

    public IoTThing getThing() {
        return thing;
    }
    
}
