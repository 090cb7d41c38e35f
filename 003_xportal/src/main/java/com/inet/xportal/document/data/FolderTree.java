/*
 * Mutable tree node holding an ID, a name and a child list that callers fill through getChildren.
 */
package com.inet.xportal.document.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder node of the folder tree; children sort by name.
 */
public class FolderTree implements Comparable<FolderTree> {
	private String uuid;
	private String name;
	private List<FolderTree> children = new ArrayList<FolderTree>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public List<FolderTree> getChildren() {
		return children;
	}

	@Override
	public int compareTo(final FolderTree o) {
		// Null names count as "", and String.compareTo is case-sensitive. So "Zeta" sorts before
		// "alpha", and a null name ties with an empty one.
		final String me = name == null ? "" : name;
		return me.compareTo(o.name == null ? "" : o.name);
	}
}
