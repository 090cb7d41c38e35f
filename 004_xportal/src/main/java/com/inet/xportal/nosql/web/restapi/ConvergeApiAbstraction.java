/*
 * Runs every registered converge service of a requested type in one request and gathers their JSON
 * results into a single search DTO. Each overload of execute narrows to the five-argument form:
 * the multipart one first parses uploads into files and a parameter map, and the DTO one passes no
 * files. The main loop looks up each service's bean and optionally checks the caller's role and
 * permission against the firm of organId through roleMatched. It then merges each bean's output
 * via SearchDTOUtil, using a page resolved by pageService. A service that fails or is denied is
 * logged and skipped, so the rest still contribute.
 */
package com.inet.xportal.nosql.web.restapi;

import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.ConvergeParamDTO;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SearchDTOUtil;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.ConvergeServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ConvergeService;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convergence service provide user communication from any of site page in cluster.
 * <p>
 * The service can be executed in convergence mode, by executing all converging services at one request.
 * <p>
 * When prefix defined of same service bean, its can be executed in shared and casting mode, by choosing
 * firm of the site that request is for current site.
 */
public abstract class ConvergeApiAbstraction extends RESTfulServiceMarker {

    protected static final Logger logger = LoggerFactory.getLogger(ConvergeApiAbstraction.class);

    /**
     * Execute a registered service is from {@ConvergeService}
     * 
     * @param type service type
     * @param checkRole if is required double check of roles in services of converges
     * @param organId service firm uuid
     * @param request for multipart parsing
     * @return search result
     */
    protected ConvergeSearchDTO<JSONObject> execute( //
                    String type, //
                    boolean checkRole, //
                    String organId, //
                    MultipartFormDataInput request//
    ) {

        // uploadParser fills this map with the form's non-file fields while returning the saved
        // files; the same map is then handed on as the service parameters.
        final Map<String, Object> param = new HashMap<String, Object>();
        return execute(type, checkRole, organId, uploadParser(request, getUploadSaveDir(), param), param);
    }

    /**
     * Execute a registered service is from {@ConvergeService}
     * 
     * @param type service type
     * @param checkRole check current roles allowed given service
     * @param organId service firm uuid
     * @param paramDTO parameters
     * @return search result
     */
    protected ConvergeSearchDTO<JSONObject> execute( //
                    String type, //
                    boolean checkRole, //
                    String organId, //
                    ConvergeParamDTO paramDTO//
    ) {

        // A null file list makes the main loop call the convergeService variant without files.
        return execute(type, //
                        checkRole, //
                        organId, //
                        null, //
                        paramDTO.getParams());
    }

    /**
     * Execute a registered service is from {@ConvergeService}
     * 
     * @param type service type
     * @param checkRole check current roles allowed given service
     * @param organId service firm uuid
     * @param files to call do upload
     * @param params
     * @return search result
     */
    protected ConvergeSearchDTO<JSONObject> execute( //
                    String type, //
                    boolean checkRole, //
                    String organId, //
                    List<FileInfoDTO> files, //
                    Map<String, Object> params//
    ) {

        // With no converge service registered, an empty DTO is returned at once.
        if (ConvergeServiceManager.INSTANCE.services().cacheSize() > 0) {

            // Results of all matching services accumulate in this one list; converged sums the
            // counts SearchDTOUtil.converge returns for each service.
            final List<JSONObject> results = new ArrayList<JSONObject>();
            int converged = 0;
            // The raw cast treats the cache keys as strings; every key is visited and filtered by
            // type below.
            for (String key : (Set<String>) (Set) ConvergeServiceManager.INSTANCE.services().getKeys()) {

                final ConvergeService convergeService = ConvergeServiceManager.INSTANCE.services().getItem(key);
                if (convergeService.getType().equals(type)) {
                    logger.debug("Converge {} is preparing...", key);

                    // The bean is looked up by the name registered for the service; when none
                    // exists the service is skipped without a warning.
                    final DataServiceMarker dataService = //
                                    WebContext.INSTANCE.cache().getBean( //
                                                    convergeService.getName(), // 
                                                    DataServiceMarker.class);

                    logger.debug("Converge {} bean load: {}", convergeService.getName(), dataService);

                    if (dataService != null) {

                        try {
                            // roleMatched either returns true or throws UnauthorizedException, so
                            // a denial lands in the catch below rather than in the false branch.
                            final boolean allowed = checkRole ? //
                                            roleMatched( //
                                                            organId, //
                                                            convergeService) : true;

                            if (allowed) {
                                logger.debug("Converge {} is executing...", key);

                                // If two matching services make SearchDTOUtil.converge return 3
                                // and 2, converged ends at 5 and results holds what both added;
                                // the file list decides which convergeService overload runs.
                                converged += SearchDTOUtil.converge( //
                                                SearchDTOUtil.application( //
                                                                convergeService.getApplication()), //
                                                pageService( //
                                                                convergeService.getPage()), //
                                                results, //
                                                
                                                files == null ? 
                                                                dataService.convergeService( // 
                                                                                convergeService.getType(), //
                                                                                organId, //
                                                                                params) 
                                                                  :
                                                                dataService.convergeService( // 
                                                                                convergeService.getType(), //
                                                                                organId, //
                                                                                files, //
                                                                                params)
                                );
                            }
                        } catch (Throwable th) {
                            // Any error, including UnauthorizedException from roleMatched, is
                            // logged and this service is skipped while the loop continues with the
                            // rest.
                            logger.warn("Service {} executed fail!", convergeService.getName(), th);
                        }
                    }
                }
            }

            // organId is echoed back with the merged results and their total count.
            return new ConvergeSearchDTO<JSONObject>( //
                            results, //
                            organId, //
                            converged);
        }

        return new ConvergeSearchDTO<JSONObject>();
    }

