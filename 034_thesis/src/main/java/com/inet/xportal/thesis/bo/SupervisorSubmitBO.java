/*
 * Persists SupervisorSubmit records in the supervisor-submit collection of the CloudThesis content
 * store. add keeps one record per analyticType by updating an existing match instead of inserting
 * a new one. The other methods find records by analytic type, remove them by supervisor id, and
 * look up supervisor ids or existence by ingestion spec id. init indexes each of those three
 * fields.
 */
package com.inet.xportal.thesis.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.thesis.model.SupervisorSubmit;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

@Named("SupervisorSubmitBO")
public class SupervisorSubmitBO extends MagicContentBO<SupervisorSubmit> implements BeanInitiateInvoke{
    /**
     * Maps the attribute child to JSONObject, so the stored attribute is converted into a
     * JSONObject. Callers such as OlapQueryAbstract then read it with getString.
     */
    private static final Map<String, Class<?>> children = new HashMap<>();
    
    static {
        children.put("attribute", JSONObject.class);
    }
    
    @Inject
    protected SupervisorSubmitBO(@ContentContext(context = "CloudThesis")MagicContentBF factory) {
        super(factory, "supervisor-submit");
    }

    @Override
    public String add(SupervisorSubmit submit) throws WebOSBOException {
        // A match keeps its uuid and receives the incoming submit's fields, and that uuid is
        // returned. Repeated adds for one analytic type therefore yield the same id.
        SupervisorSubmit saved = super.load(new QueryImpl().field("analyticType").equal(submit.getAnalyticType()));
        if (saved != null) {
            super.update(saved.getUuid(), submit);
            return saved.getUuid();
        } else {
            return super.add(submit);
        }
    }

    public SupervisorSubmit loadByAnalyticType(String analyticType) throws WebOSBOException {
        return super.load(new QueryImpl().field("analyticType").equal(analyticType));
    }

    public void removeBySuperID(String supervisorID) throws WebOSBOException {
        super.remove(new QueryImpl().field("supervisorID").equal(supervisorID));
    }

    public void removeBySuperID(List<String> supervisorIDs) throws WebOSBOException {
        // Removes every record whose supervisorID is any one of the given ids.
        super.remove(new QueryImpl().field("supervisorID").in(supervisorIDs));
    }

    public List<String> queryBySpecID(String ingestionSpecID) throws WebOSBOException {
        // Returns each distinct supervisorID among records that use the given ingestion spec id.
        return super.distinct("supervisorID", new QueryImpl().field("ingestionSpecID").equal(ingestionSpecID));
    }
    
    public boolean existsSpecID(String ingestionSpecID) throws WebOSBOException {
        long count = super.count(new QueryImpl().field("ingestionSpecID").equal(ingestionSpecID));
        return count > 0;
    }
    
    @Override
    public void init() {
        ensureIndex("analyticType");
        ensureIndex("supervisorID");
        ensureIndex("ingestionSpecID");
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return children;
    }
    
    @Override
    protected Class<SupervisorSubmit> getClassConvetor() {
        return SupervisorSubmit.class;
    }
    
}
