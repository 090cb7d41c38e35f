/*
 * Exposes JAX-RS endpoints under /calendar, declared secure for "$community", for location search,
 * community registration and confirmation, event search, loading, publishing, deleting and
 * creating. Each call forwards to the injected CaldCDIFactoryBO together with the caller from
 * SecurityUtil.getPrincipal(). Loaders, publishing, creating and location search turn null results
 * into empty objects, while the other endpoints return the business object's result unchanged.
 */
package com.inet.xportal.calendar.restapi;

import com.inet.xportal.calendar.bo.CaldCDIFactoryBO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.model.CalLinkEvent;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.util.SecurityUtil;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.util.StringUtils;

@XPortalRESTfulRequest(secure="$community")
@Path("/calendar")
public class CalendarRestfulService extends RESTfulServiceMarker {

    @Inject
    private CaldCDIFactoryBO factoryBO;

    @Path("/location/{prefix}")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public SearchDTO<CalLocation> locationQuery(@PathParam("prefix") String firmShare, String queryString) {
        SearchDTO<CalLocation> searchDTO = factoryBO.locationQuery(firmShare, queryString);
        // A null search result becomes an empty SearchDTO rather than a null body.
        if (null == searchDTO) {
            searchDTO = new SearchDTO<>();
        }
        return searchDTO;
    }

    @Path("/register")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public CalLinkEvent communityRegister(String message) {
        return factoryBO.communityRegister(message, SecurityUtil.getPrincipal());
    }

    @Path("/unregister")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public String communityUnRegister(String uuid) {
        return factoryBO.communityUnRegister(uuid, SecurityUtil.getPrincipal());
    }

    @Path("/reqconfirm/{messageID}/{language}")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public ViolationDTO communityUnRegister(@PathParam("messageID") String uuid,
          @PathParam("language") String language, String state) {
        return factoryBO.requestConfirm(uuid, state, SecurityUtil.getPrincipal(), getSiteID(),
                StringUtils.hasLength(language) ? language : getMultilangual());
    }

    @Path("/search/{type}/{fromdate}/{todate}")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public SearchDTO<CalHeader> queryCalendar(@PathParam("type") String type,
            @PathParam("fromdate") long start,
            @PathParam("todate") long end) {
        return factoryBO.queryCalendar(SecurityUtil.getPrincipal(), type, start, end);
    }

    @Path("/published/load/{messageID}")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public CalHeader publishedLoad(@PathParam("messageID") String uuid) {
        CalHeader calHeader = factoryBO.publishedLoad(uuid, SecurityUtil.getPrincipal());
        return calHeader == null ? new CalHeader() : calHeader;
    }

    @Path("/read/load/{messageID}")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public CalHeader loadReadMessage(@PathParam("messageID") String uuid) {
        CalHeader calHeader = factoryBO.loadReadMessage(uuid, SecurityUtil.getPrincipal());
        return calHeader == null ? new CalHeader() : calHeader;
    }

    @Path("/delete")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public String calendarDelete(String uuid) {
        return factoryBO.calendarDelete(uuid, SecurityUtil.getPrincipal());
    }

    @Path("/published/event/{messageID}/{published}/{community}")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public CalHeader publishedEvent(@PathParam("messageID") String uuid, @PathParam("published") int published,
            @PathParam("community") int community, String queryString) {
        CalHeader calHeader = factoryBO.publishedEvent(uuid, SecurityUtil.getPrincipal(),
                queryString, published == 0, community == 0);
        return calHeader == null ? new CalHeader() : calHeader;
    }

    @Path("/create/{language}")
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public CalHeader calendarCreate(@PathParam("language") String language, CalHeader calHeader) {
        CalHeader created = factoryBO.calendarCreate(calHeader, SecurityUtil.getPrincipal(), getSiteID(),
                StringUtils.hasLength(language) ? language : getMultilangual());
        return created == null ? new CalHeader() : created;
    }

}
