package com.inet.xportal.thesis.ai.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.model.QueryPrediction;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

@Named("PredictionEngineBO")
public class PredictionEngineBO extends MagicContentBO<QueryPrediction> implements BeanInitiateInvoke {

    /**
     * Instantiates a new classes convertion BO.
     *
     * @param bf the content BF
     */
    @Inject
    protected PredictionEngineBO(@ContentContext(context = "CloudThesis") MagicContentBF bf) {
        // Backed by the "prediction-engine" collection in the CloudThesis content context.
        super(bf, "prediction-engine");
    }

    /**
     * loading content from name
     *
     * @param name the name of content
     * @param type the type of content
     * @return content object
     * @throws WebOSBOException when error occurred
     */
    public QueryPrediction loadByName(String name, String type) throws WebOSBOException {
        // The lookup needs both name and type, because the same name may exist under another type.
        return super.load(new QueryImpl().field("name").equal(name).field("type").equal(type));
    }

    /**
     * @param name
     * @param type
     * @return
     * @throws WebOSBOException
     */
    public boolean exists(String name, String type) throws WebOSBOException {
        // Counts instead of loading, so existence is checked without converting a record.
        return super.count(new QueryImpl().field("name").equal(name).field("type").equal(type)) > 0;
    }

    /**
     * Init.
     */
    @Override
    public void init() {
        // The name,type index serves both loadByName and exists.
        ensureIndex("name");
        ensureIndex("name,type");
    }

    /**
     * Returns class convertion object
     *
     * @return Class object
     */
    @Override
    protected Class<QueryPrediction> getClassConvetor() {
        return QueryPrediction.class;
    }
}
