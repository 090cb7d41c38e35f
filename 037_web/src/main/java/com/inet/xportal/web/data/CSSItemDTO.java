/*
 * Describes one stylesheet reference: id, name, module, media type, site and versioned web path.
 * Items compare and hash by web path alone, ignoring case, so duplicates of one file collapse in
 * hash-based collections.
 */
package com.inet.xportal.web.data;

import com.inet.xportal.web.util.PageUtil;

import java.io.Serializable;

public class CSSItemDTO implements Serializable {
	private static final long serialVersionUID = 8931867271548369935L;
	private final String uuid;
	private final String name;
	private final String module;
	private final String media;
	private String site;
	private final String webfile;

	public CSSItemDTO(String uuid, String name, String module, String site) {
		// The short form defaults media to "screen" and uses the name as the web path.
		this(uuid, name, module, "screen", site, name);
	}

	public CSSItemDTO(String uuid, String name, String module, String media, String site, String webfile) {
		this.uuid = uuid;
		this.name = name;
		this.module = module;
		this.media = media;
		this.site = site;
		// The stored path is the one PageUtil.builderURLVersion returns, and equals and hashCode
		// work on this returned value.
		this.webfile = PageUtil.builderURLVersion(webfile);
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getModule() {
		return module;
	}

	public String getMedia() {
		return media;
	}

	public String getSite() {
		return site;
	}

	/**
	 * Site is the only mutable field, and it plays no part in equality or hashing.
	 */
	public void setSite(String site) {
		this.site = site;
	}

	public String getWebfile() {
		return webfile;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (webfile != null) {
			// Case-insensitive hash, consistent with equalsIgnoreCase in equals.
			for (int i = 0; i < webfile.length(); ) {
				int cp = webfile.codePointAt(i);
				// Each code point is folded to upper and then lower case, so characters that
				// equalsIgnoreCase treats as equal hash alike; "A.css" and "a.css" get the same
				// hash.
				result = prime * result + Character.toLowerCase(Character.toUpperCase(cp));
				i += Character.charCount(cp);
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Only the web path is compared, so items with different uuid, name, module or media are
		// still equal when their paths match ignoring case.
		if (obj instanceof CSSItemDTO)
			return ((CSSItemDTO) obj).getWebfile().equalsIgnoreCase(getWebfile());
		return false;
	}
}
