package com.inet.xportal.calbuilder.dataservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.data.AttendeeDTO;
import com.inet.xportal.calbuilder.data.AttendeeRole;
import com.inet.xportal.calbuilder.data.CalElementDTO;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.calendar.data.PartStat;
import com.inet.xportal.calendar.utils.RecurUtil;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * The Class CalBaseAbstraction provides some common functions for the calendar builder services.
 */
public abstract class CalBaseAbstraction extends PluginSubfirmAbstraction  {
	
	/**
	 * Gets the mode of element. 
	 * Available (1): The element is indexed for the search result.
	 * @param parameters the parameters
	 * @param defMode the def mode
	 * @return the mode
	 */
	protected int getMode(final Map<String, Object> parameters, int defMode) {
		// Reads the "mode" parameter; defMode applies when it is absent.
		return XParamUtils.getInteger("mode", parameters, defMode);
	}
	
	/**
	 * Gets the mode. Defaults to (-1) value.
	 * @param parameters the parameters
	 * @return the mode
	 */
	protected int getMode(final Map<String, Object> parameters) {
		// The -1 default lies outside the 0..4 range that modeUpdate keeps.
		return getMode(parameters, -1);
	}
	
	/**
	 * Week centrol is using start of week on Monday
	 * @param action data action
	 * @return week start value on style name
	 */
	protected final String getWeekType(AbstractBaseAction action){
		OrganizationDTO organiz = OrganizationManager.INSTANCE.getOrganItem(action.getFirmPrefix());
		// A missing organization, or one not starting on Monday, yields plain "week".
		return organiz != null && organiz.isWeekOnMonday() ? "week-1" : "week";
	}
	
	protected final void calIndex(CalElement element){
		// Only mode 1 elements enter the global search index; other modes are skipped.
		if (element.getMode() == 1){
			globalIndex(element.getUuid(), element.getSummary(), CalElementUtil.keywordBuilder(element), 
					"CALBUILDER_ELEMENT_LOAD", "CALBUILDER_ELEMENT_REDIRECT", 
					Arrays.asList(new String[]{"$community"}), 
					action, CalElementUtil.paramBuilder(element));
		}
	}
	
	final protected void modeUpdate(CalElement element, boolean isReviewer, String beginTime) throws WebOSBOException {
		// Keeps mode within 0..4, and keeps 1 only for reviewers; every other case resets to 0.
		if(element.getMode() == 1){
			if(!isReviewer){
				element.setMode(0);
			}
		}else if(element.getMode() < 0 || element.getMode() > 4){
			element.setMode(0);
		}
	}
	
	/**
	 * Attendees update. On event notification mode, the attendees column will be updated.
	 * <ul>
	 * <li>Individual: A member belong organization</li>
	 * </ul>
	 * @param element the element
	 * @param profile the domain
	 * @param attendees the attendees
	 * @throws WebOSBOException 
	 */
	final protected void attendeeUpdate(CalElement element, SubFirmProfile profile, String attendees) throws WebOSBOException{
		if(StringUtils.hasLength(attendees)){
			// Wrapping in {items:...} lets one parse accept an array or a single object, e.g.
			// [{"alias":"a"}] gives a one-entry JSONArray.
			Object array = JSONObject.fromObject("{items:" + attendees + "}").get("items");
			if(array instanceof JSONArray){
				int size = ((JSONArray)array).size();
				for(int i=0; i < size; i++){
					// New attendees are appended to the element's existing member list.
					attendeeBuilder(element, profile, element.getMembers(), ((JSONArray)array).getJSONObject(i));
				}
			}else if(array instanceof JSONObject){
				attendeeBuilder(element, profile, element.getMembers(), (JSONObject)array);
			}
		}
	}
	
	protected final void attendeeBuilder(CalElement element, SubFirmProfile profile, List<AttendeeDTO> attendees, JSONObject object) throws WebOSBOException{
		// Objects without an alias, members or firms key are ignored.
		if(object != null && (object.has("alias") || object.has("members") || object.has("firms"))){
			AttendeeDTO attand = new AttendeeDTO();
			
			// When several keys are present, alias wins over firms, and firms over members.
			if(object.has("alias")){
				attand.setOrganId(profile.getOrganiId());
				attand.setOrganName(profile.getName());
				attand.setAlias(object.getString("alias"));
			}else if(object.has("firms")){
				//For team for Organization
				//organId, organName
				CalElementUtil.firmAttendeeBuilder(attand, attendees, object);
			}else if(object.has("members")){
				/**
				 * JSON object with the keys:
				 * <ul>
				 * <li>alias</li>
				 * <li>role</li>
				 * </ul>
				 */
				CalElementUtil.memberBuilder(element, profile, attand, attendees, object);
			}
			
			// An attendee is added only if it got an organ id; otherwise it is dropped silently.
			if(StringUtils.hasLength(attand.getOrganId())){
				/**
				 * Role: OBSERVER, CHAIRMAN, otherwise MEMBER.
				 * State: NEEDS_ACTION, or ACCEPTED for the chairman.
				 */
				attand.setState(PartStat.NEEDS_ACTION.name()); 
				// Role match ignores case; a missing or unknown role becomes MEMBER, and only
				// CHAIRMAN starts as ACCEPTED.
				if(object.has("role")){
					String role = object.getString("role");
					if(AttendeeRole.OBSERVER.name().equalsIgnoreCase(role)){
						attand.setRole(AttendeeRole.OBSERVER.name());
					}else if(AttendeeRole.CHAIRMAN.name().equalsIgnoreCase(role)){
						attand.setRole(AttendeeRole.CHAIRMAN.name());
						attand.setState(PartStat.ACCEPTED.name());//The chairman is accepted by default
					}else{
						attand.setRole(AttendeeRole.MEMBER.name());
					}
				}else{
					attand.setRole(AttendeeRole.MEMBER.name());
				}
				attendees.add(attand);
			}
		}
	}
	
