/*
 * Pairs a CloudApplication with its PaymentSchedule, the same shape PolicyDTO uses for price
 * policies; both references are kept as given and may be null.
 */
package com.inet.xportal.module.web.data;

import com.inet.xportal.module.web.model.CloudApplication;

public class ServiceDTO {
    private final CloudApplication application;
    private final PaymentSchedule option;

    public ServiceDTO(CloudApplication application, PaymentSchedule option) {
        this.application = application;
        this.option = option;
    }

    public CloudApplication getApplication() {
        return application;
    }

    public PaymentSchedule getOption() {
        return option;
    }
}
