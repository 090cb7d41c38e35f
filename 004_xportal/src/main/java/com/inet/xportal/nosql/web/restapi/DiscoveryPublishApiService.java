package com.inet.xportal.nosql.web.restapi;

import com.inet.xportal.module.web.model.CallbackPersist;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.data.DiscoveryParamDTO;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * The REST module publishing discovery services of the site.
 * <p>
 * The REST service is exposed by:
 * <p>
 * POST: /exppublishapi/discovery/{@code <prefix>}/{@code <service>}/{@code <method>}
 * POST: /exppublishapi/download/{@code <prefix>}/{@code <service>}/{@code <method>}
 * POST: /exppublishapi/upload/{@code <prefix>}/{@code <service>}/{@code <method>}
 * POST: /exppublishapi/callback/{@code <synchkey>}
 * 
 * @see DiscoveryRestApiAbstraction
 * @see RESTfulServiceMarker
 * @see XPortalRESTfulRequest
 * @see Produces
 * @see Path
 * @see PathParam
 */
@Path("/exppublishapi")
@XPortalRESTfulRequest
public class DiscoveryPublishApiService extends DiscoveryRestApiAbstraction {

    /**
     * The REST service is intended to execution of a discovery {@code method} of the {@code service} bean
     * for the firm of {@code prefix}. If has function parameters, should be in {@code DiscoveryParamDTO}.
     * 
     * @param prefix of site mirrored
     * @param service is the name of the service bean
     * @param method is the function of called target bean function
     * @param discoveryParam of the service parameters, if any exists
     * @return remote function result, that published
     */
    @POST
    @Path("/discovery/{prefix}/{service}/{method}")
    @Produces(MediaType.APPLICATION_JSON)
    public Object discovery( //
                    @PathParam("prefix") String prefix, //
                    @PathParam("service") String service, //
                    @PathParam("method") String method, //
                    DiscoveryParamDTO discoveryParam //
    ) {

        return serviceExecute( //
                        prefix, //
                        service, //
                        method, //
                        discoveryParam);
    }

    /**
     * The REST service is intended to execution of single function of {@code service} that returns a file,
     * the content of the file is sent as stream.
     * <p>
     * The {@code method} must be has method of same signature with first argument is callback.
     * 
     * @param prefix of the parent
     * @param service name of the service bean
     * @param method target pass in
     * @param discoveryParam of the service parameters
     * @return a file stream response, or server error if no file
     */
    @POST
    @Path("/download/{prefix}/{service}/{method}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response download( //
                    @PathParam("prefix") String prefix, //
                    @PathParam("service") String service, //
                    @PathParam("method") String method, //
                    DiscoveryParamDTO discoveryParam) {

        return downloadExecute( //
                        prefix, //
                        service, //
                        method, //
                        discoveryParam);
    }

    /**
     * The REST service is intended to execution of single function of {@code service} with uploaded files
     * and form parameters, the callback is taken from the request header.
     * <p>
     * The {@code method} must be has method of same signature with first argument is callback.
     * <p>
     * For example: 
     * <i>
     * get${bean-name^}Step1(String callback) {}
     *  get${bean-name^}Step2(String callback, String param1, String param2, String param3) {}
     * </i>
     * @param prefix of the parent
     * @param service name of the service bean
     * @param method target pass in
     * @param input parameters of service
     * @return remote function result, or an empty object when no parameter type is given
     */
    @POST
    @Path("/upload/{prefix}/{service}/{method}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Object upload( //
                    @PathParam("prefix") String prefix, //
                    @PathParam("service") String service, //
                    @PathParam("method") String method, //
                    MultipartFormDataInput input) { 

        return uploadExecute( //
                        prefix, //
                        service, //
                        method, //
                        input);
    }

    /**
     * Post result processing for callback, the {@code synchkey} is loaded from the proxy manager and, when
     * its path is given, the callback is executed with the uploaded files and parameters.
     * 
     * @param synchkey of the primary key for call
     * @param input uploaded files and parameters
     * @return SUCCESS/FAIL
     */
    @POST
    @Path("/callback/{synchkey}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public String callback( //
                    @PathParam("synchkey") String synchkey, //
                    MultipartFormDataInput input) {

        CallbackPersist model = null;
        try {
            model = FirmServiceUtil.proxyMngm().callback(synchkey);
        } catch (Exception e) {
            logger.warn("Proxy load fail.", e);
            return "FAIL";
        }

        if (model != null && //
                        StringUtils.hasLength(model.getPath())) {

            return callbackExecute( // 
                            model, //
                            input);
        }

        logger.warn("executeCallback {} is not found.", synchkey);
        return "FAIL";
    }
}
