package com.inet.xportal.module.datacenter.bo;

import com.inet.xportal.module.web.model.ShardingDatabase;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Sharded collections of the databases, one record per database and collection.
 */
@Named("ShardingDatabaseBO")
public class ShardingDatabaseBO extends MagicContentBO<ShardingDatabase> implements BeanInitiateInvoke {

	@Inject
	protected ShardingDatabaseBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloudms-sharding-database");
	}

	/**
	 * Stores the sharding of a collection; an existing record of the same database and collection
	 * keeps its uuid and takes the new settings. Returns the record uuid.
	 */
	public String register(ShardingDatabase shard) throws WebOSBOException {
		ShardingDatabase exists = load(new QueryImpl().field("database").equal(shard.getDatabase())
				.field("collection").equal(shard.getCollection()));
		if (exists == null)
			return super.add(shard);
		shard.setUuid(exists.getUuid());
		super.update(exists.getUuid(), shard);
		return exists.getUuid();
	}

	@Override
	protected Class<ShardingDatabase> getClassConvetor() {
		return ShardingDatabase.class;
	}

	@Override
	public void init() {
		ensureIndex("database,collection");
	}
}