	protected final void aliasMembers(SiteDataModel dataModel, SubFirmProfile profile, CalElement element, List<MemberDTO> members, AbstractBaseAction action) throws WebOSBOException{
		// A null element or empty member list leaves members untouched.
		if(element != null && !CollectionUtils.isEmpty(element.getMembers())){
			List<String> unames  = new ArrayList<String>();
			for(AttendeeDTO attendee : element.getMembers()){			
				// Only MEMBER and OBSERVER attendees with an alias are expanded; chairman and
				// creator aliases are not.
				if(StringUtils.hasLength(attendee.getAlias()) && (AttendeeRole.MEMBER.name().equals(attendee.getRole()) || AttendeeRole.OBSERVER.name().equals(attendee.getRole()))){
					unames.add(attendee.getAlias());
				}
			}
			
			if(unames.size() > 0){
				/**
				 * The members belong to firm or department
				 */
				SearchDTO searchs =  utilBO.departMembers(dataModel, profile, unames);
				if(searchs != null && searchs.getTotal() > 0){
					// Items are cast to FirmAccount; contains relies on their equals to skip
					// duplicates already in members.
					for(FirmAccount user:(List<FirmAccount>) searchs.getItems()){
						if(!members.contains(user)){
							((List) members).add(user);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Alias expansion runs first; the loop below needs element and its member list non-null.
	 */
	final protected void elementMembers(SiteDataModel dataModel, SubFirmProfile profile, CalElement element, List<MemberDTO> members, AbstractBaseAction action) throws WebOSBOException{
		//Process the alias users from department or firm
		aliasMembers(dataModel, profile, element, members, action);
		/**
		 * Add the attendees without alias, the chairman and the creator
		 */
		for(AttendeeDTO attendee : element.getMembers()){			
			if(AttendeeRole.MEMBER.name().equals(attendee.getRole()) || AttendeeRole.OBSERVER.name().equals(attendee.getRole())){
				if(!StringUtils.hasLength(attendee.getAlias())){
					// Direct attendees are appended without a duplicate check.
					members.add(new MemberDTO(attendee.getUsername(), attendee.getFullname(), attendee.getRole()));
				}
			}else if(AttendeeRole.CHAIRMAN.name().equals(attendee.getRole()) || AttendeeRole.CREATOR.name().equals(attendee.getRole())){
				// Chairman and creator are added even when they carry an alias.
				members.add(new MemberDTO(attendee.getUsername(), attendee.getFullname(), attendee.getRole()));
			}
		}
	}
	

	
	final protected boolean isFirmCalendar(SubFirmProfile profile, CalElement element) {
		// Requires a non-null firm UUID on the element.
		return element.getFirmUUID().equals(profile.getOrganiId());
	}
	
	protected CalElement updateElement(SiteDataModel dataModel, SubFirmProfile profile, CalElement element, String beginTime, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {		
		if(!CollectionUtils.isEmpty(element.getMembers())){
			/**
			 * Rebuild the attendee for the element
			 */
			String alias = "";
			// Only the first RE-BUILD attendee is taken; break is needed because remove shifts the
			// indexes.
			for(int i=0; i < element.getMembers().size(); i++){
				AttendeeDTO member = element.getMembers().get(i);
				if("RE-BUILD".equals(member.getState())){
					alias = member.getAlias();
					element.getMembers().remove(i);
					break;
				}
			}
			if(StringUtils.hasLength(alias)){
				// The creator is captured before the alias JSON is re-parsed into attendees and
				// passed back afterwards.
				AttendeeDTO creator = CalElementUtil.getCreator(element);
				attendeeUpdate(element, profile, alias);
				CalElementUtil.updateCreator(element, creator);
			}
		}
		
		// Mode, recurrence and department changes apply only to firm calendar elements.
		if(isFirmCalendar(profile, element)){
			//No community calendar
			modeUpdate(element, action.matchedRoles(new String[]{"$calendar_reviewer"}), beginTime);
			
			// Without rrmode, start, until and rule are cleared, so recurrence data is dropped.
			if(StringUtils.hasLength(XParamUtils.getString("rrmode", parameters))){
				// Missing lstart or until keeps the element's current value.
				element.setLstart(XParamUtils.getLong("lstart", parameters, element.getLstart()));
				element.setUntil(XParamUtils.getLong("until", parameters, element.getUntil()));
				RecurUtil.recurBuilder(element, parameters);
			}else{
				/**Reset the time**/
				element.setLstart(0);
				element.setUntil(0);
				element.setRrule("");
			}
			
			// Department changes only when the parameter is present; departName then defaults to
			// "".
			if(XParamUtils.getString("department", parameters) != null) {
				element.setDepartID(XParamUtils.getString("department", parameters));
				element.setDepartName(XParamUtils.getString("departName", parameters, ""));
			}
		}
		CalElementDTO elemDTO = new CalElementDTO();
		// Copy is taken after all edits, so the DTO carries the updated state.
		elemDTO.copy(element);
		
		// Alias list is filled only for mode 1 firm elements; otherwise it stays null.
		if(element.getMode() == 1 && isFirmCalendar(profile, element)){
			elemDTO.setAlias(new ArrayList<MemberDTO>());
			aliasMembers(dataModel, profile, element, elemDTO.getAlias(), action);
		}
		
		List messages =  CalFactoryManager.INSTANCE.service().updateElement(elemDTO, action.getSiteID(), action.getMultilangual());
		if (!CollectionUtils.isEmpty(messages)) {
    		logger.debug("Message notify is sending...");
    		// Notifications go out only when the service returns messages.
    		CalElementUtil.notifyMessage(SecurityUtil.getPrincipal(), SecurityUtil.getAlias(), 
    				messages, element, 
    				action.getSiteID(), action.getMultilangual(), "CALBUILDER-INVITATION-NOTIFY", 0l);
    	}
		
		// Indexing uses the element, and runs after the update is stored.
		calIndex(element);
		
		// Returns the DTO, whereas ownerElement returns the original element.
		return elemDTO;
	}
	
	
	
	/**
	 * Own element.
	 *
	 * @param dataModel the data model
	 * @param profile the firm profile
	 * @param element the element
	 * @param action the action
	 * @param parameters the parameters
	 * @return the cal element
	 * @throws WebOSBOException the web osbo exception
	 */
	protected CalElement ownerElement(SiteDataModel dataModel, SubFirmProfile profile, CalElement element, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		//Process build
		CalElementDTO elemDTO = new CalElementDTO();
		// Stores the element as given, without attendee rebuild, mode or recurrence changes.
		elemDTO.copy(element);
		
		if(element.getMode() == 1 && isFirmCalendar(profile, element)){
			elemDTO.setAlias(new ArrayList<MemberDTO>());
			aliasMembers(dataModel, profile, element, elemDTO.getAlias(), action);
		}
		
		List messages =  CalFactoryManager.INSTANCE.service().updateElement(elemDTO, action.getSiteID(), action.getMultilangual());
		if (!CollectionUtils.isEmpty(messages)) {
    		logger.debug("Message notify is sending...");
    		CalElementUtil.notifyMessage(SecurityUtil.getPrincipal(), SecurityUtil.getAlias(), 
    				messages, 
    				element, 
    				action.getSiteID(), 
    				action.getMultilangual(), 
    				"CALBUILDER-INVITATION-NOTIFY", 0l);
    	}
		return element;
	}	

	protected String getDepartment(SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		return XParamUtils.getString("department", parameters);
	}
	
	/**
	 * Gets the organization id
	 * @param dataModel
	 * @param profile
	 * @return
	 */
	protected final String getOrganId(SiteDataModel dataModel, SubFirmProfile profile){
		return FirmServiceUtil.getOrganId(dataModel, profile);
	}
	
	protected final String getPrefix(SiteDataModel dataModel, SubFirmProfile profile){
		// Without a profile the prefix comes from the site's firm context.
		return profile == null ? dataModel.getFirmContext() : profile.getPrefix();
	}
	
	/**
	 * Gets the service.
	 *
	 * @param dataModel the data model
	 * @param profile the firm profile
	 * @param action the action
	 * @param parameters the parameters
	 * @return the service
	 * @throws WebOSBOException the web osbo exception
	 */
	protected final WebDataService service(SiteDataModel dataModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// The violation is recorded before throwing, so the caller can report the missing
		// organization.
		if (profile == null) {
			logger.error("Organization is required!");
			action.getViolation().add(new ViolationDTO("ORGANIZATION", "ORGANIZATION", 1, "ORGANIZATION_MISSIED"));
			throw new WebOSBOException("Bad request!");
		}
		// biz is only reached with a non-null profile.
		return biz(dataModel, profile, action, parameters);
	}
	
	protected abstract WebDataService biz(SiteDataModel dataModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException;
}
