/*
 * Runs framework start-up work in order: ACL seeding first, then Excel template setup. An
 * exception from ACL seeding stops the template step from running.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Web 框架 初始化<br>
 */
@Named("FrameCoreInitBO")
public class FrameCoreInitBO implements BeanInitiateInvoke {

    /** Excel 模板初始化 */
    @Inject
    private TemplateExcelInitBO tempExcelBO;

    /** ACL 初始化 */
    @Inject
    private ACLInitBO aclInitBO;

    /**
     * @see com.inet.xportal.web.interfaces.BeanInitiateInvoke#init()
     */
    @Override
    public void init() {
        this.aclInitBO.init();
        this.tempExcelBO.init();
    }

}
