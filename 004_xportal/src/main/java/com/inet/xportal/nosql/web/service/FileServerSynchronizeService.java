/*
 * Event handler that sends a FileServerEnvelope to the file server through MagicFileServerBO. It
 * then broadcasts the same envelope to the cluster, tagged with MagicFileServerBO as the target
 * class.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.bo.MagicFileServerBO;
import com.inet.xportal.nosql.web.data.FileServerEnvelope;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("FileServerSynchronizeService")
@XPortalEvent(clazz = FileServerEnvelope.class)
public class FileServerSynchronizeService implements EventProvider<FileServerEnvelope> {

	private static final Logger logger = LoggerFactory.getLogger(FileServerSynchronizeService.class);

	@Inject
	private MagicFileServerBO fileserverBO;

	@Override
	public void delivery(FileServerEnvelope envelope) {

		try {

			// An envelope whose matrix is null or empty gets the files matrix configured in
			// ConfigureLoader before the transfer.
			if (envelope.getMatrix() == null || envelope.getMatrix().length <= 0) {
				envelope.setMatrix(ConfigureLoader.INSTANCE.filesMatrix());
			}

			fileserverBO.fileserver(envelope);

		} catch (Throwable err) {
			logger.warn("File synch to fileserver fail.", err);
		}

		// This runs outside the try, so the broadcast happens even when the local transfer failed;
		// the envelope carries any matrix filled in above.
		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(MagicFileServerBO.class, envelope));
	}
}
