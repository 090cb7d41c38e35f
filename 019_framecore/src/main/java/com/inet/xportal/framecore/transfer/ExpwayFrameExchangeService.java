package com.inet.xportal.framecore.transfer;

import com.inet.xportal.framecore.annotation.ExchangeEndpoint;

import javax.inject.Named;

/**
 * Endpoint of the "EXPWAY-FRAME-FACTORY" packages: the application type this part's own senders
 * set on their ed.xml and the factory of the citizen download scheduler.
 */
@Named("ExpwayFrameExchangeService")
@ExchangeEndpoint(name = "EXPWAY-FRAME-FACTORY")
public class ExpwayFrameExchangeService extends DataExchangeService {
}
