/*
 * Persists CalSchedule records in the "calendar-schedule" store over the CalContext content
 * backend.
 */
package com.inet.xportal.calendar.bo;

import com.inet.xportal.calendar.model.CalSchedule;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CalScheduleBO")
public class CalScheduleBO extends MagicContentBO<CalSchedule> implements BeanInitiateInvoke {

    @Inject
    public CalScheduleBO(@ContentContext(context = "CalContext") MagicContentBF bf) {
        super(bf, "calendar-schedule");
    }

    @Override
    public void init() {
        // An index on headerID is created when the bean is initiated.
        ensureIndex("headerID");
    }

    @Override
    protected Class<CalSchedule> getClassConvetor() {
        return CalSchedule.class;
    }
}
