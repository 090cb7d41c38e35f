package com.inet.xportal.web.interfaces;

import com.inet.xportal.common.opengraph.MetaElement;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.DelegatorDTO;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.exception.WebSecurityException;
import com.inet.xportal.web.model.SystemLogMessage;
import com.inet.xportal.web.service.MessageScaleProcess;
import com.inet.xportal.web.util.AddressGeoUtil;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.JSONUtil;
import com.opensymphony.xwork2.ActionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.UnavailableSecurityManagerException;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction base class for dataservice.
 * 
 *
 */
public abstract class DataServiceMarker {

	protected final static Logger logger = LoggerFactory
			.getLogger(DataServiceMarker.class);
	protected String name;
	protected String[] roles;
	protected AbstractBaseAction action;
	private Boolean cacheble = null;

	/**
	 * Get web context scope.
	 * 
	 * @return web scope for current action.
	 */
	protected final WebRequestScope getWebScope() {
		// Returns null outside an action context, or when the bean lookup fails. Callers such as
		// getOrganId must handle that.
		if (action != null) {
			return action.getWebScope();
		} else {
			try {
				if (ActionContext.getContext() == null) {
					return null;
				}
				return WebContext.INSTANCE.cache().getBean(WebRequestScope.class);
			} catch (Throwable e) {
				return null;
			}
		}
	}

	/**
	 * XPortal data service response status.
	 * @return				current dataservice response status.
	 */
	protected final boolean cacheable() {
		if (cacheble == null) {
			cacheble = false;
			if (this.getClass().isAnnotationPresent(
					XPortalPageRequest.class)) {
				cacheble = "stream-cache".equals(this.getClass().getAnnotation(
						XPortalPageRequest.class).result());
			}
		}
		return cacheble;
	}

	/**
	 * Getting the current using organization identifier.
	 * @return	organization identifier.
	 */
	protected final String getOrganId() {
		if (action != null) {
			return action.getOrganId();
		}

		WebRequestScope requestScope = getWebScope();
		// Without an action or request scope, the organization identifier is "" rather than null.
		return requestScope != null ? requestScope.getOrganId() : "";
	}

	/**
	 * Get Latitude and longitude from current geoaddress.
	 * @return		double array of latitude and longitude.
	 */
	protected final double[] getGeoAddress() {
		return new double[] { action.getLocation().latitude, action.getLocation().longitude };
	}

	/**
	 * Get Latitude and longitude from client user parameters.
	 * @param parameters	user parameters.
	 * @return 				double array of latitude and longitude.
	 */
	protected final double[] getGeoAddress(Map<String, Object> parameters) {
		// The "latitude"/"longitude" pair wins over "lat"/"lon". A pair is used only when both
		// keys are present. Otherwise the array is empty, so check its length before indexing.
		if (parameters.containsKey("latitude")
				&& parameters.containsKey("longitude")) {
			double latitude = XParamUtils.getDouble("latitude", parameters);
			double longitude = XParamUtils.getDouble("longitude", parameters);
			return new double[] { latitude, longitude };
		} else if (parameters.containsKey("lat") && parameters.containsKey("lon")) {
			double latitude = XParamUtils.getDouble("lat", parameters);
			double longitude = XParamUtils.getDouble("lon", parameters);
			return new double[] { latitude, longitude };
		} else {
			return new double[0];
		}
	}

	/**
	 * Get Latitude and longitude from current geoaddress.
	 * @param address		geoaddress.
	 * @return 				double array of latitude and longitude.
	 */
	protected final double[] getGeoAddress(String address) {
		return AddressGeoUtil.address2Geometry(address);
	}

	/**
	 * Excute the method with class name.
	 * @param action  		  current page action.
	 * @param serviceName     method name.
	 * @return running result.
	 * @throws WebOSBOException
	 */
	protected final Object serviceProcess(AbstractBaseAction action, String serviceName) throws WebOSBOException {
		return action.serviceExecute(serviceName);
	}

