package com.inet.xportal.calendar.resource;

/**
 * The CardDAV address book folder that CResourceFactory builds ("vcard/addressbook"): a folder of CContact cards.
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
