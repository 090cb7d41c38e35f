/*
 * Holds a tile definition: its name, which also serves as its key, plus a base definition, a
 * preparer class name, a template and an extension. It also carries a mutable attribute list and a
 * design-mode flag that starts false. The constructors chain so that any argument left out becomes
 * null, except the preparer, which the two-argument form sets to a fixed class name.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TileDefinitionDTO implements Serializable {
	private static final long serialVersionUID = -8442399828118610471L;

	private String base;
	private final String name;

	private final String preparer;
	private final String template;
	private final String extension;

	private boolean designMode;
	private List<TileAttributeDTO> attributes;

	/**
	 * Example: new TileDefinitionDTO("home", "layout") gives preparer
	 * "com.inet.xportal.web.struts.interceptor.PageViewPrepaper", template null and extension
	 * null.
	 */
	public TileDefinitionDTO(final String name, final String base) {
		this(name, base,
				"com.inet.xportal.web.struts.interceptor.PageViewPrepaper",
				null);
	}

	public TileDefinitionDTO(final String name, final String base,
			final String preparer, final String template) {
		this(name, base, preparer, template, null);
	}

	public TileDefinitionDTO(final String name, final String base,
			final String preparer, final String template,
			final String extension) {
		this.designMode = false;

		this.name = name;
		this.base = base;
		this.preparer = preparer;
		this.template = template;
		this.extension = extension;
		this.attributes = new ArrayList<TileAttributeDTO>();
	}

	public List<TileAttributeDTO> getAttributes() {
		return attributes;
	}

	/**
	 * Replaces the list reference itself, so later getAttributes calls return whatever list was
	 * passed in.
	 */
	public void setAttributes(final List<TileAttributeDTO> attributes) {
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public String getBase() {
		return base;
	}

	public void setBase(final String base) {
		this.base = base;
	}

	public String getPreparer() {
		return preparer;
	}

	public String getTemplate() {
		return template;
	}

	public String getExtension() {
		return extension;
	}

	public boolean isDesignMode() {
		return designMode;
	}

	public void setDesignMode(final boolean designMode) {
		this.designMode = designMode;
	}

	public String getKey() {
		return getName();
	}

}
