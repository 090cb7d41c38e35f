package com.inet.xportal.nosql.web.service;

import javax.inject.Named;

/**
 * Homepage default service
 */
@Named(value = "HomepageForward")
public class HomepageDefaultService extends ForwardAbstraction {
}
