/*
 * Holds one case record in the shape sent to the records core, with underscore-named properties
 * for the applicant, the creator, the procedure and the case's progress dates.
 * MsCorePackage.copyData fills it in. MsCorePackage.toString renders it to JSON through its bean
 * properties, so these getter names become the field names there. Codes are plain ints and dates
 * are preformatted strings, and neither is checked.
 */
package com.inet.xportal.frameapi.data;

import com.inet.xportal.frameapi.MsCoreConstant;

public class MsCoreData {

    /**
     * copyData does not set this, so it stays null unless a caller sets it.
     */
    private String uuid;
    /*
     * 0:Cá nhân________________________________________________________________________
     * 1:Doanh nghiệp_______________________________________________________________
     * 2:Cơ quan nhà nước_____________________________________________
     * 3:Tổ chức xã hội______________________________________
     */
    private int type;
    /*
     * 0: Đang xử lý của cán bộ______
     * 1: Đã có kết quả cán bộ xử lý_________
     * 2: Đã trả hồ sơ về cho công dân______
     * 3: Cán bộ yêu cầu bổ sung hồ sơ_____________
     * 4: Ngừng xử lý, tạm dừng hồ sơ_________________
     */
    private int status;
    /**
     * Set to MINOR_CODE at construction, and copyData sets the same value again.
     */
    private String minor_code = MsCoreConstant.MINOR_CODE;
    /*
     * loại hình đăng ký nhận
     * 0: Trực tiếp________
     * 1: Đăng ký qua người khác làm giúp________
     * 2: Đăng ký qua dịch vụ bưu chính công ích____________
     * 3: Đăng ký theo hình thức liên thông________
     */
    private int apply_type;
    /**
     * The creator fields describe who filed the case; copyData fills creator_name and
     * creator_phone from the same profile values as the applicant's name and phone.
     */
    private String creator_name;
    private String creator_address;
    private String creator_phone;
    private String applicant_name;
    /**
     * MsCorePackage computes this as the current year minus the birth year, or 18 when the
     * birthday cannot be read.
     */
    private int applicant_age;
    /**
     * copyData fills this from the profile's region.
     */
    private String applicant_ethinic;
    /**
     * Holds 0 when the profile's sex is "NAM" in any letter case and 1 otherwise, as set by
     * MsCorePackage.getSex.
     */
    private int applicant_sex;
    private String applicant_phone;
    /**
     * Filled from the ticket's industry, while procedure_details holds the ticket's procedure
     * name.
     */
    private String procedure_type;
    private String procedure_details;
    /**
     * All five dates are strings. copyData sets only case_apply_date and
     * appointment_returned_date, in MsCoreUtilBO.format's day-month-year form, and leaves the
     * other three null.
     */
    private String case_apply_date;
    private String appointment_returned_date;
    private String sent_processed_date;
    private String received_process_date;
    private String case_return_actual_date;
    private String description;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    /**
     * Accepts any int; MsCorePackage passes only TYPE_CANHAN or TYPE_DOANHNGHIEP.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No check against the STATUS_ constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getMinor_code() {
        return minor_code;
    }

    /**
     * Replaces the MINOR_CODE default.
     */
    public void setMinor_code(String minor_code) {
        this.minor_code = minor_code;
    }

    public int getApply_type() {
        return apply_type;
    }

    /**
     * No range check; copyData always passes APPLY_TYPE_TRUCTIEP.
     */
    public void setApply_type(int apply_type) {
        this.apply_type = apply_type;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public String getCreator_address() {
        return creator_address;
    }

    public void setCreator_address(String creator_address) {
        this.creator_address = creator_address;
    }

    public String getCreator_phone() {
        return creator_phone;
    }

    public void setCreator_phone(String creator_phone) {
        this.creator_phone = creator_phone;
    }

    public String getApplicant_name() {
        return applicant_name;
    }

    public void setApplicant_name(String applicant_name) {
        this.applicant_name = applicant_name;
    }

    public int getApplicant_age() {
        return applicant_age;
    }

    public void setApplicant_age(int applicant_age) {
        this.applicant_age = applicant_age;
    }

    public String getApplicant_ethinic() {
        return applicant_ethinic;
    }

    public void setApplicant_ethinic(String applicant_ethinic) {
        this.applicant_ethinic = applicant_ethinic;
    }

    public int getApplicant_sex() {
        return applicant_sex;
    }

    public void setApplicant_sex(int applicant_sex) {
        this.applicant_sex = applicant_sex;
    }

    public String getApplicant_phone() {
        return applicant_phone;
    }

    public void setApplicant_phone(String applicant_phone) {
        this.applicant_phone = applicant_phone;
    }

    public String getProcedure_type() {
        return procedure_type;
    }

    public void setProcedure_type(String procedure_type) {
        this.procedure_type = procedure_type;
    }

    public String getProcedure_details() {
        return procedure_details;
    }

    public void setProcedure_details(String procedure_details) {
        this.procedure_details = procedure_details;
    }

    public String getCase_apply_date() {
        return case_apply_date;
    }

    /**
     * Expects text that is already formatted, such as the dd-MM-yyyy output of
     * MsCoreUtilBO.format.
     */
    public void setCase_apply_date(String case_apply_date) {
        this.case_apply_date = case_apply_date;
    }

    public String getAppointment_returned_date() {
        return appointment_returned_date;
    }

    public void setAppointment_returned_date(String appointment_returned_date) {
        this.appointment_returned_date = appointment_returned_date;
    }

    public String getSent_processed_date() {
        return sent_processed_date;
    }

    public void setSent_processed_date(String sent_processed_date) {
        this.sent_processed_date = sent_processed_date;
    }

    public String getReceived_process_date() {
        return received_process_date;
    }

    public void setReceived_process_date(String received_process_date) {
        this.received_process_date = received_process_date;
    }

    public String getCase_return_actual_date() {
        return case_return_actual_date;
    }

    public void setCase_return_actual_date(String case_return_actual_date) {
        this.case_return_actual_date = case_return_actual_date;
    }

    public String getDescription() {
        return description;
    }

    /**
     * copyData always puts the fixed DESCRIPTION text here.
     */
    public void setDescription(String description) {
        this.description = description;
    }

}
