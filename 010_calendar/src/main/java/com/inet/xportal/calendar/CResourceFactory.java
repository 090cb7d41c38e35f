/*
 * Resolves DAV request URLs against a resource tree it builds for each request. The tree holds a
 * root folder, a web-context folder and a principal; under the principal are a calendars home with
 * a reports collection of events and a vcard home with an address book of contacts. getResource
 * hands the URL path to find, which walks it from the tree built by calendarReport and matches
 * child names. The tree is kept in ROOT and reused once data has loaded, and setRequest and
 * setHttpRequest clear ROOT. setHttpRequest must be called before any lookup, because the tree
 * reads its attributes unconditionally.
 */
package com.inet.xportal.calendar;

import com.bradmcevoy.common.Path;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.values.HrefList;
import com.inet.xportal.calendar.bf.CalConfigBF;
import com.inet.xportal.calendar.bo.CalHeaderBO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.resource.CAddressBookResource;
import com.inet.xportal.calendar.resource.CCalDavPrincipal;
import com.inet.xportal.calendar.resource.CCalEvent;
import com.inet.xportal.calendar.resource.CCalResource;
import com.inet.xportal.calendar.resource.CContact;
import com.inet.xportal.calendar.resource.CFolderResource;
import com.inet.xportal.calendar.utils.VCardUtil;
import com.inet.xportal.common.profile.AddressBook;
import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseSearchDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.ImageType;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequestScoped
public class CResourceFactory implements ResourceFactory {

  private static Logger logger = LoggerFactory.getLogger(CResourceFactory.class);

  private Request request;

  private Response response;

  private HttpServletRequest httpRequest;

  /**
   * Cached tree root built by calendarReport; null means the next lookup rebuilds it.
   */
  private CFolderResource ROOT = null;

  private SiteDTO site;

  /**
   * Set once events and contacts were loaded for an authenticated user name, and calendarReport
   * reuses ROOT only while this is true. As long as it is false, every lookup rebuilds the whole
   * tree.
   */
  private boolean dataLoaded = false;

  /**
   * This method used for pre-processing path propfind list
   */
  public static HrefList getPrincipalCollectionHrefs() {
    // Builds a single href from the web context wrapped in slashes, so a context of portal gives
    // /portal/.
    HrefList res = new HrefList();
    String prefixPath = "/";
    String ctx = WebContext.INSTANCE.cache().getWebContext();
    prefixPath = prefixPath.concat(ctx);
    prefixPath = prefixPath.concat("/");
    res.add(prefixPath);

    return res;
  }

  /**
   * Depth-first search for the first CCalDavPrincipal, starting at root or, when root is null, at
   * the tree from calendarReport. Returns root itself if it is a principal, skips children that
   * are not folders, and returns null when none is found. In the built tree the principal sits
   * under the context folder, two levels below the root.
   */
  public CCalDavPrincipal findUser(CFolderResource root) {
    if (root == null){
      root = calendarReport();
    }
    if (root instanceof CCalDavPrincipal) return (CCalDavPrincipal) root;
    if (root != null) {
      if (root.getChildren() != null){
        for (final Resource r : root.getChildren()) {
          if (r instanceof CFolderResource) {
            final CCalDavPrincipal user = findUser((CFolderResource) r);
            if (user != null)
              return user;
          }
        }
      }
    }
    return null;
  }

  /**
   * The host is only logged; resolution uses the URL path alone and yields null when any segment
   * has no matching child.
   */
  @Override
  public Resource getResource(String host, String url) {
    logger.debug("getResource {} of host :{}", url, host);
    Resource resource = find(Path.path(url));
    logger.debug("Resource found: {}", resource);
    return resource;
  }

  public Request getRequest() {
    return request;
  }

  public void setRequest(Request request) {
    // Clearing ROOT makes the next lookup rebuild the tree for the new request.
    this.ROOT = null;
    this.request = request;
  }

  public Response getResponse() {
    return response;
  }

  public void setResponse(Response response) {
    this.response = response;
  }

  public HttpServletRequest getHttpRequest() {
    return httpRequest;
  }

  public void setHttpRequest(HttpServletRequest httpRequest) {
    // The tree's prefixes come from this request's attributes, so ROOT is cleared to rebuild it on
    // the next lookup.
    this.ROOT = null;
    this.httpRequest = httpRequest;
  }

  public SiteDTO getSite() {
    return site;
  }

  public void setSite(SiteDTO site) {
    this.site = site;
  }

  /**
   * Resolves a path by first resolving its parent recursively, so the root path yields the
   * calendarReport tree and each further segment must equal the name of a child of a folder,
   * compared case-sensitively. The root folder's own name is not a segment: with default prefixes
   * and context portal, /portal/users/calendars/reports/x.ics goes root, portal, users, calendars,
   * reports, x.ics. A parent that is not a folder ends the search with null.
   */
  private Resource find(Path path) {
    if (path.isRoot())
      return calendarReport();
    Resource tPar = find(path.getParent());
    if (tPar == null)
      return null;
    if (tPar instanceof CFolderResource) {
      for (Resource r : ((CFolderResource) tPar).getChildren()) {
        logger.debug("compare path name {} with resource {}", path.getName(), r.getName());
        if (r.getName().equals(path.getName()))
          return r;
      }
    }
    logger.debug("not found: {} ", path);
    return null;
  }

