/*
 * Looks up the site's accounts whose birthday matches a reference day and month, and pairs each
 * such account with its loaded profile. It also passes department listings and per-department
 * member queries straight through to the injected account and department services.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 员工服务
 *
 */
@Named("CloudEmployeeBO")
public class EmployeeBO {

    @Inject
    private AccountBO accountBO;
    @Inject
    private FirmDepartmentBO departBO;

    /**
     * Each match is an Object[] of {profile, account}. previousDay moves the reference date back,
     * so previousDay 3 on March 5 compares against March 2. A negative value moves it forward.
     * Only DATE and MONTH are compared, so the birth year plays no part. A null or empty account
     * result returns an empty list, as does no match.
     */
    public List<Object[]> birthday(int previousDay) throws WebOSBOException {
        List<Object> reult = new ArrayList<>();
        SearchDTO<AccountDataModel> account = accountBO.queryBySite();
        if (account != null && account.getTotal() > 0) {
            Calendar cpre = Calendar.getInstance();
            if (previousDay != 0) {
                cpre.add(Calendar.DAY_OF_YEAR, 0 - previousDay);
            }
            Calendar current = Calendar.getInstance();
            for (AccountDataModel item : account.getItems()) {
                // Accounts with no loaded profile, or with a birthday of 0 or less, are skipped.
                BaseAccountDTO profile = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAccountProfile(item.getUsername());
                if (profile != null && profile.getBirthday() > 0) {
                    current.setTimeInMillis(profile.getBirthday());
                    if (current.get(Calendar.DATE) == cpre.get(Calendar.DATE) && current.get(Calendar.MONTH) == cpre.get(Calendar.MONTH)) {
                        Object[] pair = new Object[2];
                        pair[0] = profile;
                        pair[1] = item;
                        reult.add(pair);
                    }
                }
            }
            return (List<Object[]>) (Object) reult;
        }
        return (List<Object[]>) (Object) reult;
    }

    public SearchDTO<FirmDepartmentModel> group() throws WebOSBOException {
        return this.departBO.query();
    }

    public SearchDTO<AccountDataModel>  memberInGroup(String groupUUID) throws WebOSBOException {
        return this.accountBO.queryByDepartment(groupUUID);
    }
}