	/**
	 * Get the page request pattern.
	 * @param action		action instance.
	 * @return				application pattern for page request.
	 */
	protected final String getPattern(AbstractBaseAction action) {
		return action.getPageData().getPagePattern();
	}

	/**
	 * Getting the application list, cached in the session.
	 * @param principal  current user name.
	 * @param action     action instance.
	 * @return all application provided from current user.
	 */
	protected final List<ApplicationDTO> getApplication(String principal,
			AbstractBaseAction action) {
		// The list is cached in the HTTP session under firmPrefix + "__application", so each firm
		// keeps its own cache. The cache key ignores principal.
		Object objectApp = action.getHttpServletRequest().getSession().getAttribute(action.getFirmPrefix()+"__application");
		if(objectApp != null){
			return (List<ApplicationDTO>) objectApp;
		}
		List<ApplicationDTO> apps = ConfigureLoader.INSTANCE.ini().getServiceContext()
				.application(action.getFirmPrefix(), principal);
		// A null lookup result is not cached, so the next call asks ConfigureLoader again. Callers
		// get an empty list instead of null.
		if(apps != null){
            action.getHttpServletRequest().getSession().setAttribute(action.getFirmPrefix()+"__application", apps);
		}
		return apps == null ?  new ArrayList<ApplicationDTO>() : apps;
	}

	/**
	 * Getting application by organid and name.
	 * @param principal  current user name.
	 * @param organId    organization identifier.
	 * @param action     action instance.
	 * @return           application with user name.
	 */
	protected final ApplicationDTO getApplication(String principal, String organId,
			AbstractBaseAction action) {
		// An empty organId, or one served locally, yields an empty ApplicationDTO, never null.
		if (StringUtils.hasLength(organId)
				&& !WebContext.INSTANCE.cache().localApplication(organId)) {
			return ConfigureLoader.INSTANCE.ini().getServiceContext()
					.appByOrganId(action.getOrganId(), organId, principal);
		} else {
			return new ApplicationDTO();
		}
	}

	/**
	 * Check annotation matched with {@link Named} annotation.
	 */
	protected boolean annotationsMatched(Class<?> clazz) {
		return clazz.isAnnotationPresent(Named.class);
	}

	/**
	 * Service matched with {@link Named} annotations.
	 * @return						{@link Named} annotations.
	 */
	protected ServiceScanManager.IServiceMatched serviceMatched() {
		return new ServiceScanManager.IServiceMatched() {
			@Override
			public boolean serviceMatched(Class<?> clazz) {
				return annotationsMatched(clazz);
			}
		};
	}

	/**
	 * Get pagesize parameter from parameter set, defaults to 20.
	 * @param parameters		data page size.
	 * @return 					Page size
	 */
	protected int getPageSize(Map<String, Object> parameters) {
		return getPageSize(parameters, 20);
	}

	/**
	 * Get pagesize parameter from parameter set.
	 * @param parameters 		data page size.
	 * @param defaultSize 		default page size when missing.
	 * @return 					Page size
	 */
	protected int getPageSize(Map<String, Object> parameters, int defaultSize) {
		return XParamUtils.getPageSize(parameters,defaultSize);
	}

	/**
	 * Get pagenumber parameter from parameter set, defaults to 0.
	 * @param parameters 		data page number.
	 * @return 					Page number.
	 */
	protected int getPageNumber(Map<String, Object> parameters) {
		return getPageNumber(parameters, 0);
	}

	/**
	 * Get pagenumber parameter from parameter set.
	 * @param parameters 		data page number.
	 * @param defaultNumber 	default page number when missing.
	 * @return 					Page number.
	 */
	protected int getPageNumber(Map<String, Object> parameters,
			int defaultNumber) {
		return XParamUtils.getPageNumber(parameters,defaultNumber);
	}

	/**
	 * Get page offset.
	 * @param parameters		paging parameters from request.
	 * @return offset			current page offset.
	 */
	protected int getPageOffset(Map<String,Object> parameters){
		// Number times size is passed as the second argument. For example, page 2 with size 20
		// gives 40.
		return XParamUtils.getPageOffset(parameters, getPageNumber(parameters)*getPageSize(parameters));
	}

