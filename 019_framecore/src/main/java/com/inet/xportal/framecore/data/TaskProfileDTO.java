/*
 * Bundles what a received-case detail view needs: the TaskRequest, its AdditionalPackage, the
 * applicant's UserProfile, the unit's DeptAdditional and the RecordProcess. Each part is set on
 * its own through a setter and the class has no constructor arguments, so any part may be null
 * until a caller fills it. Nothing here checks that the parts belong to the same case.
 */
package com.inet.xportal.framecore.data;

import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.framecore.model.RecordProcess;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;

/**
 * 收件詳情的資訊打包
 * 
 *
 */
public class TaskProfileDTO {

    /**
     * 審定列表，前景資訊
     */
    private TaskRequest request;
    
    /**
     * 收件附加資訊
     */
    private AdditionalPackage additional;
    
    /**
     * EDXML
     */
    private UserProfile profile;
    
    /**
     * 單位資訊
     */
    private DeptAdditional dept;
    
    /**
     * 案件資訊
     */
    private RecordProcess process;

    /**
     * 審定列表，前景資訊
     */
    public TaskRequest getRequest() {
        return request;
    }

    /**
     * 審定列表，前景資訊
     */
    public void setRequest(TaskRequest request) {
        this.request = request;
    }

    /**
     * 收件附加資訊
     */
    public AdditionalPackage getAdditional() {
        return additional;
    }

    /**
     * 收件附加資訊
     */
    public void setAdditional(AdditionalPackage additional) {
        this.additional = additional;
    }

    /**
     * EDXML
     */
    public UserProfile getProfile() {
        return profile;
    }

    /**
     * EDXML
     */
    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    /**
     * 單位資訊
     */
    public DeptAdditional getDept() {
        return dept;
    }

    /**
     * 單位資訊
     */
    public void setDept(DeptAdditional dept) {
        this.dept = dept;
    }

    /**
     * 案件資訊
     */
    public RecordProcess getProcess() {
        // Returns null until setProcess has been called, as with every other part of a new DTO.
        return process;
    }

    /**
     * 案件資訊
     */
    public void setProcess(RecordProcess process) {
        this.process = process;
    }
    
}
