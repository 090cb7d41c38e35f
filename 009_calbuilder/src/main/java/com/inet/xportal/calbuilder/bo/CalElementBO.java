package com.inet.xportal.calbuilder.bo;

import com.inet.xportal.calbuilder.data.AttendeeDTO;
import com.inet.xportal.calbuilder.data.AttendeeRole;
import com.inet.xportal.calbuilder.data.CalElementDTO;
import com.inet.xportal.calbuilder.data.CalFirmDTO;
import com.inet.xportal.calbuilder.data.CalendarType;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calendar.data.PartStat;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.FileMeta;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Store of the schedule entries ("calbuilder-element"). An entry lies on a day of a year (day of
 * year) from startTime to toTime (minutes of that day); a recurring entry also covers lstart..until
 * (epoch millis). The views query by firm (firmUUID), optionally by department (departID):
 * <ul>
 * <li>firm: the entries of a user (as attendee or creator) in a mode, or all of them for reports;</li>
 * <li>accepted: the entries in mode 1 (accepted by review);</li>
 * <li>community: the accepted COMMUNITY entries (public mainboard);</li>
 * <li>free/busy: the accepted entries of given users or aliases.</li>
 * </ul>
 * Each view comes as range (days from..to of a year), week (week of year, starting on Monday or
 * Sunday) or day.
 */
