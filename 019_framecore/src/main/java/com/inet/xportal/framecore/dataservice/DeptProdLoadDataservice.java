/*
 * Serves one procedure's data for the caller's organisation as JSON. The request must carry a
 * procedure parameter, which is looked up among the organisation's procedures. A missing parameter
 * or an unknown procedure adds a violation and ends in a WebOSBOException. When the stored
 * procedure is flagged for expressway, its material is fetched from the expressway service for the
 * caller's profile, and each attachment gets a download path before it is returned. Otherwise the
 * stored procedure object itself is returned.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FileTemplate;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.expressway.model.DeptProcedure;
import com.inet.xportal.expressway.model.ProcedureMaterial;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.model.FirmProcedure;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("onegateprodload")
@XPortalDataService(description = "Department service")
@XPortalPageRequest(uri = "onegate/prodload", inherit = true, result = "json-xstream")
public class DeptProdLoadDataservice extends DeptBaseAbstraction {
    
    @Inject
    private FirmProcedureBO firmProdBO;
    
    @Inject
    private ExpwayUtilBO utilBO;

    /**
     * Each failure path records a coded violation on the action before throwing, so the client
     * gets a specific reason alongside the generic Bad request message.
     */
    @Override
    protected WebDataService service(FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        /**
         * Get procedure ID of data
         */
        String procId = XParamUtils.getString("procedure", webData);
        // hasLength rejects both null and empty strings, so a blank procedure parameter is treated
        // the same as an absent one.
        if(!StringUtils.hasLength(procId)){
            logger.error("Procedure ID is required.");
            action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_MISSED"));
            throw new WebOSBOException("Bad request!");
        }
        /**
         * Get procedure object with giving procedure ID
         */
        FirmProcedure prod = firmProdBO.loadByProcedureID(firmDto.getOrganiId(), procId);
        if(prod == null){
            logger.error("Procedure {} is not found.", procId);
            action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_NOT_FOUND"));
            throw new WebOSBOException("Bad request!");
        }
        /**
         * Load procedure data from expressway
         */
        if(prod.isExpway()){
            DeptProcedure dtoem = new DeptProcedure();
            dtoem.setProcedureID(procId);
            dtoem.setProfileID(firmDto.getProfileID());
            try{
                /**
                 * Load procedure from expressway
                 */
                logger.debug("find procedure {} with profile {} in expressway.", procId, firmDto.getProfileID());
                // Material is loaded with the firm profile, profile ID and procedure ID. A null
                // result is not an error here: the return below substitutes an empty
                // ProcedureMaterial.
                ProcedureMaterial procedure = utilBO.procedureLoad(firmProfile, firmDto.getProfileID(), procId);
                logger.debug("procedure data {}", procedure);
                /**
                 * Build meta-data to download attachment
                 */
                if(procedure != null)
                    for(FileTemplate d : (List<FileTemplate>) (List) procedure.getAttachments()){
                        // The attachment list is cast through a raw List, so an element that is
                        // not a FileTemplate fails only here in the loop. The path is built from
                        // profile, procedure and content ID and written onto the same object that
                        // is returned.
                        String pathDownload = utilBO.expwayMaterialPathDownload(firmDto.getProfileID(), procId, d.getContentID());
                        logger.debug("file template {} have download path {}", d, pathDownload);
                        d.setPathDownload(pathDownload);
                    }
                /**
                 * Return procedure data
                 */
                return new ObjectWebDataservice(procedure == null? new ProcedureMaterial() : procedure);
            }catch(Throwable t){
                // Catching Throwable means any failure in loading or in building paths, including
                // a failed attachment cast, is reported as REGISTER_FAIL rather than as a
                // procedure error.
                logger.error("The expway service fail! {}", t);
                action.getViolation().add(new ViolationDTO("REGISTER", "REGISTER", 1, "REGISTER_FAIL"));
                throw new WebOSBOException("Bad request!");
            }
        }else
            return new ObjectWebDataservice(prod);
    }

}
