/*
 * Builds a summary of package and record counts for the caller's organisation, for the $receiver
 * role. service first fills three lists: the enabled graphs, every procedure mapped for the
 * organisation, and the procedures mapped to those graphs. Three helpers then read these lists to
 * fill the expressway, organisation and one-gate sections of a RecordSummaryDTO. The helpers take
 * the lists from fields rather than parameters, so they must run after the three assignments in
 * service.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalRequestBO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.RecordSummaryDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegatedeptrecordcount")
@XPortalDataService(roles = {"$receiver"}, description="Summary service")
@XPortalPageRequest(uri = "onegate/deptrecord/count", inherit = true, result = "json-xstream")
public class DeptRecordCountDataservice extends DeptBaseAbstraction {
    
    @Inject
    private RecordProcessBO recordBO;
    
    @Inject
    private ProdTaskUIMapBO uimapBO;
    
    @Inject
    private AdditionalPackageBO packageBO;
    
    @Inject
    private TaskRequestBO taskRequestBO;
    
    @Inject
    private AdditionalRequestBO additionalRequestBO;
    
    // These fields hold the lists shared between service and the summary helpers. They are
    // overwritten at the start of each service call.
    private List<String> graphs = new ArrayList<>(), procedures = new ArrayList<>(), proceduresEnabled = new ArrayList<>();

    @Override
    protected WebDataService service(FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData) throws WebOSBOException {
        graphs = graphProcessEnabled(firmProfile, subProfile, action, webData);
        procedures = uimapBO.queryProcedure(firmDto.getOrganiId());
        // proceduresEnabled is derived from graphs, so this line must follow the
        // graphProcessEnabled call.
        proceduresEnabled = uimapBO.procedures(firmDto.getOrganiId(), graphs);
        RecordSummaryDTO rs = new RecordSummaryDTO();
        summaryExpway(rs, firmDto, firmProfile, subProfile, action, webData);
        summaryOrgan(rs, firmDto, firmProfile, subProfile, action, webData);
        summaryOnegate(rs, firmDto, firmProfile, subProfile, action, webData);
        return new ObjectWebDataservice(rs);
    }
    
    private void summaryExpway(RecordSummaryDTO rs, FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData){
        // Across these countPackage calls, the third flag is false here and true in summaryOrgan.
        // The fourth is true for the In count, which is filtered by proceduresEnabled, and false
        // for the Out count, which is filtered by all procedures. The fifth is true only for the
        // overdue counts.
        rs.setExpwayIn(packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), false, true, false, proceduresEnabled));
        rs.setExpwayOut(packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), false, false, false, procedures));
        // Overdue is the sum of both directions. For example, 3 overdue on the In side plus 2 on
        // the Out side gives 5.
        rs.setExpwayOverdue(
                packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), false, true, true, proceduresEnabled) +
                packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), false, false, true, procedures)
            );
        // calcExpway is called only after all three expressway values are set.
        rs.calcExpway();
    }
    
    private void summaryOrgan(RecordSummaryDTO rs, FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData){
        // These are the same four counts as in summaryExpway, with the third flag switched to
        // true.
        rs.setOrganIn(packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), true, true, false, proceduresEnabled));
        rs.setOrganOut(packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), true, false, false, procedures));
        rs.setOrganOverdue(
                packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), true, true, true, proceduresEnabled) +
                packageBO.countPackage(firmDto.getOrganiId(), DataStatus.CREATED.name(), true, false, true, procedures)
            );
        rs.calcOrgan();
    }
    
    private void summaryOnegate(RecordSummaryDTO rs, FirmRegisterDTO firmDto, FirmProfileModel firmProfile, SubFirmProfile subProfile,
            AbstractBaseAction action, Map<String, Object> webData){
        // Refused packages use the REFUSE status with flags true, false, false over the enabled
        // procedures only.
        rs.setOnegateRefuse(packageBO.countPackage(firmDto.getOrganiId(), DataStatus.REFUSE.name(), true, false, false, proceduresEnabled));
        rs.setOnegateAdditional(additionalRequestBO.countAdditional(firmDto.getOrganiId(), false));
        // The queue count is keyed by the logged-in principal, not by the organisation, so it
        // differs between users of the same organisation.
        rs.setOnegateQueue(taskRequestBO.countQueue(SecurityUtil.getPrincipal(), false));
        // The four record counts differ only in status and are all filtered by the same enabled
        // graphs.
        rs.setOnegateProcess(recordBO.countRecord(firmDto.getOrganiId(), DataStatus.INPROCESS.name(), graphs, false));
        rs.setOnegateCompleted(recordBO.countRecord(firmDto.getOrganiId(), DataStatus.COMPLETED.name(), graphs, false));
        rs.setOnegateRejected(recordBO.countRecord(firmDto.getOrganiId(), DataStatus.REJECTED.name(), graphs, false));
        rs.setOnegatePublished(recordBO.countRecord(firmDto.getOrganiId(), DataStatus.PUBLISHED.name(), graphs, false));
        // calcOnegate runs after all seven one-gate setters.
        rs.calcOnegate();
    }

}
