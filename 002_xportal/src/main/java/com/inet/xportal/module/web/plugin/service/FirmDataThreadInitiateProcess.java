/*
 * Runs the discovered firm initiator beans for one organization profile on its own thread, inside
 * a single transaction. It walks the class list that DeployServiceAbstraction fills, fetches each
 * bean from the web context cache and calls its initiation method.
 */
package com.inet.xportal.module.web.plugin.service;

import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.plugin.BeanFirmInitiateInvoke;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.transaction.JTASupported;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirmDataThreadInitiateProcess implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(FirmDataThreadInitiateProcess.class);

    private final FirmInformation profile;

    private final JTASupported jta;

    public FirmDataThreadInitiateProcess(final JTASupported jta, final FirmInformation profile) {
        this.jta = jta;
        this.profile = profile;
    }

    @Override
    public void run() {
        logger.info("Firm {} data initiating...");
        try {
            this.jta.begin();
            // A class with no bean in the cache is skipped without a log entry.
            for (Class requestClass : DeployServiceAbstraction.dataClazzes) {
                BeanFirmInitiateInvoke beanObject = (BeanFirmInitiateInvoke) WebContext.INSTANCE.cache().getBean(requestClass);
                if (null != beanObject) {
                    logger.debug("Bean {} is executing...", requestClass);
                    beanObject.firmInitiation(this.profile);
                }
            }
            this.jta.commit();
        } catch (Throwable ex) {
            // One failure rolls back the work of every bean run so far in this transaction, not
            // only the failing one.
            this.jta.rollback();
            logger.error("Initiate data fail.", ex);
        }
        logger.info("Firm data intiated successfully.");
    }

}
