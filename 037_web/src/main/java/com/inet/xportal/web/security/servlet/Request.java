package com.inet.xportal.web.security.servlet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A request to the OAuth2 routes: the servlet request and response with parameter access.
 */
public class Request {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    /** Form fields of a multipart body, once filesStream has read it. */
    private final Map<String, String> fields = new HashMap<String, String>();

    public Request(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest httpRequest() {
        return request;
    }

    public HttpServletResponse httpResponse() {
        return response;
    }

    public String path() {
        return request.getRequestURI();
    }

    public String queryString() {
        return request.getQueryString();
    }

    /**
     * The request parameter, or the multipart form field read by filesStream.
     */
    public String param(String name) {
        String value = request.getParameter(name);
        return value != null ? value : fields.get(name);
    }

    public Map<String, String[]> params() {
        return request.getParameterMap();
    }

    /**
     * Reads the multipart body: a form field gives {name} (its value then comes from param), an
     * uploaded file gives {file, field name, file name, content type}, the file stored in the
     * temporary folder.
     */
    public List<Object[]> filesStream() throws Exception {
        List<Object[]> list = new ArrayList<Object[]>();
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
            if (item.isFormField()) {
                fields.put(item.getFieldName(), item.getString("UTF-8"));
                list.add(new Object[] { item.getFieldName() });
            } else {
                File file = File.createTempFile("oauth", ".upload");
                item.write(file);
                list.add(new Object[] { file, item.getFieldName(), item.getName(), item.getContentType() });
            }
        }
        return list;
    }
}
