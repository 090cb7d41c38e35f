/*
 * Adds a link from a dimension of one master query to a dimension of another inside an existing
 * analytics. The request model supplies source and destination master ids and dimension names.
 * masterVerify checks each pair before the link is appended, and each destination pair may be
 * linked only once. Every failed check adds a violation and throws before update, so no partial
 * change is saved. The updated analytics is stored and returned.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.data.OlapDepend;
import com.inet.xportal.thesis.biolap.data.OlapSource;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * OLAP Analytics add additional dependency
 *
 */
@Named("olapanalyticsdepend")
@XPortalDataService(roles = "$user_analytic", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/depend", inherit = true, transaction = true, result = "json-xstream")
public class OlapAnalyticsDependDataservice extends OlapAnalyticsAbstraction {
    @Inject
    private OlapMasterQueryBO masterBO;

    /**
     * Passes only if both values are non-empty, the master is among the analytics' masters, and
     * the loaded master query has the dimension as a key of its dimension map. Otherwise it adds a
     * violation and throws.
     */
    private void masterVerify(OlapAnalytics olapAnalytics, String masterId, String dimension) {
        if (StringUtils.hasLength(masterId) && StringUtils.hasLength(dimension)) {
            OlapSource dependency = new OlapSource();
            dependency.setOlapID(masterId);
            // The probe holds only the id, so membership is decided by OlapSource's equals against
            // the sources attached at creation.
            if (!olapAnalytics.getMasters().contains(dependency)) {
                logger.error("Master {} is not found.", masterId);
                action.getViolation().add(new ViolationDTO("QUERY_NAME", "QUERY_NAME", 1, "QUERY_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
            // The master is loaded by id alone, and the membership check above is what ties it to
            // this analytics.
            OlapMasterQuery olapMasterQuery = masterBO.load(masterId);
            // A missing master, an empty dimension map and an absent key all produce
            // DIMENSION_NOT_FOUND.
            if (olapMasterQuery == null || (
                    CollectionUtils.isEmpty(olapMasterQuery.getDimensions()) ||
                            !olapMasterQuery.getDimensions().containsKey(dimension)
            )) {
                logger.error("Master {} is not contained {} dimension.", masterId, dimension);
                action.getViolation().add(new ViolationDTO("DIMENSION_NAME", "DIMENSION_NAME", 1, "DIMENSION_NOT_FOUND"));
                throw new WebOSBOException("Bad request!");
            }
        } else {
            // A missing id and a missing dimension are both reported as QUERY_NAME_MISSED.
            logger.error("Master ID and dimension are required.");
            action.getViolation().add(new ViolationDTO("QUERY_NAME", "QUERY_NAME", 1, "QUERY_NAME_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
    }

    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, OlapAnalytics olapAnalytics, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        OlapDepend olapDepend = action.getModel(OlapDepend.class);

        // The source is verified before the destination, and the first failure stops the request.
        masterVerify(olapAnalytics, olapDepend.getSrcid(), olapDepend.getSrcdim());
        masterVerify(olapAnalytics, olapDepend.getDesid(), olapDepend.getDesdim());

        if (CollectionUtils.isEmpty(olapAnalytics.getDependency())) {
            olapAnalytics.getDependency().add(olapDepend);
        } else {
            // Uniqueness covers only the destination id and dimension. If A.region to B.region
            // exists, a new C.year to B.region is rejected, while A.region to B.year is accepted.
            for (OlapDepend depend : olapAnalytics.getDependency()) {
                if (depend.getDesid().equals(olapDepend.getDesid()) && depend.getDesdim().equals(olapDepend.getDesdim())) {
                    logger.error("Destination {} with {} dimension was linked with another", olapDepend.getDesid(), olapDepend.getDesdim());
                    action.getViolation().add(new ViolationDTO("DESTINATION", "DESTINATION", 1, "DESTINATION_DUPLICATED"));
                    throw new WebOSBOException("Bad request!");
                }
            }

            olapAnalytics.getDependency().add(olapDepend);
        }

        // The whole analytics is rewritten under its uuid, dependency list included.
        analyticsBO.update(olapAnalytics.getUuid(), olapAnalytics);

        return new ObjectWebDataservice(olapAnalytics);
    }
}
