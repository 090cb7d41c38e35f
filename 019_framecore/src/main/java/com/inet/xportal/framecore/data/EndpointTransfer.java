package com.inet.xportal.framecore.data;

import com.inet.xportal.framecore.transfer.DataExchangeService;

import java.io.Serializable;

/**
 * A registered exchange endpoint: the bean name and class of the DataExchangeService that takes
 * packages of its factory name.
 */
public class EndpointTransfer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String beanName;
    private Class<DataExchangeService> beanClazz;

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public Class<DataExchangeService> getBeanClazz() {
        return beanClazz;
    }

    /**
     * The scanner hands over the class it checked to extend DataExchangeService.
     */
    @SuppressWarnings("unchecked")
    public void setBeanClazz(Class<?> beanClazz) {
        this.beanClazz = (Class<DataExchangeService>) beanClazz;
    }
}
