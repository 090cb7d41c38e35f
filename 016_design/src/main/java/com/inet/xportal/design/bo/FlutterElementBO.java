/*
 * Keeps one Flutter element definition per type in the flutter-element collection, bound to the
 * CloudMngm content context. add works as an upsert. It loads by type through loadByName, and if a
 * record exists it copies the incoming attribute onto it and updates it in place, keeping the
 * stored uuid. Otherwise it inserts a new record.
 */
package com.inet.xportal.design.bo;

import com.inet.xportal.design.model.FlutterElement;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * FlutterElementBO
 */
@Named("FlutterElementBO")
public class FlutterElementBO extends MagicContentBO<FlutterElement> implements BeanInitiateInvoke {

    // Collection name
    public static final String COLLECTION = "flutter-element";

    @Inject
    protected FlutterElementBO(@ContentContext(context="CloudMngm") MagicContentBF bf) {
        super(bf, COLLECTION);
    }

    /* Override Methods */

    @Override
    public String add(FlutterElement elementType) throws WebOSBOException {
        // loadByName matches the type field, so the element's type is the lookup key rather than a
        // separate name.
        FlutterElement dbET = loadByName(elementType.getType());
        if (dbET != null) {
            // update
            dbET.setType(elementType.getType());
            dbET.setAttribute(elementType.getAttribute());
            // Updating the loaded record instead of inserting keeps a single record per type; the
            // uuid returned is the one already stored.
            super.update(dbET.getUuid(), dbET);
            return dbET.getUuid();
        } else {
            // add
            return super.add(elementType);
        }
    }

    @Override
    protected Class<FlutterElement> getClassConvetor() {
        return FlutterElement.class;
    }

    @Override
    public void init() {
        ensureIndex("type");
    }

    /**
     * Get FlutterElement by the element name
     * 
     * @param elementName element name
     * @return element json object
     * @throws WebOSBOException
     */
    public FlutterElement loadByName(String elementName) throws WebOSBOException {
        return super.load(new QueryImpl().field("type").equal(elementName));
    }

}
