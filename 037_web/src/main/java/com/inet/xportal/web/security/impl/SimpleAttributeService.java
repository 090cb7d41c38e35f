/*
 * Supplies no extra user attributes: getAttributes returns null, which the authenticating
 * service's emptiness check skips.
 */
package com.inet.xportal.web.security.impl;

import com.inet.xportal.web.security.CloudAttributeService;

import java.util.Map;

public class SimpleAttributeService extends CloudAttributeService {

  @Override
  public Map<String, String> getAttributes(String cidName, String userName, boolean limited) {
    return null;
  }
}
