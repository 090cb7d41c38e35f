/*
 * Holds the name of a collection to join and the key array used to match documents. The shorter
 * constructors fill the second slot with "_id".
 */
package com.inet.xportal.xdb.query.impl;

import org.bson.Document;

/**
 *
 * @param <T> the document type of the query result
 */
public class JoinOn<T extends Document> extends QueryImpl<T> {

	private final String collection;
	private final String[] onkey;

	public JoinOn(String collection, String me) {
		this(collection, me, "_id", null);
	}

	public JoinOn(String collection, String me, String key) {
		this(collection, me, "_id", key);
	}

	public JoinOn(String collection, String me, String key, String key2) {
		// Packs the keys as {me, key, key2}; the two-argument form yields {me, "_id", null}.
		this(collection, new String[]{me, key, key2});
	}

	public JoinOn(String collection, String[] key) {
		this.collection = collection;
		this.onkey = key;
	}

	public String getCollection() {
		return collection;
	}

	public String[] getOnkey() {
		return onkey;
	}

}