  /**
   * Handle for calendar report event
   */
  private CFolderResource calendarReport() {

    // Reuse is allowed only after data was loaded; otherwise the whole tree is created again, with
    // new nodes.
    if ((this.ROOT != null) && dataLoaded)
      return this.ROOT;

    // Parent root calendar panel
    this.ROOT = new CFolderResource(null, WebContext.INSTANCE.cache().getBean(CalConfigBF.class).getCalDomain());

    logger.debug("Calendar context {}", WebContext.INSTANCE.cache().getWebContext());
    // Parent root context name
    final CFolderResource context = new CFolderResource(ROOT, WebContext.INSTANCE.cache().getWebContext());

    // Custom Attributes for calendar report events
    final String userPrefix = (String) getHttpRequest().getAttribute(CalendarConstant.CALENDAR_PATH_PREFIX1);
    // Open users report event parent node
    final CCalDavPrincipal user = new CCalDavPrincipal(context, null, null, (StringUtils.hasLength(userPrefix) ? userPrefix : CalendarConstant.CALENDAR_PATH_PREFIX1));
    // Calendar home under the principal
    final CFolderResource calHome = new CFolderResource(user, CalendarConstant.CALENDAR_PATH_PREFIX2);

    final CFolderResource rvCardHome = new CFolderResource(user, CalendarConstant.VCARD_PATH_PREFIX2);

    // Like the principal name, a non-empty request attribute keyed by the default prefix replaces
    // the reports collection name, so an attribute value of team names the collection team instead
    // of reports; the address book name is always the fixed default.
    final String reportPrefix = (String) getHttpRequest().getAttribute(CalendarConstant.CALENDAR_PATH_PREFIX3);

    final CCalResource reportHome = new CCalResource(calHome, (StringUtils.hasLength(reportPrefix) ? reportPrefix : CalendarConstant.CALENDAR_PATH_PREFIX3));

    logger.debug("Calendar events building with {} prefix.", (StringUtils.hasLength(reportPrefix) ? reportPrefix
        : CalendarConstant.CALENDAR_PATH_PREFIX3));

    final CAddressBookResource vCardHome = new CAddressBookResource(rvCardHome, CalendarConstant.VCARD_PATH_PREFIX3);

    // Events and contacts are loaded only when the DAV request carries authorization with a
    // non-empty user name. Otherwise the reports collection and address book stay empty and
    // dataLoaded is not set.
    if (null != this.getRequest()) {
      if(null != this.getRequest().getAuthorization()) {
        final String userName = this.getRequest().getAuthorization().getUser();
        if (StringUtils.hasLength(userName)) {
          logger.debug("Build event report for user: {}", userName);
          queryEvents(reportHome, userName);
          logger.debug("Build vcard for user: {}", userName);
          addressBookBuilder(vCardHome, userName);
          dataLoaded = true;
        }
      }
    }

    // Links the principal to both homes whether or not any data was loaded.
    user.setCalendarHome(calHome);
    user.setAddressBookHome(rvCardHome);

    return ROOT;
  }

  /**
   * Asks the user profile handler for the user's address book with the personal flag set, then
   * looks up each entry's contact address as an account name. Entries without a matching account
   * are skipped, and each found account becomes a contact without a photo.
   */
  private void addressBookBuilder(final CAddressBookResource parent, final String user) {
    // the user's own (personal) contacts, as the address book service asks for them
    final HashMap<String, Object> personal = new HashMap<>();
    personal.put("personal", true);
    BaseSearchDTO r = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().queryAddressBook(user, personal);
    if ((r != null) && (r.getTotal() > 0)) {
      logger.debug("Address of this request : {}", r.getTotal());
      for (AddressBook ab : (List<AddressBook>) r.getItems()) {
        final BaseAccountDTO account  = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName(ab.getContactAddress());
        if (null != account) {
          addContact(parent, account, null, null);
        }
      }
    }
  }

  /**
   * Creates a contact named username plus .vcf under parent, then renders the account and optional
   * image through VCardUtil and ez-vcard into text stored as its data. Any Throwable is logged,
   * not thrown, so one bad contact does not stop the rest. The CContact is created before the try,
   * so a failure leaves it without data set here.
   */
  private void addContact(final CAddressBookResource parent, final BaseAccountDTO user, final byte[] databytes, final ImageType imgType){
    final CContact vcard = new CContact(parent, user.getUsername() + CalendarConstant.VCARD_EXTENSION);
    try {
      final VCard vcardObject = VCardUtil.vcardBuilder(user, databytes, imgType);
      final Writer vcardContent = new StringWriter();
      Ezvcard.write(vcardObject).go(vcardContent);
      logger.debug("Content is : {}", vcardContent.toString());
      vcard.setData(vcardContent.toString());
      vcardContent.close();
    }catch(Throwable ex){
      logger.error("vcard {} error: {}", user.getUsername() + CalendarConstant.VCARD_EXTENSION, ex);
    }
  }

  /**
   * Adds one CCalEvent per event header of the user, named uuid plus .ics. Created and
   * last-modified values are epoch milliseconds and become a Date only when positive, so 0 gives
   * null. A null result or a total of 0 adds nothing.
   */
  public static void queryEvents(final CCalResource parent, final String userName) {
    // Reports event query, just build parent, the handle for build data just on method propfind
    SearchDTO r = WebContext.INSTANCE.cache().getBean(CalHeaderBO.class).queryByUser(userName);
    if ((r != null) && (r.getTotal() > 0)) {
      logger.debug("report event count: {}", r.getTotal());
      for (CalHeader calHeader : (List<CalHeader>) r.getItems()) {
        new CCalEvent(parent,
                                calHeader.getUuid() + CalendarConstant.CALENDAR_EXTENSION,
                                (calHeader.getCreated() > 0) ? new Date(calHeader.getCreated()) : null,
                                (calHeader.getLastmod() > 0) ? new Date(calHeader.getLastmod()) : null);
      }
    }
  }
}
