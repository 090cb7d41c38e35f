/*
 * Callback contract: implementations receive a firm's information to initialise it.
 */
package com.inet.xportal.module.web.plugin;

import com.inet.xportal.module.web.model.FirmInformation;

public interface BeanFirmInitiateInvoke {

    public void firmInitiation(FirmInformation firm);

}
