/*
 * Builds, on first use, the table of roles that can be granted to firm members, and returns a copy
 * of it as JSON. It scans the configured web URL for classes annotated with @Named and keeps those
 * that extend PrefixMemberRole with an inherited page request. Each role such a class declares is
 * recorded with that service's description. The static map is shared by all requests, so it is
 * filled and read under a lock on the map itself.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.provider.PrefixMemberRole;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMS Firm member service - Load all possible roles
 * 
 *
 */
@Named("cmsdesignmemberrole")
@XPortalDataService(roles = { "$sub_admin" }, description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/member/role", inherit = true, result = "json-xstream")
public class CMSMemberRoleDataservice extends DataServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(CMSMemberRoleDataservice.class);
    // The members roles which can be grant for a particular designer
    private static final Map<String, String> roles = new HashMap<String, String>();
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */

    @SuppressWarnings("unchecked")
    @Override
    protected WebDataService service(AbstractBaseAction action,
                                     Map<String, Object> metaData)
                                                                  throws WebOSBOException {

        // The lock keeps two first requests from scanning at once and stops a reader from seeing a
        // half-filled map. The scan runs whenever the map is empty, so if it finds no roles it is
        // tried again on the next call.
        synchronized (roles) {
        if (roles.size() == 0) {
            try {
                // The scan is limited to classes carrying @Named; the keys of the result are class
                // names, loaded one by one below.
                HashMap<String, ?> map = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(),
                                                                    new String[] { Named.class.getName() });
                if (!CollectionUtils.isEmpty(map)) {

                    for (String clsStr : map.keySet()) {

                        // This load sits inside the inner try, so a class that cannot be loaded
                        // is logged and skipped like any other failure.
                        try {
                            Class<?> cls = ClassUtils.forName(clsStr);
                            // A class counts only if it extends PrefixMemberRole, has both portal
                            // annotations and has inherit set on its page request. Every other
                            // scanned class is passed over without a log entry.
                            if (ClazzUtils.isExtendedFrom(cls, PrefixMemberRole.class)) {
                                if (cls.isAnnotationPresent(XPortalDataService.class)
                                    && cls.isAnnotationPresent(XPortalPageRequest.class)
                                    && cls.getAnnotation(XPortalPageRequest.class).inherit()) {
                                    XPortalDataService dat = cls.getAnnotation(XPortalDataService.class);
                                    if (dat.roles() != null && dat.roles().length > 0) {
                                        for (String str : dat.roles()) {
                                            // The first class seen for a role sets its
                                            // description. For example, if two services both
                                            // declare "$editor", the second one found is ignored,
                                            // and HashMap iteration order decides which comes
                                            // first.
                                            if (!roles.containsKey(str)) {
                                                roles.put(str, dat.description());
                                                logger.debug("Role {} is added to member role list.", str);
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (Throwable e1) {
                            logger.warn("Service {} fail", clsStr, e1);
                        }
                    }
                }
            } catch (Throwable t) {
                // A failure in the scan itself is logged, and the map keeps whatever roles were
                // added before it.
                logger.warn("Service fail", t);
            }
        }

        // Returns a copy of the shared map.
        return new ObjectWebDataservice(new HashMap<String, String>(roles));
        }
    }

}
