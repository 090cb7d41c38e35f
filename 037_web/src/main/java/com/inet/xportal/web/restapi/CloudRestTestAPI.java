/*
 * Exposes test REST endpoints under /downloadtest that log what they receive and either echo the
 * input or wrap it in an ApplicationDTO. The upload handler walks every multipart field, printing
 * text parts; for any other part it works out a file name and MIME type and then opens the body
 * stream. The other handlers build their result from the request alone, and no state is kept
 * between calls.
 */
package com.inet.xportal.web.restapi;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.annotation.XPortalRESTfulRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.interfaces.RESTfulServiceMarker;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.RestEasy3Util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@Path("/downloadtest")
@XPortalRESTfulRequest
public class CloudRestTestAPI extends RESTfulServiceMarker {

    /**
     * Upload a File
     */
    @POST
    @Path("/upload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("application/json")
    public ApplicationDTO upload(MultipartFormDataInput input) {
        System.out.println("upload content is here: " + input);
        // Each form field name maps to every part sent under it, so one key can carry several
        // files.
        Map<String, List<InputPart>> uploadForm = input.getFormDataMap();
        String key = "";
        List<InputPart> inputParts;
        for (Iterator<String> it = uploadForm.keySet().iterator(); it.hasNext(); ) {
            key = it.next();
            inputParts = uploadForm.get(key);
            // Fields with no parts are skipped, and a failure in one part is caught below so the
            // remaining parts and fields are still handled.
            if (!CollectionUtils.isEmpty(inputParts)) {
                for (InputPart inputPart : inputParts) {
                    try {
                        // Parts whose media type MimeTypeUtil.isPlain accepts are treated as
                        // ordinary form values, and every other part is handled as a file.
                        if (MimeTypeUtil.isPlain(inputPart.getMediaType().toString())) {
                            System.out.println(key + " = " + inputPart.getBodyAsString());
                        } else {
                            /* file upload */
                            /**
                             * httpHeaders is a map-like object to access header
                             * Sample:
                             * Content-Type
                             * Content-Disposition
                             * //also available other headers
                             */
                            MultivaluedMap<String, String> httpHeaders = inputPart.getHeaders();
                            String fileName = RestEasy3Util.getFileName(httpHeaders);
                            String mimeType = null;
                            String extension = FileUtils.getExtension(fileName);
                            // The type guessed from the extension wins, so "report.pdf" is looked
                            // up by "pdf" first; the part's own headers are used only when there
                            // is no extension or no type is known for it.
                            if (StringUtils.hasLength(extension)) {
                                mimeType = MimeTypeUtil.getMimeTypeByExtention(extension);
                            }
                            if (!StringUtils.hasLength(mimeType)) {
                                mimeType = RestEasy3Util.getMimetype(httpHeaders);
                            }
                            /*open file stream for reading */
                            InputStream inputStream = inputPart.getBody(InputStream.class, null);
                            System.out.println(inputStream);
                            System.out.println(fileName + " = " + mimeType);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        // An empty DTO is returned whatever was uploaded, even if every part failed.
        return new ApplicationDTO();
    }

    /**
     * Download a File
     */
    @POST
    @Path("/edxml")
    @Produces("application/soap+xml")
    public Response edxml(String content) {
        System.out.println(content);
        // The posted content is printed and sent back as the response body.
        Response.ResponseBuilder response = Response.ok(content);
        // The attachment disposition makes clients save the echoed body as ed.xml rather than show
        // it.
        response.header("Content-Disposition", "attachment; filename=\"" + "ed.xml" + "\"");
        return response
                .build();
    }

    @POST
    @Path("/postdata")
    @Produces(MediaType.APPLICATION_JSON)
    public ApplicationDTO myobject(String name) {
        System.out.println("myobject.. 1");
        ApplicationDTO dto = new ApplicationDTO();
        // The DTO pairs the current web context from the shared WebContext cache with the raw
        // request body, which is used as its name.
        dto.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
        dto.setName(name);
        System.out.println("myobject.. 2");
        return dto;
    }

    @GET
    @Path("/getdata/{path}")
    @Produces(MediaType.APPLICATION_JSON)
    public ApplicationDTO getdata(@PathParam("path") String path, ApplicationDTO form) {
        // When no form is supplied, a fresh DTO is created, and in either case only its homepage
        // is set from the path segment.
        if (form == null) {
            form = new ApplicationDTO();
        }
        form.setHomepage(path);
        return form;
    }
}
