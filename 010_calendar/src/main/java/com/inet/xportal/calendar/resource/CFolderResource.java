/*
 * Provides an in-memory collection whose children list is filled by the constructors of child
 * resources, not by this class. It supports creating sub-folders, lookup by name, deep cloning
 * into another parent, and a CTag computed from the unique ids of everything below it. Uploads and
 * content reads are refused.
 */
package com.inet.xportal.calendar.resource;

import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.MakeCollectionableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.PutableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFolderResource extends CResource implements PutableResource, MakeCollectionableResource, PropFindableResource {

	private static Logger log = LoggerFactory.getLogger(CFolderResource.class);

	ArrayList<Resource> children = new ArrayList<Resource>();

	public CFolderResource(CFolderResource parent, String name) {
		super(parent, name);
	}

	@Override
	protected Object clone(CFolderResource repository) {
		CFolderResource newParent = new CFolderResource(repository, name);
		// Each child's clone registers itself under newParent through its constructor, so the
		// return value is not needed.
		for (Resource r : getChildren()) {
			((CResource) r).clone(newParent);
		}
		return newParent;
	}

	@Override
	public Long getContentLength() {
		return null;
	}

	public String getContentType() {
		return null;
	}

	@Override
	public String checkRedirect(Request request) {
		return null;
	}

	@Override
	public List<? extends Resource> getChildren() {
		return this.children;
	}

	@Override
	public CollectionResource createCollection(String name) {
		log.debug("createCollection: {}", name);
		// The new folder's constructor adds it to children, replacing any existing child with that
		// name.
		return new CFolderResource(this, name);
	}

	@Override
	public Resource createNew(String name, InputStream in, Long length, String contentType) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Resource child(String name) {
		for (Resource r : getChildren()) {
			// A linear scan returns the first match, or null when no child has the name.
			if (r.getName().equals(name)) {
				return r;
			}
		}
		return null;
	}

	@Override
	public void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType) throws IOException, NotAuthorizedException, BadRequestException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getContentType(String accepts) {
		return "text/html";
	}

	public String getCTag() {
		// XOR makes the tag independent of child order; e.g. an empty folder named "a" gives
		// "c97", and adding one file XORs in the hash of that file's unique id. Subfolders
		// contribute the hash of their own CTag string, so changes anywhere below propagate
		// upward.
		int ctag = getName().hashCode();
		for (Resource resource : children) {
			if (resource instanceof CFolderResource) {
				CFolderResource folder = (CFolderResource) resource;
				ctag ^= folder.getCTag().hashCode();
			} else {
				ctag ^= resource.getUniqueId().hashCode();
			}
		}
		return "c" + ctag;
	}

}
