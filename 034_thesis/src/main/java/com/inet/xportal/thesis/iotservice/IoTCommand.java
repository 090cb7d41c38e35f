/*
 * Defines the interface a rule script is bound to, whose single method returns the JSON commands
 * to send.
 */
package com.inet.xportal.thesis.iotservice;

import java.util.List;

import net.sf.json.JSONObject;

public interface IoTCommand {
    List<JSONObject> command();
       
}
