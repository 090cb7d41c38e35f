/*
 * Tracks which firm contexts live on each database address of a factory, one record per factory
 * and address in the cloud-db-partition collection. Register and unregister load that record by
 * factory and address, change its firms list, and write it back only when the list actually
 * changed.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.model.CloudDBPartition;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudDBPartitionBO")
public class CloudDBPartitionBO extends MagicContentBO<CloudDBPartition> {

	@Inject
	protected CloudDBPartitionBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf, "cloud-db-partition");
	}

	@Override
	public String add(CloudDBPartition db) throws WebOSBOException {
		// The base add receives the field names factory and address alongside the record.
		return super.add(db, "factory", "address");
	}

	public CloudDBPartition loadByAddress(String factory, String address) throws WebOSBOException {
		Query query = new QueryImpl().field("factory").equal(factory).field("address").equal(address);
		return super.load((QueryImpl) query);
	}

	public CloudDBPartition loadByFirmContext(String factory, String firmctx) throws WebOSBOException {
		// Filters the firms field against a single firm context within the factory.
		Query query = new QueryImpl().field("factory").equal(factory).field("firms").equal(firmctx);
		return super.load((QueryImpl) query);
	}

	public CloudDBPartition firmDBRegister(String factory, String address, String firmctx) throws WebOSBOException {
		CloudDBPartition cloudDBPartition = this.loadByAddress(factory, address);
		// No record for the address returns null, so registering never creates a partition; a firm
		// already listed causes no write.
		if (cloudDBPartition != null) {
			if (!cloudDBPartition.getFirms().contains(firmctx)) {
				cloudDBPartition.getFirms().add(firmctx);
				super.update(cloudDBPartition.getUuid(), cloudDBPartition);
			}
		}
		return cloudDBPartition;
	}

	public CloudDBPartition firmDBUnregister(String factory, String address, String firmctx) throws WebOSBOException {
		CloudDBPartition cloudDBPartition = this.loadByAddress(factory, address);
		// Mirror of register: null when the address is unknown, and no write when the firm is not
		// listed.
		if (cloudDBPartition != null) {
			if (cloudDBPartition.getFirms().contains(firmctx)) {
				cloudDBPartition.getFirms().remove(firmctx);
				super.update(cloudDBPartition.getUuid(), cloudDBPartition);
			}
		}
		return cloudDBPartition;
	}

	@Override
	protected Class<CloudDBPartition> getClassConvetor() {
		return CloudDBPartition.class;
	}

}