    /**
     * Checks the caller against the service's role and permission; a service with neither passes
     * without authentication. Returns true or throws UnauthorizedException, never false.
     */
    private boolean roleMatched( //
                    String organId, //
                    ConvergeService convergeService //
    ) {

        if (StringUtils.hasLength(convergeService.getRole()) || //
                        StringUtils.hasLength(convergeService.getPermission())) {
            logger.debug("roleMatched {} checking..", convergeService.getRole());

            // Any role or permission requirement needs an authenticated subject first.
            if (!SecurityUtil.isAuthenticated()) {
                logger.warn("The request is not authenticated!");
                throw new UnauthorizedException("Access denied!");
            }

            if (StringUtils.hasLength(convergeService.getRole())) {
                // The role is checked against a site prefix: the web context by default, replaced
                // from the firm profile of organId when one is found.
                String prefix = WebContext.INSTANCE.cache().getWebContext();

                final SubFirmProfile item = //
                                WebContext.INSTANCE.cache() //
                                                .getBean(SubFirmProfileBO.class) // 
                                                .loadByOrganId(organId);

                logger.debug("OrganId {} fiund: {}", organId, item);

                // uriPrefix wins over prefix; a profile with an empty uriPrefix and a set prefix
                // uses prefix, and one with neither keeps the web-context default.
                if (item != null) {
                    if (StringUtils.hasLength(item.getUriPrefix())) {
                        prefix = item.getUriPrefix();
                    } else if (StringUtils.hasLength(item.getPrefix())) {
                        prefix = item.getPrefix();
                    }
                }

                logger.debug( //
                                "Role {} of {} prefix of site [" //
                                                + getSite().getPrefix() //
                                                + "] is checking...", //
                                convergeService.getRole(), //
                                prefix);

                // matchedRoles is given the subject, the current site's prefix and the resolved
                // firm prefix, with the single required role.
                if (!matchedRoles( //
                                SecurityUtil.getSubject(), //
                                getSite().getPrefix(), //
                                prefix, //
                                new String[] { convergeService.getRole() })) {

                    logger.warn("The request is not authenticated!");
                    throw new UnauthorizedException("Access denied!");
                }
            }

            // A permission, when set, must hold as well, whether or not a role was also required.
            if (StringUtils.hasLength(convergeService.getPermission()) && //
                            !isPermitted( //
                                            SecurityUtil.getSubject(), //
                                            new String[] {convergeService.getPermission()})) {
                logger.warn("The request is not authenticated!");
                throw new UnauthorizedException("Access denied!");
            }
        }

        return true;
    }

    /**
     * Maps a page name through SiteProfileUtil with an empty first argument and takes the first
     * entry. An empty or null page, or an empty lookup result, leaves the page as given.
     */
    private String pageService(String page) {

        if (StringUtils.hasLength(page)) {
            final List<String> pages = SiteProfileUtil.pageService( //
                            StringUtils.EMPTY_STRING, // 
                            page);

            if (!CollectionUtils.isEmpty(pages)) {
                return pages.get(0);
            }
        }

        return page;
    }

}
