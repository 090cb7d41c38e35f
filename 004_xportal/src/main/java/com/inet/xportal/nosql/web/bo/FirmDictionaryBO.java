/*
 * Firm-level pair-value dictionary built on AbstractPairValueBO that evicts a changed reference
 * from the PairValueManager reference cache on this node and then tells other cluster nodes to do
 * the same.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.message.PairValueMessage;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BroadcastInvoke;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 公司私有的对比关系
 *
 */
@Named("FirmDictionaryBO")
@ApplicationContext(context="FirmPairValue")
public class FirmDictionaryBO extends AbstractPairValueBO implements BroadcastInvoke {

	@Inject
	protected FirmDictionaryBO( @ContentContext( context = "CloudFirm" ) MagicContentBF bf ) {
		super(bf);
	}

	@Override
	protected void broadcastInvoke(String reference) {
		// The local entry is evicted first, then a PairValueMessage carrying the reference is sent
		// out through MessageBroadcaster.
		PairValueManager.INSTANCE.reference().removeItem(reference);
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage( FirmDictionaryBO.class , new PairValueMessage(reference)));
	}

	@Override
	public void broadcast(Object message) {
		// Receiving side: messages of any other type are ignored.
		if( message != null && message instanceof PairValueMessage ){
			PairValueMessage pvm = (PairValueMessage) message ;
			PairValueManager.INSTANCE.reference().removeItem(pvm.getReference());
		}
		
	}

}
