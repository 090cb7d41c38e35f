package com.inet.xportal.calbuilder.bo;

import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import javax.inject.Inject;
import javax.inject.Named;

@Named("CalElementBO")
public class CalElementBO extends MagicContentBO<CalElement> {
    @Inject
    protected CalElementBO(@ContentContext(context = "CalContext") MagicContentBF bf) {
        super(bf, "calbuilder-element");
    }
    protected Class<CalElement> getClassConvetor() {
        return CalElement.class;
    }
}
