/*
 * Downloads a batch of waiting EDXML packages for one firm and feeds each one to the parser
 * through the data exchange endpoint registered under the factory name. The endpoint is resolved
 * once per run from the endpoint cache filled by the annotation scanner, and its bean is fetched
 * from the web context. If either is missing, the whole batch is skipped. Each package is written
 * to a temporary file and parsed if it is non-empty, and the file is removed afterwards.
 */
package com.inet.xportal.framecore.scheduler;

import com.inet.xportal.camel.bo.CamelUtilBO;
import com.inet.xportal.camel.data.UndeliveryPackage;
import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.cache.EndpointTransferManager;
import com.inet.xportal.framecore.data.EndpointTransfer;
import com.inet.xportal.framecore.transfer.DataExchangeService;
import com.inet.xportal.framecore.util.EdXmlUtil;
import com.inet.xportal.web.context.WebContext;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Download edxml data to parsing runable task
 *
 */
public class EDXMLDownloadRunable implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(EDXMLDownloadRunable.class);
    private final CamelUtilBO camelBO;
    private final FirmRegister firmRegister;
    private final List<UndeliveryPackage> items;
    private final String factory;
    private final FirmRegisterDTO firmInf;

    public EDXMLDownloadRunable(CamelUtilBO camelBO, FirmRegister firmRegister,
            FirmRegisterDTO firmInf, String factory, List<UndeliveryPackage> items) {
        this.camelBO = camelBO;
        this.firmRegister = firmRegister;
        this.firmInf = firmInf;
        this.factory = factory;
        this.items = items;
    }

    @Override
    public void run() {

        EndpointTransfer transfer = EndpointTransferManager.INSTANCE.endpoint().getItem(factory);
        if (transfer == null) {
            logger.warn("Endpoint is not found!");
            return;
        }

        DataExchangeService endpoint = WebContext.INSTANCE.cache().getBean(transfer.getBeanName(),
                transfer.getBeanClazz());
        if (endpoint == null) {
            logger.warn("Endpoint service {} is fail!", transfer.getBeanName());
            return;
        }

        for (UndeliveryPackage up : this.items) {
            logger.debug("Download {} package of {}", up.getSubject(), firmRegister.getOrganName());
            // The file name comes from the package UUID, so each package in the batch gets its own
            // temporary file in the system temp path.
            final File edxml = new File(WebContext.INSTANCE.tmpSystemPath(), up.getUuid() + ".tmp");
            try {
                this.camelBO.edxmlDownload(edxml, firmRegister, up.getUuid());

                // An empty download of length 0 is not parsed, but the finally block still deletes
                // it.
                if (edxml != null && edxml.length() > 0) {
                    logger.debug("EDxml with size {} is parsing...", edxml.length());
                    EdXmlUtil.edXMLParser(firmInf, endpoint, edxml, logger);
                }
            } catch (Throwable e) {
                // Any failure, whether in download or parsing, is logged and the loop moves on to
                // the next package, so one bad package does not stop the batch.
                logger.warn("EDXML was bad format: {}", e);
            } finally {
                if (edxml.exists()) {
                    edxml.delete();
                }
            }
        }
    }
}