	/**
	 * build opengraph meta data.
	 * @param title  	   current request title.
	 * @param url 		   current request page url.
	 * @param image 	   current request image data.
	 * @param action 	   active action requester.
	 */
	protected final void openGraphBuilder(String title, String url,
			String image, AbstractBaseAction action) {
		openGraphBuilder(title, url, image, "article", null, action);
	}

	/**
	 * build opengraph meta data.
	 * @param title		   current request title.
	 * @param url		   current request page url.
	 * @param image		   current request image data.
	 * @param type		   request data type.
	 * @param extras 	   extra meta data.
	 * @param action 	   active action requester.
	 */
	protected final void openGraphBuilder(String title, String url,
			String image, String type, Map<String, String> extras,
			AbstractBaseAction action) {

		// The four fixed keys are always added first, with url and image expanded by fullUrl
		// against the firm prefix.
		action.openGraph().add(new MetaElement("title", title));
		action.openGraph().add(new MetaElement("url", PageUtil.fullUrl(url, action.getFirmPrefix())));
		action.openGraph().add(new MetaElement("image", PageUtil.fullUrl(image, action.getFirmPrefix())));
		action.openGraph().add(new MetaElement("type", type));
		if (!CollectionUtils.isEmpty(extras)) {
			for (String key : extras.keySet()) {
				// Extras named title, url, image or type, in any case, are dropped so they cannot
				// duplicate the fixed entries.
				if (!key.equalsIgnoreCase("title")
						&& !key.equalsIgnoreCase("url")
						&& !key.equalsIgnoreCase("image")
						&& !key.equalsIgnoreCase("type")) {
					action.openGraph().add(new MetaElement(key, extras.get(key)));
				}
			}
		}
	}

	/**
	 * Get the oversee user list in current organid and application.
	 * @return oversee user list in current organid and application.
	 */
	protected final List<String> getOverseeUser() {
		// Returns an empty list, not null, when there is no action or the user is not
		// authenticated.
		if (action != null && SecurityUtil.isAuthenticated()) {
			return ConfigureLoader.INSTANCE.serviceContext().getOverseeUser(
					action.getOrganId(), action.getApplication(),
					SecurityUtil.getPrincipal());
		}
		return new ArrayList<String>();
	}

	/**
	 * Delivery the push4j socket announce message.
	 * 
	 * @param announce
	 *            announce message
	 */
	protected final void socket(AckMessageImpl announce) {
		// Delivery happens only when sockets are enabled and the user is authenticated. The sender
		// is always overwritten with the current principal.
		if (ConfigureLoader.INSTANCE.socket() && announce != null
				&& SecurityUtil.isAuthenticated()) {
			announce.setSender(SecurityUtil.getPrincipal());
			OverrideFactory.INSTANCE.service(MessageScaleProcess.class,
					"firm-message-scale").delivery(announce);
		}
	}

	/**
	 * Getting the data service name.
	 * @return data service name.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Getting the data service roles.
	 * @return data service roles.
	 */
	public final String[] getRoles() {
		return this.roles;
	}

	/**
	 * Getting the available applications of the current action.
	 * @return all applications provided from current user.
	 */
	protected final List<ApplicationDTO> applications() {
		return applications(action);
	}

	/**
	 * Getting the available applications of a user.
	 * @param username user name.
	 * @return all applications provided from the user.
	 */
	protected final List<ApplicationDTO> applications(String username) {
		return applications(username, action);
	}

	/**
	 * Getting the available applications.
	 * @param action action base.
	 * @return all applications provided from current user.
	 */
	protected final List<ApplicationDTO> applications(AbstractBaseAction action) {
		return applications(action.getPrincipal(), action);
	}

