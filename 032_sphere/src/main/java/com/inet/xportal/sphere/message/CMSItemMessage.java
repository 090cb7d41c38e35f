package com.inet.xportal.sphere.message;

import java.io.Serializable;

/**
 * Class for CMS-Item message.
 * 
 */
public class CMSItemMessage implements Serializable {
	
	private static final long serialVersionUID = 5235942114674981337L;
	
	/**
	 * Set only by the constructor and never changed afterwards; the constructor does not check for
	 * null.
	 */
	private final String itemID;
	
	/**
	 * Constructor.
	 * 
	 * @param itemID
	 *        ID of the item
	 */
	public CMSItemMessage(String itemID) {
		this.itemID = itemID;
	}
	
	/**
	 * Get the ID of the item.
	 * 
	 * @return ID of the item
	 */
	public String getItemID() {
		return itemID;
	}
}
