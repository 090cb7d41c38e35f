/*
 * Builds the envelope posted to the records core: a name and token taken from the firm's
 * MsCoreToken, plus one MsCoreData case. The three-argument constructor fills all of it in one
 * step through copyData. copyData maps profile fields to the applicant and creator, passes ticket
 * dates through MsCoreUtilBO.format, and uses fixed constants for status, apply type, description
 * and minor code. toString renders the whole package as JSON.
 */
package com.inet.xportal.frameapi.data;

import com.inet.xportal.expressway.data.TicketDTO;
import com.inet.xportal.expressway.model.UserProfile;
import com.inet.xportal.frameapi.MsCoreConstant;
import com.inet.xportal.frameapi.bo.MsCoreUtilBO;
import com.inet.xportal.frameapi.model.MsCoreToken;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * package submit to mscore
 */
public class MsCorePackage {

    private String name;
    private String token;
    private MsCoreData data = new MsCoreData();

    /**
     * The field initializer and each constructor both create a fresh MsCoreData, so data is
     * non-null when copyData runs.
     */
    public MsCorePackage() {
        data = new MsCoreData();
    }

    public MsCorePackage(MsCoreToken msCoreToken, TicketDTO ticket, UserProfile profile) {
        data = new MsCoreData();
        copyData(msCoreToken, ticket, profile);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public MsCoreData getData() {
        return data;
    }

    public void setData(MsCoreData data) {
        this.data = data;
    }

    /**
     * Every argument is dereferenced without a check, so a null token, ticket or profile throws a
     * NullPointerException.
     */
    public void copyData(MsCoreToken msCoreToken, TicketDTO ticket, UserProfile profile) {
        setName(msCoreToken.getName());
        setToken(msCoreToken.getToken());

        data.setApplicant_age(getAge(profile.getBirthday()));
        data.setApplicant_ethinic(profile.getRegion());
        data.setApplicant_name(profile.getFullname());
        data.setApplicant_phone(profile.getMobile());
        data.setApplicant_sex(getSex(profile.getSex(), profile.getCompany()));
        data.setApply_type(MsCoreConstant.APPLY_TYPE_TRUCTIEP);
        data.setAppointment_returned_date(MsCoreUtilBO.format(ticket.getAppointmentTime()));
        data.setCase_apply_date(MsCoreUtilBO.format(ticket.getCreated()));
        data.setCreator_address(profile.getAddress1());
        data.setCreator_name(profile.getFullname());
        data.setCreator_phone(profile.getMobile());
        data.setDescription(MsCoreConstant.DESCRIPTION);
        data.setMinor_code(MsCoreConstant.MINOR_CODE);
        data.setProcedure_details(ticket.getProcedureName());
        data.setProcedure_type(ticket.getIndustry());
        data.setStatus(MsCoreConstant.STATUS_DANGXULY);
        data.setType(getType(profile.getCompany()));
    }

    // birthday is either a plain year or a date whose last "/" part is the year; 18 when unreadable
    private int getAge(String birthday) {
        try {
            Date date = new Date(System.currentTimeMillis());
            // Date.getYear counts years from 1900, so adding 1900 gives the calendar year.
            int year = date.getYear() + 1900;
            // A null birthday throws at contains and also ends in the default.
            if (!birthday.contains("/")) {
                return year - Integer.parseInt(birthday);
            } else {
                return year - Integer.parseInt(birthday.split("/")[birthday.split("/").length - 1]);
            }
        } catch (Throwable e) {
        }
        return 18;
    }

    private int getSex(String sex, String company) {
        // company is ignored; only "NAM" in any letter case maps to 0, and null or any other value
        // maps to 1.
        if ("NAM".equalsIgnoreCase(sex)) {
            return 0;
        }
        return 1;
    }

    private int getType(String company) {
        // Only "CN" in any letter case counts as an individual; null or any other company value is
        // treated as a business.
        if ("CN".equalsIgnoreCase(company)) {
            return MsCoreConstant.TYPE_CANHAN;
        }
        return MsCoreConstant.TYPE_DOANHNGHIEP;
    }

    @Override
    public String toString() {
        return JSONObject.fromObject(this).toString();
    }

}
