/*
 * Stores and loads one calendar configuration per organization and year in the
 * "calbuilder-firmprofile" collection of the CalContext content store. loadByOrganId first looks
 * for an exact organization and year match. If there is none, it reuses the organization's most
 * recent record, or builds a new one from the holiday rules in a bundled JSON resource. It then
 * recomputes every special day for the requested year, stamps that year and adds the record. The
 * static children map is handed to the base class so that "specialDays" entries are typed as
 * SpecialDTO, and init indexes the same fields the lookup filters on.
 */
package com.inet.xportal.calbuilder.bo;

import com.inet.xportal.calbuilder.data.SpecialDTO;
import com.inet.xportal.calbuilder.model.FirmConfigure;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.ResourceUtil;
import com.inet.xportal.web.util.VietCalendarUtil;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Calendar builder configuration firm
 * 
 */
@Named("FirmConfigureBO")
public class FirmConfigureBO extends MagicContentBO<FirmConfigure> implements BeanInitiateInvoke {
    /**
     * Children convertor
     * 
     */
    public static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        // Filled once at class load and returned by childrenConvertMap, so every instance shares
        // this single entry mapping "specialDays" to SpecialDTO.
        childrenConvert.put("specialDays", SpecialDTO.class);
    }

    /**
     * Constructor
     * 
     * @param contentBF Content business
     */
    @Inject
    protected FirmConfigureBO(@ContentContext(context = "CalContext") MagicContentBF contentBF) {
        // Binds this business object to the CalContext content business and to the
        // "calbuilder-firmprofile" collection key used by all load, query and add calls.
        super(contentBF, "calbuilder-firmprofile");
    }

    /**
     * Load by organization
     * 
     * @param organId Organi id
     * @param yearID Year id
     * @return Return load result
     * @throws WebOSBOException If has error!
     */
    public FirmConfigure loadByOrganId(String organId, int yearID) throws WebOSBOException {
        // Exact lookup on organization plus year, served by the "organId,year" index created in
        // init.
        Query query = new QueryImpl().field("organId").equal(organId).field("year").equal(yearID);
        FirmConfigure conf = super.load((QueryImpl) query);
        if (conf == null) {
            // Fallback when the requested year has no record: "-year" sorts years descending and
            // limit(1) keeps the newest one. For example, with stored years 2022 and 2023, a
            // request for 2025 picks the 2023 record.
            query = new QueryImpl().field("organId").equal(organId).order("-year").limit(1);
            SearchDTO searchDTO = super.query((QueryImpl) query);
            if (searchDTO != null && searchDTO.getTotal() > 0) {
                conf = (FirmConfigure) searchDTO.getItems().get(0);
                // The holiday rules are kept from the older record and only the concrete date is
                // recomputed, so a rule yields the matching date in yearID rather than in the year
                // it was copied from.
                for (SpecialDTO special : conf.getSpecialDays()) {
                    special.setDay(VietCalendarUtil.getVNeseDate(yearID, special.getRule()));
                }
            } else {
                // No record exists for this organization in any year, so the special days are
                // seeded from the bundled holiday rule file.
                conf = new FirmConfigure();
                conf.setOrganId(organId);
                this.getSpecialDays(yearID, conf.getSpecialDays());
            }
            // Set on both fallback paths before add, so the stored record carries the requested
            // year and matches the exact query on the next call.
            conf.setYear(yearID);
            super.add(conf);
        }
        return conf;
    }

    /**
     * Load special holidays
     * 
     * @param yearID Year ID
     * @param specials Specials SpecialDTO
     */
    protected void getSpecialDays(int yearID, List<SpecialDTO> specials) {
        // An absent or empty resource leaves the specials list untouched, so a new configuration
        // then has no special days.
        String qContent = ResourceUtil.getResourceAsString("calbuilder-holiday-rule.json");
        if (StringUtils.hasLength(qContent)) {
            JSONArray holidays = ResourceUtil.getJsonAsArray(qContent);
            if (holidays.size() > 0) {
                for (int i = 0; i < holidays.size(); i++) {
                    JSONObject rule = (JSONObject) holidays.get(i);
                    // A rule needs both "type", which becomes the name, and "fixed", which becomes
                    // the date rule; entries missing either are skipped without error.
                    if (!rule.has("type") || !rule.has("fixed")) {
                        continue;
                    }
                    SpecialDTO dto = new SpecialDTO();
                    // Every seeded holiday starts with working state 0, and "description" is
                    // optional.
                    dto.setWorkingState(0);
                    dto.setName(rule.getString("type"));
                    if (rule.has("description")) {
                        dto.setBrief(rule.getString("description"));
                    }
                    dto.setRule(rule.getString("fixed"));
                    // The date is derived from the rule string for the given year, the same call
                    // used when an older record is carried forward.
                    dto.setDay(VietCalendarUtil.getVNeseDate(yearID, dto.getRule()));
                    specials.add(dto);
                }
            }
        }
    }

    @Override
    public void init() {
        // Compound index on organization and year, matching the filter in loadByOrganId.
        super.ensureIndex("organId,year");
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return FirmConfigureBO.childrenConvert;
    }

    @Override
    protected Class<FirmConfigure> getClassConvetor() {
        return FirmConfigure.class;
    }
}
