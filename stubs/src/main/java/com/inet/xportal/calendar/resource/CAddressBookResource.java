package com.inet.xportal.calendar.resource;

/**
 * Stand-in for the CardDAV address book folder of 010 that CResourceFactory builds ("vcard/addressbook") and that is
 * not in the tree: a folder of CContact cards.
 */
public class CAddressBookResource extends CFolderResource {

	public CAddressBookResource(CFolderResource parent, String name) {
		super(parent, name);
	}

	@Override
	protected Object clone(CFolderResource repository) {
		return new CAddressBookResource(repository, name);
	}
}
