/*
 * Keeps (dbname, folder) pairs that mark a folder as exclusive: register writes a pair, unregister
 * deletes it, exclusive tests whether it is present, and folders lists the folder names recorded
 * for one database.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.DataSSExclusive;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("DataSSExclusiveBO")
public class DataSSExclusiveBO extends MagicContentBO<DataSSExclusive> implements BeanInitiateInvoke {

	@Inject
	public DataSSExclusiveBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-datassfolderexl");
	}

	/**
	 * Identifying folder is exclusive
	 */
	public void register(String dbname, String folder) {
		Query query = new QueryImpl().field("folder").equal(folder).field("dbname").equal(dbname);
		// The values set are the same ones the query matches on, so registering a pair again
		// writes identical data.
		super.update((UpdateImpl) new UpdateImpl().set("folder", folder).set("dbname", dbname), (QueryImpl) query, true);
	}

	/**
	 * Remove an identifying exclusive
	 */
	public void unregister(String dbname, String folder) {
		remove(new QueryImpl().field("folder").equal(folder).field("dbname").equal(dbname));
	}

	/**
	 * Whether the folder is exclusive or not
	 */
	public boolean exclusive(String dbname, String folder) {
		// Any matching record at all counts as exclusive.
		return count(new QueryImpl().field("folder").equal(folder).field("dbname").equal(dbname)) > 0;
	}

	/**
	 * Get all folders are exclusive
	 */
	public List<String> folders(String dbname) {
		// Returns distinct names, so a folder recorded more than once appears only once.
		return distinct("folder", new QueryImpl().field("dbname").equal(dbname));
	}

	/**
	 * Init indexing
	 */
	public void init() {
		// The index leads with dbname, so it serves folders as well as the pair lookups.
		ensureIndex("dbname,folder");
	}

	@Override
	protected Class<DataSSExclusive> getClassConvetor() {
		return DataSSExclusive.class;
	}
}
