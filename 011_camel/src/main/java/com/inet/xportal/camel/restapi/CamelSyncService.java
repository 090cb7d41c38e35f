/*
 * Serves two POST endpoints under /synchronize that match an organ ID first against the single
 * site record and, if that differs, against each sub-firm profile from the sub-firm query. load
 * copies the matched site or sub-firm data into a FirmProfileDTO and also pushes it into the
 * management firm profile found by prefix plus the site's cloud domain. sync stores the
 * registration's UUID as profile ID on the matched record and on its management profile, together
 * with the registered API key and secret. Both methods rely on siteBO.load returning the site;
 * without it nothing matches and an empty DTO or "FAIL" is returned.
 */
package com.inet.xportal.camel.restapi;

import com.inet.xportal.camel.model.FirmRegister;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.SubFirmProfileBO;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/synchronize")
@XPortalRESTfulRequest(secure = "$bridge")
public class CamelSyncService extends RESTfulServiceMarker {
    private static final Logger logger = LoggerFactory.getLogger(CamelSyncService.class);
    /**
     * The site record supplies the main organ ID, firm context and cloud domain; the sub-firm
     * store is consulted only when the site's organ ID does not match.
     */
    @Inject
    private SiteBO siteBO;
    @Inject
    private FirmProfileBO profileBO;
    @Inject
    private SubFirmProfileBO subFirmProfileBO;

    /**
     * Load site profile
     *
     * @return firm profile
     */
    @POST
    @Path("/profile/{organID}")
    @Produces(MediaType.APPLICATION_JSON)
    public FirmProfileDTO load(@PathParam("organID") String organID) {
        logger.debug("synchronize with organ {}", organID);
        // The DTO is returned even when nothing matches, so a blank or unknown organ ID yields an
        // empty profile rather than null.
        FirmProfileDTO dto = new FirmProfileDTO();
        if (StringUtils.hasLength(organID)) {
            // An empty QueryImpl loads the one site record, whose organ ID decides whether the
            // request targets the main firm or a sub-firm.
            SiteDataModel siteData = siteBO.load(new QueryImpl());
            if (siteData != null && siteData.getOrganiId().equals(organID)) {
                //backward copy prefix, security, file system information
                dto.copyProfile(siteData);
                dto.setPrefix(siteData.getFirmContext());
                // The management profile is keyed by firm context and cloud domain; it is
                // refreshed from the site data only if it exists, while the DTO is filled either
                // way.
                FirmProfileModel profile = profileBO.loadByDomain(siteData.getFirmContext(), siteData.getCloudDomain());
                logger.debug("found profile {}: {} from management", siteData.getFirmContext(), profile);
                if (profile != null) {
                    //update profile
                    profile.copyProfile(siteData);
                    profileBO.update(profile.getUuid(), profile);
                }
            } else if (siteData != null) {
                SearchDTO searchDTO = subFirmProfileBO.query();
                if (searchDTO != null && searchDTO.getItems() != null) {
                    // The loop does not stop at a match, so if several sub-firms share the organ
                    // ID, each is copied into the same DTO and the last one decides the returned
                    // prefix.
                    for (SubFirmProfile subFirmProfile : (List<SubFirmProfile>) searchDTO.getItems()) {
                        if (subFirmProfile.getOrganiId().equals(organID)) {
                            //backward copy prefix, security, file system information
                            dto.copyProfile(subFirmProfile);
                            dto.setPrefix(subFirmProfile.getPrefix());
                            // Sub-firms are looked up by their own prefix but always with the main
                            // site's cloud domain.
                            FirmProfileModel profile = profileBO.loadByDomain(subFirmProfile.getPrefix(), siteData.getCloudDomain());
                            logger.debug("found sub profile {}: {} from management", subFirmProfile.getPrefix(), profile);
                            if (profile != null) {
                                //update profile
                                profile.copyProfile(subFirmProfile);
                                profileBO.update(profile.getUuid(), profile);
                            }
                        }
                    }

                }
            }
        }
        logger.debug("synchronize profile {}: {}", dto.getPrefix(), dto.getOrganiId());
        return dto;
    }

    /**
     * Update Profile id
     *
     * @param register firm register
     * @return Update status
     */
    @POST
    @Path("/firmregister")
    @Produces(MediaType.APPLICATION_JSON)
    public String sync(FirmRegister register) {
        if (register != null) {
            String organID = register.getOrganId();
            if (StringUtils.hasLength(register.getOrganId())) {
                SiteDataModel siteData = siteBO.load(new QueryImpl());
                if (siteData != null && siteData.getOrganiId().equals(organID)) {
                    // The site record gets the new profile ID and is saved before the management
                    // profile lookup, so "SUCCESS" is returned even when no management profile is
                    // found.
                    siteData.setProfileID(register.getUuid());
                    siteBO.update(siteData.getUuid(), siteData);
                    FirmProfileModel profile = profileBO.loadByDomain(siteData.getFirmContext(), siteData.getCloudDomain());
                    if (profile != null) {
                        logger.debug("found profile {}: {} management", profile.getUuid(), profile);
                        profile.setProfileID(register.getUuid());
                        // The API key and secret from the registration are written only to the
                        // management profile, not to the site record.
                        profile.setCamelAPIKey(register.getApiKey());
                        profile.setSecretkey(register.getSecret());
                        profileBO.update(profile.getUuid(), profile);
                    }
                    return "SUCCESS";
                } else if (siteData != null) {
                    SearchDTO searchDTO = subFirmProfileBO.query();
                    if (searchDTO != null && searchDTO.getItems() != null) {
                        // Unlike load, this loop returns at the first sub-firm whose organ ID
                        // matches, so only that one is updated.
                        for (SubFirmProfile subFirmProfile : (List<SubFirmProfile>) (List) searchDTO.getItems()) {
                            if (subFirmProfile.getOrganiId().equals(organID)) {
                                subFirmProfile.setProfileID(register.getUuid());
                                subFirmProfileBO.update(subFirmProfile.getUuid(), subFirmProfile);
                                FirmProfileModel profile = profileBO.loadByDomain(subFirmProfile.getPrefix(), siteData.getCloudDomain());
                                if (profile != null) {
                                    logger.debug("found sub profile {}: {} management", profile.getUuid(), profile);
                                    profile.setProfileID(register.getUuid());
                                    profile.setCamelAPIKey(register.getApiKey());
                                    profile.setSecretkey(register.getSecret());
                                    profileBO.update(profile.getUuid(), profile);
                                }
                                return "SUCCESS";
                            }
                        }

                    }
                }
            }
        }
        // Reached when the register is null, its organ ID is empty, the site cannot be loaded, or
        // no sub-firm matches.
        return "FAIL";
    }
}