	/**
	 * Getting the available application list.
	 * 
	 * @param principal
	 *            user name.
	 * @param action
	 *            action base.
	 * @return all applications provided from the user.
	 */
	protected final List<ApplicationDTO> applications(String principal, AbstractBaseAction action) {
		List<ApplicationDTO> dtos = new ArrayList<ApplicationDTO>();
		// Applications for which available() returns false are filtered out here. getApplication
		// itself returns them all.
		for (ApplicationDTO application : getApplication(principal, action))
			if (application.available())
				dtos.add(application);
		return dtos;
	}

	/**
	 * Getting the application names restricted to available applications.
	 * 
	 * @param action
	 *            action base.
	 * @return all application names provided from current user.
	 */
	protected final List<String> applicationNames(AbstractBaseAction action) {
		return applicationNames(action.getPrincipal(), action);
	}

	/**
	 * Getting the application names.
	 * 
	 * @param principal
	 *            user name.
	 * @param action
	 *            action base.
	 * @return all application names provided from the user.
	 */
	protected final List<String> applicationNames(String principal, AbstractBaseAction action) {
		return applicationNames(getApplication(principal, action));
	}

	/**
	 * Getting the application names.
	 * 
	 * @param applications
	 *            application dto set.
	 * @return distinct patterns of the available applications.
	 */
	protected final List<String> applicationNames(List<ApplicationDTO> applications) {
		List<String> names = new ArrayList<String>();
		if(applications != null){
			for (ApplicationDTO application : applications) {
				// Only available applications are kept. Duplicate patterns appear once, in
				// first-seen order.
				if (application.available() && !names.contains(application.getPattern()))
					names.add(application.getPattern());
			}
		}
		return names;
	}

	/**
	 * Check the specified pattern is matched to current application with request.
	 * 
	 * @param pattern
	 *            application pattern.
	 * @param action
	 *            action base.
	 * @return application matched return true,otherwise false.
	 */
	protected final boolean applicationMatched(String pattern, AbstractBaseAction action) {
		return applicationMatched(pattern, action.getPrincipal(), action);
	}

	/**
	 * Check the specified pattern is matched to current application or to the user's applications.
	 * 
	 * @param pattern
	 *            application pattern.
	 * @param principal
	 *            user name.
	 * @param action
	 *            action base.
	 * @return application matched return true,otherwise false.
	 */
	protected final boolean applicationMatched(String pattern, String principal,
			AbstractBaseAction action) {
		// A match on the action's current application returns true without loading the user's
		// application list.
		if (action.getApplication().equals(pattern))
			return true;
		List<ApplicationDTO> dtos = applications(principal, action);
		return applicationMatched(pattern, dtos);
	}

	/**
	 * Check the specified pattern is matched to application list.
	 * 
	 * @param pattern
	 *            application pattern.
	 * @param applications
	 *            ApplicationDTO list.
	 * @see {@link ApplicationDTO}
	 * @return application matched return true,otherwise false.
	 */
	protected final boolean applicationMatched(String pattern,
			List<ApplicationDTO> applications) {
		if (applications != null && applications.size() > 0) {
			for (ApplicationDTO dto : applications) {
				// Only available applications count toward a match.
				if (dto.available() && dto.getPattern().equals(pattern))
					return true;
			}
		}
		return false;
	}

	/**
	 * Execute a service and transfer its result to the given class.
	 * 
	 * @param action
	 *            current action.
	 * @param serviceName
	 *            servive name for bridge.
	 * @param clazz
	 *            target class.
	 * @throws UnauthorizedException
	 */
	protected final <T> T bridge(AbstractBaseAction action, String serviceName,
			Class<T> clazz) throws UnauthorizedException {
		// Overwrites name with the bridged service name, so later uses such as system logging see
		// that name.
		this.name = serviceName;
		return transfer(action.serviceExecute(serviceName), clazz);
	}

	/**
	 * Execute a service by name.
	 * 
	 * @param action
	 *            current action.
	 * @param serviceName
	 *            servive name for transfer.
	 * @throws UnauthorizedException
	 */
	protected final Object bridge(AbstractBaseAction action, String serviceName)
			throws UnauthorizedException {
		this.name = serviceName;
		return action.serviceExecute(serviceName);
	}

