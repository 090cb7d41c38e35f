/*
 * Reads the lines of the icloud-platform-license.txt resource and returns them as a list of
 * strings. Every slash is removed and surrounding whitespace trimmed, and lines left empty are
 * dropped. When the read yields no lines, the entry "iCloud Platform" is added instead.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Load iCloud Platform introduction. <p/>
 * 
 */
@Named("systemhistory")
@XPortalDataService(description = "System service")
public class SystemHistoryDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        List<String> historyItem = new ArrayList<String>();
        List<String> historyList = ResourceUtil.LicenseIntroduction("icloud-platform-license.txt");
        // CollectionUtils.isEmpty is true for a null list as well as an empty one.
        if (CollectionUtils.isEmpty(historyList)) {
            historyItem.add("iCloud Platform");
        }
        for (String presetence : historyList) {
            // For example, "// iCloud Platform //" becomes "iCloud Platform", while a line holding
            // only "//" becomes "" and is skipped below.
            presetence = presetence.replaceAll("/", "").trim();
            if (StringUtils.hasLength(presetence)) {
                historyItem.add(presetence);
            }
        }
        return new ListWebDataservice<String>(historyItem);
    }

}
