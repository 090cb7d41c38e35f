/*
 * Base for JSON-RPC services that holds the current request's wrappers and hands role and identity
 * questions to the HttpServletAbstraction. setServletRequest must run before matchedRoles,
 * getPrincipal, getAlias or getSubject, since each of those dereferences req. The raw request and
 * response are only stored here for subclasses to use.
 */
package com.inet.xportal.web.jsonrpc.service;

import com.inet.xportal.web.interfaces.HttpServletAbstraction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JsonRpcServiceAbstraction {
	/**
	 * Shared by every subclass, so their log lines are attributed to this base class.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(JsonRpcServiceAbstraction.class);
	
	/**
	 * Instance fields, so one service object holds one request's state at a time.
	 */
	protected HttpServletAbstraction req;
	protected HttpServletRequest httpRequest;
	protected HttpServletResponse httpResponse;
	
	/**
	 * 判断用户是否匹配指定的角色
	 * @param roles -- 要匹配的角色
	 */
	protected final boolean matchedRoles(String ... roles){
		return this.req.matchedRoles(roles);
	}
	

	public void setServletRequest(HttpServletAbstraction request) {
		this.req = request;
	}
	
	public void setHttpServletResponse(HttpServletResponse response) {
		this.httpResponse = response;
	}
	
	public void setHttpServletRequest(HttpServletRequest request) {
		this.httpRequest = request;
	}


	public String getPrincipal() {
		return this.req.getPrincipal();
	}
	
	public String getAlias() {
		return this.req.getAlias();
	}
	
	public Subject getSubject() {
		return this.req.getSubject();
	}
}
