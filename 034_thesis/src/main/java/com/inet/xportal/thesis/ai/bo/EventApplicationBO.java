package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.model.EventApplication;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * App event
 */
@Named("EventApplicationBO")
public class EventApplicationBO extends MagicContentBO<EventApplication> implements BeanInitiateInvoke {

    /**
     * Instantiates a new classes convertion BO.
     *
     * @param bf the content BF
     */
    @Inject
    protected EventApplicationBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        // Backed by the "prediction-event" collection in the CloudThesis content context.
        super(bf, "prediction-event");
    }

    /**
     * loading content from name
     *
     * @param name the name of content
     * @return content object
     * @throws WebOSBOException when error occurred
     */
    public EventApplication loadByName(String name) throws WebOSBOException {
        // Returns a match for the name, served by the "name" index from init(). Nothing here
        // enforces unique names.
        return super.load(new QueryImpl().field("name").equal(name));
    }

    /**
     * Init.
     */
    @Override
    public void init() {
        ensureIndex("name");
    }

    /**
     * Returns class convertion object
     *
     * @return Class object
     */
    @Override
    protected Class<EventApplication> getClassConvetor() {
        return EventApplication.class;
    }
}