	/**
	 * Setting the sender delegation with current delegator.
	 * @param action    current acvitive action.
	 * @param parameters    user request parameters.
	 * @return delegator for action.
	 */
	protected final List<DelegatorDTO> delegation(AbstractBaseAction action,
			Map<String, Object> parameters) throws UnauthorizedException {
		List<DelegatorDTO> dels = null;
		// Returns null when the user is not authenticated or the lookup finds nothing. The
		// delegation hook runs only when delegators exist and page data is set.
		if (SecurityUtil.isAuthenticated()) {
			String sender = SecurityUtil.getPrincipal();
			dels = ConfigureLoader.INSTANCE.serviceContext().delegation(action, sender);
			if (dels != null && action.getPageData() != null) {
				delegation(dels, action.getPageData().getUri(), action, parameters);
			}
		}
		return dels;
	}

	/**
	 * Setting the sender delegation with current delegator.
	 * @param delegator    delegators of the current user.
	 * @param uri          request uri.
	 * @param action       current action.
	 * @param parameters   user parameters.
	 */
	protected void delegation(List<DelegatorDTO> delegator, String uri,
			AbstractBaseAction action, Map<String, Object> parameters) throws UnauthorizedException {
	}

	/**
	 * Getting the real user's parameters.
	 * @param action    current acvitive action.
	 * @param parameters   user request parameters.
	 * @return real user's parameters.
	 */
	protected Map<String, Object> discoveryParams(AbstractBaseAction action,
			Map<String, Object> parameters) throws UnauthorizedException {
		// By default the parameters are passed through unchanged. Subclasses override this to
		// substitute the real user's parameters in discovery mode.
		return parameters;
	}

	/**
	 * Check a data service is discovery mode.
	 * 
	 * @return true when the request carries the discovery attribute.
	 */
	protected final boolean discoveryInvoke(AbstractBaseAction action) {
		// True only when the request carries a "__discovery" attribute that reads as true. It is
		// false when the attribute is absent.
		return XParamUtils.getBoolean(action.getHttpServletRequest()
				.getAttribute("__discovery"), false);
	}

	/**
	 * Plugin variables for internal system.
	 */
	public void pluginVariables(AbstractBaseAction action) {

	}

	/**
	 * Execute method with {@link #service(AbstractBaseAction, Map)} after security checks.
	 */
	public final WebDataService execution(AbstractBaseAction action, DataServiceDTO dataService,
			Map<String, Object> parameters) throws UnauthorizedException {
		// name and roles are set, and pluginVariables runs, before this.action is assigned. During
		// pluginVariables the field still holds the previous action, so use the argument instead.
		name = dataService != null ? dataService.getName() : "";
		roles = dataService != null ? dataService.getRole() : null;
		pluginVariables(action);
		this.action = action;
		if (action.getHttpServletRequest() != null) {
			// Discovery-mode parameter substitution and bizProtection apply only when there is a
			// servlet request.
			Map<String, Object> real = discoveryInvoke(action) ? discoveryParams(action, parameters) : parameters;
			// Filter business
			bizProtection(action, real);
			// When SSO protection is enabled for this service, any non-POST request is rejected
			// before the security checks.
			if (ConfigureLoader.INSTANCE.ssoattack() && dataService.isSsoAttack()) {
				if (!action.isPostRequest()) {
					logger.error("The request must be POST required.");
					throw new WebSecurityException("Bad request!");
				}
			}
			// With no roles and no permissions configured, the service runs without
			// authentication.
			if (hasArray(dataService.getRole())
					|| hasArray(dataService.getPermission())) {
				logger.debug("Security check {} with {} dataservice", dataService.getRole(), dataService.getName());
				try {
					if (!SecurityUtil.isAuthenticated()) {
						logger.warn("The request is not authenticated!");
						throw new UnauthorizedException("Access denied!");
					}

					// When roles are configured they must match. Permissions, if also configured,
					// must hold as well; both are required, not either.
					if (hasArray(dataService.getRole())) {
						if (matchedRoles(SecurityUtil.getSubject(),
								action.getSitePrefix(), 
								action.getFirmPrefix(), 
								dataService.getRole())) {
							if (emptyArray(dataService.getPermission())) {
								logger.debug("Service is allowed access!");
								WebDataService webDataService = service(action, real);
								systemLog(webDataService, dataService);
								return webDataService;
							} else if (isPermitted(SecurityUtil.getSubject(),
									dataService.getPermission())) {
								logger.debug("Service is allowed access!");
								WebDataService webDataService = service(action, real);
								systemLog(webDataService, dataService);
								return webDataService;
							}
						}
					} else {
						if (isPermitted(SecurityUtil.getSubject(),
								dataService.getPermission())) {
							logger.debug("Service is allowed access!");
							WebDataService webDataService = service(action, real);
							systemLog(webDataService, dataService);
							return webDataService;
						}
					}
					// Any authenticated user that fails the role or permission checks reaches this
					// line and is denied.
					logger.warn("Site {} with {} prefix is not allowed to access!", 
							action.getSitePrefix(),
							action.getFirmPrefix());
					throw new UnauthorizedException("Access denied!");
				} catch (UnavailableSecurityManagerException e) {
					logger.warn("Site {} with {} prefix is not allowed to access!", 
							action.getSitePrefix(),
							action.getFirmPrefix());
					throw new UnauthorizedException(e);
				}
			} else {
				WebDataService webDataService = service(action, real);
				systemLog(webDataService, dataService);
				return webDataService;
			}
		} else {
			// With no servlet request, all security checks and bizProtection are skipped, and the
			// original parameters go straight to service.
			WebDataService webDataService = service(action, parameters);
			systemLog(webDataService, dataService);
			return webDataService;
		}
	}


