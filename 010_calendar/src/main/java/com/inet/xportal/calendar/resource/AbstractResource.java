/*
 * Base for the calendar's WebDAV resources. Construction links each resource into its parent
 * folder's child list, replacing any child with the same name, and fetches the CResourceFactory
 * bean from the web context cache. Basic authentication checks the credentials against the
 * configured user profile handler and records the user name in requestedUser. Subclasses pass that
 * name as the owner when they read or save calendar data. Authorisation only checks that some
 * authentication result exists.
 */
package com.inet.xportal.calendar.resource;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.ReportableResource;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.http11.auth.DigestResponse;
import com.inet.xportal.calendar.CResourceFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractResource implements Resource, ReportableResource {

	private static Logger logger = LoggerFactory.getLogger(AbstractResource.class);

	protected String requestedUser;

	protected String name;

	protected Date modDate;

	protected Date createdDate;

	protected CFolderResource parent;

	protected final CResourceFactory factory;

	public AbstractResource(CFolderResource parent, String name) {
		this.parent = parent;
		this.name = name;
		this.modDate = new Date();
		this.createdDate = new Date();
		// Removing first keeps names unique within a parent; e.g. adding a second "a.ics" drops
		// the earlier one from parent.children before this one is appended.
		if (parent != null) {
			checkAndRemove(parent, name);
			parent.children.add(this);
		}
		factory = WebContext.INSTANCE.cache().getBean(CResourceFactory.class);
	}

	CCalDavPrincipal getUser() {
		return factory.findUser(null);
	}

	@Override
	public Object authenticate(String username, String password) {
		logger.debug("Abstraction authenticating: {}", username);
		if (!ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername(username, password)) {
			logger.debug("Abstraction fail!");
			requestedUser = null;
			return null;
		}
		requestedUser = username;
		logger.debug("Abstraction authenticated!");
		// The returned principal comes from factory.findUser(null), so it does not depend on the
		// name just checked.
		return getUser();
	}

	/**
	 * Digest login always fails and clears the recorded user.
	 */
	public Object authenticate(DigestResponse digestRequest) {
		logger.debug("DigestResponse isn't supported!");
		requestedUser = null;
		return null;
	}

	@Override
	public String getUniqueId() {
		// CFolderResource.getCTag hashes this id; for name "a.ics" it is "a.ics-iccal".
		return name + "-iccal";
	}

	@Override
	public String checkRedirect(Request request) {
		logger.debug("checkRedirect {}", request);
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean authorise(Request request, Request.Method method, Auth auth) {
		logger.debug("authorise of {} method has value : {}", method, auth);
		// Any non-null auth passes, whatever the request or method.
		return auth != null;
	}

	@Override
	public String getRealm() {
		return "iNet Solutions Calendar Server";
	}

	@Override
	public Date getModifiedDate() {
		return modDate;
	}

	public String getRequestedUser() {
		return requestedUser;
	}

	protected <T> T getBean(String name, Class<T> propertyType) {
		return WebContext.INSTANCE.cache().getBean(name, propertyType);
	}

	protected <T> T getBean(Class<T> propertyType) {
		return WebContext.INSTANCE.cache().getBean(propertyType);
	}

	private void checkAndRemove(CFolderResource parent, String name) {
		// The cast expects every child of a folder to be a CResource.
		CResource child = (CResource) parent.child(name);
		if (child != null) {
			parent.children.remove(child);
		}
	}
}