@Named("CalElementBO")
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CalElementBO extends MagicContentBO<CalElement> implements BeanInitiateInvoke {

    /** Nested fields and the classes they convert to. */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();

    static {
        childrenConvert.put("members", AttendeeDTO.class);
        childrenConvert.put("attachments", FileMeta.class);
    }

    @Inject
    private CalBinaryBO binaryBO;

    @Inject
    protected CalElementBO(@ContentContext(context = "CalContext") MagicContentBF bf) {
        super(bf, "calbuilder-element");
    }

    /**
     * The attachment store of the entries.
     */
    public CalBinaryBO getBinaryBO() {
        return binaryBO;
    }

    /* FIRMS */

    /**
     * The firms under the given firm prefix that have accepted entries, one CalFirmDTO each.
     */
    public SearchDTO<CalFirmDTO> firmQuery(String prefix) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("firmPrefix").equal(prefix).field("mode").equal(1);
        List<CalFirmDTO> firms = new ArrayList<CalFirmDTO>();
        for (String firmUUID : super.distinct("firmUUID", (QueryImpl<JSONDB>) query)) {
            CalFirmDTO firm = firmLoad(firmUUID);
            if (firm != null) {
                firms.add(firm);
            }
        }
        return new SearchDTO<CalFirmDTO>(firms);
    }

    /**
     * The firm of the given id as its entries name it; the week start comes from the cached
     * organization when there is one. Null when the firm has no entry.
     */
    public CalFirmDTO firmLoad(String organId) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("firmUUID").equal(organId);
        CalElement element = super.load((QueryImpl) query.retrievedFields(true, "firmUUID", "firmName", "firmPrefix"));
        if (element == null) {
            return null;
        }
        CalFirmDTO firm = new CalFirmDTO();
        firm.setFirmUUID(organId);
        firm.setFirmName(element.getFirmName());
        firm.setFirmPrefix(element.getFirmPrefix());
        OrganizationDTO organ = OrganizationManager.INSTANCE.findByOrgId(organId);
        if (organ != null) {
            firm.setWeekOnMonday(organ.isWeekOnMonday());
        }
        return firm;
    }

    /**
     * The locations used by the firm's entries that match the keyword.
     */
    public List<String> location(String organId, String keyword) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("firmUUID").equal(organId);
        if (StringUtils.hasLength(keyword)) {
            query.field("location").like(keyword);
        }
        return super.distinct("location", (QueryImpl) query);
    }

    /* ENTRY */

    /**
     * The entry if the user may see it: as attendee or creator, or when it is accepted (mode 1).
     * Without a user only accepted entries are found.
     */
    public CalElement loadElement(String uuid, String user) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid));
        visible(query, user);
        return super.load((QueryImpl) query);
    }

    /**
     * A reviewer loads any entry; anyone else as {@link #loadElement(String, String)}.
     */
    public CalElement loadElement(String uuid, String user, boolean reviewer) throws WebOSBOException {
        if (reviewer) {
            return super.load(uuid);
        }
        return loadElement(uuid, user);
    }

    /**
     * The entry made for the given application page (contextID), if the user may see it.
     */
    public CalElement loadElement(String application, String contextID, String user) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("application").equal(application).field("contextID").equal(contextID);
        visible(query, user);
        return super.load((QueryImpl) query);
    }

    /**
     * Review load: the entry of the firm (and department when given) in the given mode; a mode
     * outside 0..4 (e.g. 6) takes any mode.
     */
    public CalElement loadElement(String uuid, int mode, String user, String organId, String department) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid));
        query.field("firmUUID").equal(organId);
        if (StringUtils.hasLength(department)) {
            query.field("departID").equal(department);
        }
        if (mode >= 0 && mode <= 4) {
            query.field("mode").equal(mode);
        }
        return super.load((QueryImpl) query);
    }

    /**
     * The entries made for the given application page (contextID) that the user may see.
     */
    public SearchDTO<CalElement> queryElement(String application, String contextID, String user) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("application").equal(application).field("contextID").equal(contextID);
        visible(query, user);
        return super.query((QueryImpl) query.order("year,day,startTime"));
    }

    /**
     * Stores the answer of the user (a PartStat name, with notes) on the user's attendee entry.
     * Nothing changes when the state is empty or unknown, or the user is no attendee.
     */
    public void updateAttendeeState(CalElement element, String user, String state, String notes) throws WebOSBOException {
        if (element == null || !StringUtils.hasLength(user) || !StringUtils.hasLength(state)) {
            return;
        }
        PartStat partStat = null;
        for (PartStat value : PartStat.values()) {
            if (value.name().equalsIgnoreCase(state)) {
                partStat = value;
            }
        }
        if (partStat == null || CollectionUtils.isEmpty(element.getMembers())) {
            return;
        }
        boolean changed = false;
        for (AttendeeDTO attendee : element.getMembers()) {
            if (user.equals(attendee.getUsername()) && !AttendeeRole.CREATOR.name().equals(attendee.getRole())) {
                attendee.setState(partStat.name());
                if (notes != null) {
                    attendee.setNotes(notes);
                }
                changed = true;
            }
        }
        if (changed) {
            super.update(element.getUuid(), element);
        }
    }

    /**
     * Removes the entry with its attachments.
     */
    public void remove(CalElement element) throws WebOSBOException {
        if (!CollectionUtils.isEmpty(element.getAttachments())) {
            for (FileMeta meta : element.getAttachments()) {
                if (StringUtils.hasLength(meta.getGridfsUUID())) {
                    binaryBO.remove(meta.getGridfsUUID());
                }
            }
        }
        super.remove(element.getUuid());
    }

    /**
     * The users to invite to an accepted entry: the members of its aliases (already expanded into
     * alias) and the attendees named one by one (member, observer, chairman), each once and
     * without the creator.
     */
    public List<String> calendarBuilder(CalElementDTO element, List<MemberDTO> alias, String siteID, String language) {
        List<String> users = new ArrayList<String>();
        String creator = "";
        if (!CollectionUtils.isEmpty(element.getMembers())) {
            for (AttendeeDTO attendee : element.getMembers()) {
                if (AttendeeRole.CREATOR.name().equals(attendee.getRole())) {
                    creator = attendee.getUsername();
                } else if (StringUtils.hasLength(attendee.getUsername()) && !StringUtils.hasLength(attendee.getAlias())
                        && !users.contains(attendee.getUsername())) {
                    users.add(attendee.getUsername());
                }
            }
        }
        if (!CollectionUtils.isEmpty(alias)) {
            for (MemberDTO member : alias) {
                if (StringUtils.hasLength(member.getUsername()) && !users.contains(member.getUsername())) {
                    users.add(member.getUsername());
                }
            }
        }
        users.remove(creator);
        return users;
    }

    /**
     * Cancels the attendance: every attendee but the creator is marked DECLINED (the caller sets
     * mode 3 and stores the entry).
     */
    public void calendarCancel(CalElementDTO dto, String siteID, String language) {
        if (!CollectionUtils.isEmpty(dto.getMembers())) {
            for (AttendeeDTO attendee : dto.getMembers()) {
                if (!AttendeeRole.CREATOR.name().equals(attendee.getRole())) {
                    attendee.setState(PartStat.DECLINED.name());
                }
            }
        }
    }

    /* FIRM VIEWS: entries of a user (videoType) in a mode (state outside 0..4: any mode) */

    public SearchDTO<CalElement> rangeFirm(String organId, String department, String user, int year, int from, int to, int state) throws WebOSBOException {
        return query(firmQuery(organId, department, user, state), rangeDays(year, from, to));
    }

    public SearchDTO<CalElement> weekFirm(String organId, String department, String user, int year, int week, boolean weekOnMonday, int state) throws WebOSBOException {
        return query(firmQuery(organId, department, user, state), weekDays(year, week, weekOnMonday));
    }

    public SearchDTO<CalElement> dayFirm(String organId, String department, String user, int year, int day, int state) throws WebOSBOException {
        return query(firmQuery(organId, department, user, state), rangeDays(year, day, day));
    }

    /* REVIEW VIEWS: entries of the firm (department) but drafts (mode 0) */

    public SearchDTO<CalElement> rangeFirm(String organId, String department, int year, int from, int to) throws WebOSBOException {
        return query(reviewQuery(organId, department), rangeDays(year, from, to));
    }

    public SearchDTO<CalElement> weekFirm(String organId, String department, int year, int week, boolean weekOnMonday) throws WebOSBOException {
        return query(reviewQuery(organId, department), weekDays(year, week, weekOnMonday));
    }

    public SearchDTO<CalElement> dayFirm(String organId, String department, int year, int day) throws WebOSBOException {
        return query(reviewQuery(organId, department), rangeDays(year, day, day));
    }

    /* ACCEPTED VIEWS: entries of the firm (department) in mode 1 */

    public SearchDTO<CalElement> rangeAccepted(String organId, String department, int year, int from, int to) throws WebOSBOException {
        return query(firmQuery(organId, department, "", 1), rangeDays(year, from, to));
    }

    public SearchDTO<CalElement> weekAccepted(String organId, String department, boolean weekOnMonday, int year, int week) throws WebOSBOException {
        return query(firmQuery(organId, department, "", 1), weekDays(year, week, weekOnMonday));
    }

    public SearchDTO<CalElement> dayAccepted(String organId, String department, int year, int day) throws WebOSBOException {
        return query(firmQuery(organId, department, "", 1), rangeDays(year, day, day));
    }

    /* COMMUNITY VIEWS: accepted COMMUNITY entries of the firm (department) */

    public SearchDTO<CalElement> rangeCommunity(String organId, String department, int year, int from, int to) throws WebOSBOException {
        return query(communityQuery(organId, department), rangeDays(year, from, to));
    }

    public SearchDTO<CalElement> weekCommunity(String organId, String department, int year, int week, boolean weekOnMonday) throws WebOSBOException {
        return query(communityQuery(organId, department), weekDays(year, week, weekOnMonday));
    }

    public SearchDTO<CalElement> weekCommunity(String organId, int year, int week, boolean weekOnMonday) throws WebOSBOException {
        return weekCommunity(organId, "", year, week, weekOnMonday);
    }

    public SearchDTO<CalElement> dayCommunity(String organId, String department, int year, int day) throws WebOSBOException {
        return query(communityQuery(organId, department), rangeDays(year, day, day));
    }

    /* FREE/BUSY VIEWS: accepted entries of the firm prefix where the users or aliases attend */

    public SearchDTO<CalElement> rangeFreeBusy(String prefix, List<String> users, List<String> aliases, int year, int from, int to) throws WebOSBOException {
        return query(freeBusyQuery(prefix, users, aliases), rangeDays(year, from, to));
    }

    public SearchDTO<CalElement> weekFreeBusy(String prefix, List<String> users, List<String> aliases, int year, int week, boolean weekOnMonday) throws WebOSBOException {
        return query(freeBusyQuery(prefix, users, aliases), weekDays(year, week, weekOnMonday));
    }

    public SearchDTO<CalElement> dayFreeBusy(String prefix, List<String> users, List<String> aliases, int year, int day) throws WebOSBOException {
        return query(freeBusyQuery(prefix, users, aliases), rangeDays(year, day, day));
    }

    /**
     * The firm's entries of the day ymwd (year ymwd[0], day ymwd[3]) starting between the times
     * start and end (epoch millis); accepted ones only unless drafts is true.
     */
    public SearchDTO<CalElement> nextMinutes(String organId, boolean drafts, int[] ymwd, long start, long end) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl().field("firmUUID").equal(organId);
        if (!drafts) {
            query.field("mode").equal(1);
        }
        query.field("year").equal(ymwd[0]);
        query.field("day").equal(ymwd[3]);
        int from = minuteOfDay(start);
        int to = minuteOfDay(end);
        query.and(query.criteria("startTime").greaterThanOrEq(from), query.criteria("startTime").lessThanOrEq(to < from ? 24 * 60 - 1 : to));
        return super.query((QueryImpl) query.order("startTime"));
    }

    private Query<JSONDB> firmQuery(String organId, String department, String user, int state) {
        Query<JSONDB> query = new QueryImpl().field("firmUUID").equal(organId);
        if (StringUtils.hasLength(department)) {
            query.field("departID").equal(department);
        }
        if (state >= 0 && state <= 4) {
            query.field("mode").equal(state);
        }
        if (StringUtils.hasLength(user)) {
            query.field("members.username").equal(user);
        }
        return query;
    }

    private Query<JSONDB> reviewQuery(String organId, String department) {
        Query<JSONDB> query = firmQuery(organId, department, "", -1);
        query.field("mode").notEqual(0);
        return query;
    }

    private Query<JSONDB> communityQuery(String organId, String department) {
        Query<JSONDB> query = firmQuery(organId, department, "", 1);
        query.field("type").equal(CalendarType.COMMUNITY.name());
        return query;
    }

    private Query<JSONDB> freeBusyQuery(String prefix, List<String> users, List<String> aliases) {
        Query<JSONDB> query = new QueryImpl().field("firmPrefix").equal(prefix).field("mode").equal(1);
        List<Criteria> who = new ArrayList<Criteria>();
        if (!CollectionUtils.isEmpty(users)) {
            who.add(query.criteria("members.username").in(users));
        }
        if (!CollectionUtils.isEmpty(aliases)) {
            who.add(query.criteria("members.alias").in(aliases));
        }
        if (!who.isEmpty()) {
            query.or(who.toArray(new Criteria[who.size()]));
        }
        return query;
    }

    /**
     * Visible to the user: attendee or creator, or accepted; only accepted without a user.
     */
    private void visible(Query<JSONDB> query, String user) {
        if (StringUtils.hasLength(user)) {
            query.or(query.criteria("members.username").equal(user), query.criteria("mode").equal(1));
        } else {
            query.field("mode").equal(1);
        }
    }

    /**
     * Runs the query on the days of the window (each {year, first day, last day}), taking also the
     * recurring entries whose lstart..until overlaps the window, ordered by day and start time.
     */
    private SearchDTO<CalElement> query(Query<JSONDB> query, List<int[]> days) throws WebOSBOException {
        List<Criteria> window = new ArrayList<Criteria>();
        for (int[] span : days) {
            window.add(query.and(query.criteria("year").equal(span[0]), query.criteria("day").greaterThanOrEq(span[1]),
                    query.criteria("day").lessThanOrEq(span[2])));
        }
        int[] first = days.get(0);
        int[] last = days.get(days.size() - 1);
        window.add(query.and(query.criteria("rrule").notIn(Arrays.asList(null, "")),
                query.criteria("lstart").lessThanOrEq(dayMillis(last[0], last[2] + 1) - 1),
                query.criteria("until").greaterThanOrEq(dayMillis(first[0], first[1]))));
        query.or(window.toArray(new Criteria[window.size()]));
        return super.query((QueryImpl) query.order("year,day,startTime"));
    }

    private static List<int[]> rangeDays(int year, int from, int to) {
        List<int[]> days = new ArrayList<int[]>();
        days.add(new int[] { year, Math.min(from, to), Math.max(from, to) });
        return days;
    }

    /**
     * The 7 days of the week of year, starting on Monday or Sunday, split by year when the week
     * crosses the new year.
     */
    private static List<int[]> weekDays(int year, int week, boolean weekOnMonday) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setFirstDayOfWeek(weekOnMonday ? Calendar.MONDAY : Calendar.SUNDAY);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        List<int[]> days = new ArrayList<int[]>();
        for (int i = 0; i < 7; i++) {
            int y = calendar.get(Calendar.YEAR);
            int d = calendar.get(Calendar.DAY_OF_YEAR);
            int[] last = days.isEmpty() ? null : days.get(days.size() - 1);
            if (last != null && last[0] == y) {
                last[2] = d;
            } else {
                days.add(new int[] { y, d, d });
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    private static long dayMillis(int year, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, day);
        return calendar.getTimeInMillis();
    }

    private static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Indexes for the firm, review, free/busy and page queries above.
     */
    @Override
    public void init() {
        ensureIndex("firmUUID,year,day");
        ensureIndex("firmPrefix,mode");
        ensureIndex("application,contextID");
        ensureIndex("members.username");
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    @Override
    protected Class<CalElement> getClassConvetor() {
        return CalElement.class;
    }
}
