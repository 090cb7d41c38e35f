/*
 * Nightly cleanup job that runs through SchedulerBizBase: it pushes a cleaner message for the
 * system temporary folder, then calls expired() on the file-conversion state store and the query
 * store. The cron expression fires at 01:00 every day.
 */
package com.inet.xportal.nosql.web.scheduler;

import com.inet.xportal.nosql.web.bo.DataSSQueryBO;
import com.inet.xportal.nosql.web.bo.FileConvertStateBO;
import com.inet.xportal.web.annotation.XPortalCronExpression;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.CleanerFileMessage;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

/**
 * Schedule service to clean temporary files and expired records, scheduler fired daily(1:00/AM).
 * 
 */
@Named("TemporaryFileCleanerScheduler")
@Default
@XPortalCronExpression(expression = "0 0 1 * * ? *")
public class TemporaryFileCleanerScheduler extends SchedulerBizBase {

    @Inject
    private PushEventBO eventBO;

    @Inject
    private FileConvertStateBO stateBO;
    @Inject
    private DataSSQueryBO queryBO;
    @Override
    protected void biz(JSONObject parameter) {
        // The message carries the temporary system path; the stored parameter is never read here.
        this.eventBO.message(new CleanerFileMessage(WebContext.INSTANCE.tmpSystemPath()));
        // Clean up temporary file records.
        this.stateBO.expired();
        this.queryBO.expired();
    }

}
