/*
 * Extends DocumentHistory with a list of DocumentKey entries that starts empty, and adds a clone
 * that copies every inherited field.
 */
package com.inet.xportal.camel.data;

import java.util.ArrayList;
import java.util.List;

public class ProcessHistory extends DocumentHistory {

	private List<DocumentKey> elements;

	{
		elements = new ArrayList<DocumentKey>();
	}

	@Override
	public DocumentHistory clone(){
		// The new object's initializer stamps the current time, which setSentDate then overwrites
		// with this record's sent date.
		ProcessHistory clone = new ProcessHistory();
		clone.setCompletedDate(this.getCompletedDate());
		clone.setDeadline(this.getDeadline());
		clone.setOrganAddress(this.getOrganAddress());
		clone.setOrganId(this.getOrganId());
		clone.setOrganName(this.getOrganName());
		clone.setSentDate(this.getSentDate());
		clone.setSrcDepart(this.getSrcDepart());
		clone.setSrcSender(this.getSrcSender());
		clone.setSrcUnitName(this.getSrcUnitName());
		clone.setTargetDepart(this.getTargetDepart());
		clone.setTargetReceiver(this.getTargetReceiver());
		clone.setTargetUnitName(this.getTargetUnitName());
		// A fresh list, so adding or removing keys on the clone leaves this list alone, but the
		// DocumentKey objects are shared; a null list stays null.
		clone.setElements(elements == null ? null : new ArrayList<DocumentKey>(elements));

		return clone;
	}

	public List<DocumentKey> getElements() {
		return elements;
	}

	public void setElements(List<DocumentKey> elements) {
		this.elements = elements;
	}

}