	/**
	 * log data builder.
	 * @param webdata   dataservice result.
	 */
	protected JSONObject systemLogBuilder(Object webdata) {
		// By default the log payload is the action's request parameters, not the service result.
		return JSONObject.fromObject(action.getRequestParams());
	}

	/**
	 * System log builder.
	 * @param webDataService    data service implements.
	 * @param dataService     data service DTO.
	 */
	protected final void systemLog(WebDataService webDataService, DataServiceDTO dataService) {
		// The "systemlogin" service is never logged here. Logging failures are swallowed so they
		// cannot fail the request.
		if (dataService.isSystemLog() && action != null && !"systemlogin".equalsIgnoreCase(dataService.getName())) {
			try {
				SystemLogMessage systemLogMessage = action.logMessageBuilder(dataService.getName());
				systemLogMessage.setJson(systemLogBuilder(webDataService == null ? null : webDataService.getData()));
				ConfigureLoader.INSTANCE.serviceContext().systemLog(systemLogMessage);
			} catch (Throwable e) {
				// logging failures are ignored
			}
		}
	}

	/**
	 * Matched service and invoke method.
	 * 
	 * @param serviceName	 service name.
	 * @param pid 			 identifier passed to the method.
	 * @param extras 		 extra parameters.
	 */
	public final Object convergeService(String serviceName, String pid, Map<String, Object> extras) {
		// The method is found by name and signature (String, Map), so the target method must
		// declare exactly those parameter types.
		return ClazzUtils.methodExecute(this, serviceName,
				new Class<?>[] { String.class, Map.class },
				new Object[] { pid, extras });
	}

	/**
	 * Matched service and invoke method.
	 * 
	 * @param serviceName	service name.
	 * @param pid 			identifier passed to the method.
	 * @param files 		uploaded files.
	 * @param extras 		extra parameters.
	 */
	public final Object convergeService(String serviceName, String pid, List<FileInfoDTO> files,Map<String, Object> extras) {
		// The reflective target must declare parameters (String, List, Map) in that order.
		return ClazzUtils.methodExecute(this, serviceName,
				new Class<?>[] { String.class, List.class, Map.class },
				new Object[] { pid, files, extras });
	}


