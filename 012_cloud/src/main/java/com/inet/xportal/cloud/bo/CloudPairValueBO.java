/*
 * Pair-value store kept in the CloudMngm content factory, with cluster-wide cache clearing. A
 * local change removes the reference from PairValueManager and broadcasts a PairValueMessage
 * tagged with this class, and each receiving node removes the same entry.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.message.PairValueMessage;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BroadcastInvoke;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 
 * PairValueBO
 */

@Named("CloudPairValueBO")
@ContentContext(context = "CloudPairValue")
public class CloudPairValueBO extends AbstractPairValueBO implements BroadcastInvoke {

	@Inject
	protected CloudPairValueBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
		super(bf);
	}

	@Override
	protected void broadcastInvoke(String reference) {
		// the cached settings of the reference are read again from the store, here and on the other nodes
		PairValueManager.INSTANCE.reference().removeItem(reference);
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CloudPairValueBO.class, new PairValueMessage(reference)));
	}

	/**
	 * Receiving nodes only clear their own cache entry and do not broadcast again; other message
	 * types are ignored.
	 */
	@Override
	public void broadcast(Object message) {
		if (message instanceof PairValueMessage) {
			PairValueManager.INSTANCE.reference().removeItem(((PairValueMessage) message).getReference());
		}
	}

}
