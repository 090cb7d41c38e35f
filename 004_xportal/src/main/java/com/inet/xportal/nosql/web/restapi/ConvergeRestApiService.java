package com.inet.xportal.nosql.web.restapi;

import com.inet.xportal.nosql.web.data.ConvergeParamDTO;
import com.inet.xportal.nosql.web.data.ConvergeSearchDTO;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import net.sf.json.JSONObject;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * The REST service is exposed of:
 * <ul>
 * <li>POST /converge/{@code <inherit>}/execute/{@code <type>}/{@code <organId>} using JSON parameters
 * <p>
 * The {@ConvergeService} is serving same bean as "casting mode".
 * <li>POST /converge/{@code <inherit>}/upload/{@code <type>}/{@code <organId>} : upload an file, so in key of file list of
 * params.
 * </ul>
 * 
 * @see JSONObject
 * @see RESTfulServiceMarker
 * @see XPortalRESTfulRequest
 * @see Produces
 * @see Path
 * @see PathParam
 * @see Consumes
 */
@Path("/converge/{inherit}")
@XPortalRESTfulRequest(secure = "$community")
public class ConvergeRestApiService extends ConvergeApiAbstraction {

    /**
     * The service can be executed in convergence mode, by executing all converging services at one request.
     * <p>
     * When prefix defined of same service bean, its can be executed in shared and casting mode, by choosing
     * firm of the site that request is for current site.
     * 
     * @param type of services for mass/convergence search
     * @param organId is an UUID parameter for avoiding blending data of user firm
     * @param paramDTO param object with key and value pairs
     * @return search DTO for result
     */
    @POST
    @Path("/execute/{type}/{organId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ConvergeSearchDTO<JSONObject> serviceExecute( //
                    @PathParam("type") String type, //
                    @PathParam("organId") String organId, //
                    ConvergeParamDTO paramDTO //
    ) {

        return execute( //
                        type, //
                        true, //
                        organId, //
                        paramDTO);
    }

    /**
     * Convention of {@code type} and {@code organId} should be all same as described in serviceExecute,
     * file upload should have key param is file, and other user data with key and value parameters is also
     * send as JSON.
     * 
     * @param type of services for mass/convergence search
     * @param organId is an UUID parameter for avoiding blending data of user firm
     * @param input multipart with file
     * @return search DTO for result
     */
    @POST
    @Path("/upload/{type}/{organId}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public ConvergeSearchDTO<JSONObject> uploadExecute( //
                    @PathParam("type") String type, //
                    @PathParam("organId") String organId, //
                    MultipartFormDataInput input) {

        return execute( //
                        type, //
                        true, //
                        organId, //
                        input);
    }
}
