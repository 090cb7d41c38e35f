/*
 * Named filter list whose proxy wraps the original servlet chain in a CloudProxiedFilterChain, so
 * requests pass through this list's filters first.
 */
package com.inet.xportal.web.security.filter.mgt;

import com.inet.xportal.web.security.servlet.CloudProxiedFilterChain;

import javax.servlet.FilterChain;

import org.apache.shiro.web.filter.mgt.SimpleNamedFilterList;

public class CloudNamedFilterList extends SimpleNamedFilterList {

  public CloudNamedFilterList(String name) {
    super(name);
  }
  
  @Override
  public FilterChain proxy(FilterChain original) {
      return new CloudProxiedFilterChain(original, this);
  }
}