	/**
	 * Transfer object mutual with target java beans.
	 * 
	 * @param obj 			source object.
	 * @param clazz 		target class.
	 * @return 
	 * @throws WebOSBOException
	 */
	protected final <T> T transfer(Object obj, Class<T> clazz)
			throws WebOSBOException {
		// A null source yields null without calling JSONUtils.
		if (obj != null)
			return JSONUtils.magicObject(obj, clazz);
		return null;
	}

	/**
	 * Transfer object mutual with target java beans.
	 * 
	 * @param objectJSON  json data to translate.
	 * @return 
	 * @throws WebOSBOException
	 */
	protected <T> T transfer(String objectJSON) throws WebOSBOException {
		throw new WebOSBOException("Not impletemented!");
	}

	/**
	 * Transfer object mutual with target java beans.
	 * @param objectJSON    json data for translation.
	 * @param clazz         translate with classtype.
	 * @return 
	 * @throws WebOSBOException
	 */
	@SuppressWarnings("unchecked")
	protected final <T> T transfer(String objectJSON, Class<T> clazz) throws WebOSBOException {
		// Null or empty JSON returns null. Any parse failure is wrapped in WebOSBOException, which
		// carries the JSON text.
		if (StringUtils.hasLength(objectJSON)) {
			try {
				return JSONUtil.transfer(objectJSON, clazz);
			} catch (Throwable e) {
				throw new WebOSBOException(objectJSON, e);
			}
		}
		return null;
	}

	/**
	 * Transfer object mutual with target java beans.
	 * @param objectJSON        json data for translation.
	 * @param clazz             translate with classtype.
	 * @param convertFactory      classMap for translate factory.
	 * @throws WebOSBOException
	 */
	@SuppressWarnings("unchecked")
	protected final <T> T transfer(String objectJSON, Class<T> clazz, Map<String, Class<?>> convertFactory) throws WebOSBOException {
		if (StringUtils.hasLength(objectJSON)) {
			try {
				return JSONUtil.transfer(objectJSON, clazz, convertFactory);
			} catch (Throwable e) {
				throw new WebOSBOException(objectJSON, e);
			}
		}
		return null;
	}

	/**
	 * Do business protection for filter.
	 * @param action                   current action.
	 * @param parameters               request parameters.
	 * @throws UnauthorizedException   request unauthorized exception.
	 */
	protected void bizProtection(AbstractBaseAction action, Map<String, Object> parameters) throws UnauthorizedException {
		logger.debug("bizProtection do nothing...");
	}


	/**
	 * Execute abstract service function.
	 * @param action                   action instance.
	 * @param parameters               request parameters.
	 * @throws WebOSBOException        when the service fails.
	 */
	protected abstract WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException;

	/**
	 * Matched current subject have roles.
	 * 
	 * @param subject
	 *            current user subject.
	 * @param sitePrefix
	 *            site prefix.
	 * @param firmPrefix
	 *            firm prefix.
	 * @param roles
	 *            roles for matched.
	 * @return role allowed return true,otherwise false.
	 */
	protected final boolean matchedRoles(Subject subject, String sitePrefix, String firmPrefix, String[] roles) {
		return SecurityUtil.matchedRoles(subject, sitePrefix, firmPrefix,
				roles);
	}

	/**
	 * Matched current user have the permissions.
	 * 
	 * @param subject
	 *            current user subject.
	 * @param permissions
	 *            permissions for matched.
	 * @return permission allowed return true,otherwise false.
	 */
	protected final boolean isPermitted(Subject subject, String[] permissions) {
		return SecurityUtil.isPermitted(subject, permissions);
	}

	/**
	 * Check array is null or empty.
	 * 
	 * @param data
	 *            target object array.
	 * @return match result.
	 */
	private boolean emptyArray(String[] data) {
		// Null counts as empty, so a null array is both emptyArray and not hasArray.
		return !(data != null && data.length > 0);
	}

	/**
	 * Check array is containsed object.
	 * 
	 * @param data
	 *            target object array.
	 * @return match result.
	 */
	private boolean hasArray(String[] data) {
		return data != null && data.length > 0;
	}

}
