package com.inet.xportal.xdb;

import com.mongodb.client.MongoClient;

import org.bson.Document;

/**
 * A configured database connection source: the database name, its context and the settings it
 * was built from. T is the database handle a client gives.
 */
public abstract class AbstractDbConnection<T> {

	private final String name;
	private final String context;
	private final Document configuration;

	protected AbstractDbConnection(String name, String context, Document configuration) {
		this.name = name;
		this.context = context;
		this.configuration = configuration;
	}

	/**
	 * The database name.
	 */
	public String getName() {
		return name;
	}

	public String getContext() {
		return context;
	}

	public Document getConfiguration() {
		return configuration;
	}

	/**
	 * The database handle of the client.
	 */
	public abstract T get(MongoClient client);
}
