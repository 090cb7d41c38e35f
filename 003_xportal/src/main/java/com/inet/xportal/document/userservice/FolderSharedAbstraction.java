/*
 * Reduces a folder search result so that no kept folder has its direct parent kept alongside it.
 * Each folder is processed in list order, and the map holds the current survivors keyed by uuid.
 */
package com.inet.xportal.document.userservice;

import com.inet.xportal.document.model.FolderDocument;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class FolderSharedAbstraction extends DataServiceMarker {
	protected final SearchDTO<FolderDocument> rootFilter(SearchDTO<FolderDocument> search) {
		if(search != null && search.getTotal() > 0) {
			ConcurrentMap<String, FolderDocument> tmp = new ConcurrentHashMap<>();
			for(FolderDocument ref: (List<FolderDocument>) (List) search.getItems()) {
				// Skipping a folder here means a folder that was already kept covers it. For
				// example, with A and then B (whose parent is A), B is dropped here. With B and
				// then A, B is removed later by removeChildren(A).
				if(tmp.containsKey(ref.getParentID())) continue;
				tmp.put(ref.getUuid(), ref);
				removeChildren(ref.getUuid(), tmp);
			}
			// The total is reset to the survivor count, not the original search total.
			return new SearchDTO<FolderDocument>(new ArrayList<>(tmp.values()), tmp.size());
		}
		return search;
	}

	private void removeChildren(String uuid, ConcurrentMap<String, FolderDocument> tmp) {
		// ConcurrentHashMap iterators are weakly consistent, so removing entries during this loop
		// does not throw ConcurrentModificationException. Only direct children are removed.
		for(FolderDocument ref: tmp.values()) {
			if(uuid.equals(ref.getParentID())) {
				tmp.remove(ref.getUuid());
			}
		}
	}
}
