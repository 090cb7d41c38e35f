/*
 * Holds a read-only summary of one procedure: a numeric id plus its name, eform UUID, field,
 * department and agency. XStream writes it under the alias "adprocedure".
 */
package com.inet.xportal.service.web.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Helper class for serialize procedure summary item
 *
 */
@XStreamAlias("adprocedure")
public class ProcedureItem {
	// - Fields

	private final long id;

	private final String name;

	private final String eformUUID;

	private final String field;

	private final String department;

	private final String agency;

	// - Constructors

	public ProcedureItem(long id, String name, String eformUUID, String field, String department, String agency) {
		// Stores each value exactly as given, with no checks, so any of the five strings may be
		// null.
		this.id = id;
		this.name = name;
		this.eformUUID = eformUUID;
		this.field = field;
		this.department = department;
		this.agency = agency;
	}

	// - Properties

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEformUUID() {
		return eformUUID;
	}

	public String getField() {
		return field;
	}

	public String getDepartment() {
		return department;
	}

	public String getAgency() {
		return agency;
	}
}
