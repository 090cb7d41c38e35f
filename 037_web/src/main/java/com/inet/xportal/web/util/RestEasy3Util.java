/*
 * Makes outbound HTTP calls for the web layer: JSON POST and GET through a JAX-RS client,
 * downloads saved to a local file or streamed into a servlet response, and multipart uploads
 * through Apache HttpClient. Public entry points take a URL and build a short-lived client, mostly
 * on the shared pooled engine. They hand off to private overloads that add the anti-CSRF header,
 * send the request, demand status 200 and read the body. Clients and responses are closed in
 * finally blocks. In caller maps, keys starting with "_" always become HTTP headers with the
 * prefix stripped; other keys become headers, form parts or JSON body fields depending on the
 * method. Failures while sending or reading are wrapped in WebOSBOException.
 */
package com.inet.xportal.web.util;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletOutputStream;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.engines.ApacheHttpClient4Engine;

/**
 * Stateless static helper; the only shared state is the engine built once when the class loads.
 */
public class RestEasy3Util {

    /**
     * Built once in the static block and handed to every client made by ClientBuilder(), so
     * requests from those clients draw on one connection pool instead of opening a pool per call.
     */
    private static ApacheHttpClient4Engine engine;

    static {
        PoolingHttpClientConnectionManager clientConnectionManager = new PoolingHttpClientConnectionManager();
        CloseableHttpClient client = HttpClients.custom().setConnectionManager(clientConnectionManager).build();
        // Limits are set after build() but still apply, because the built client keeps this same
        // manager object: at most 512 open connections in total and 64 to any one host route.
        clientConnectionManager.setMaxTotal(2 * 256);
        clientConnectionManager.setDefaultMaxPerRoute(64);
        engine = new ApacheHttpClient4Engine(client);
    }

    /**
     * Text/plain type with the given charset; the multipart methods use it for every string form
     * part.
     */
    public static ContentType contentType(Charset charset) {
        return contentType("text/plain", charset);
    }

    /**
     * Each entry becomes one form parameter, with the value turned into a string by
     * XParamUtils.getString. A null or empty map gives an empty Form, and postJson(builder,
     * Object) sends a Form as a form-encoded body rather than JSON.
     */
    public static Form formBuilder(Map<String, Object> paramMap) {
        Form form = new Form();
        if (!CollectionUtils.isEmpty(paramMap)) {
            for (String k : paramMap.keySet()) {
                form.param(k, XParamUtils.getString(paramMap.get(k)));
            }
        }
        return form;
    }

    /**
     * Same as the map version, but isEmpty() is called on the argument directly, so it must be
     * non-null; keys are turned into parameter names with toString().
     */
    public static Form formBuilder(JSONObject paramMap) {
        Form form = new Form();
        if (!paramMap.isEmpty()) {
            Iterator it = paramMap.keys();
            while (it.hasNext()) {
                Object k = it.next();
                form.param(k.toString(), XParamUtils.getString(paramMap.get(k)));
            }
        }
        return form;
    }

    public static ContentType contentType(String contentType, Charset charset) {
        return ContentType.create(contentType, charset);
    }

    /**
     * UTF-8 variant of the three-argument form; def is returned when the type string cannot be
     * parsed.
     */
    public static ContentType contentType(String contentType, ContentType def) {
        return contentType(contentType, Charset.forName("UTF-8"), def);
    }

    /**
     * Any Throwable from ContentType.create, such as an illegal character in the type string, is
     * swallowed and the fallback def is returned, so a bad MIME lookup never aborts an upload.
     */
    public static ContentType contentType(String contentType, Charset charset, ContentType def) {
        try {
            return ContentType.create(contentType, charset);
        } catch (Throwable e) {
            return def;
        }
    }

    /**
     * Every JAX-RS request path calls this before sending, so the remote side always gets the
     * __csrf_prevent header carrying the value cached in WebContext; header() adds a value rather
     * than replacing one.
     */
    private static void requestProtected(Invocation.Builder builder) {
        builder.header("__csrf_prevent", WebContext.INSTANCE.cache().getWebContext());
    }

    /**
     * Runs before the caller's headers are applied, and setHeader replaces by name, so a caller
     * key "___csrf_prevent" (prefix stripped to "__csrf_prevent") would override this value.
     */
    private static void requestProtected(HttpPost httpPost) {
        httpPost.setHeader("__csrf_prevent", WebContext.INSTANCE.cache().getWebContext());
    }

    /**
     * Builds one DTO per uploaded file by index, pairing the i-th upload with the i-th field name
     * and the action's per-index file name and type; the name list must be at least as long as the
     * upload list.
     */
    public static List<FileInfoDTO> fileUploadBuilder(FileUploadAction action) {
        List<FileInfoDTO> result = new ArrayList<FileInfoDTO>();
        for (int i = 0; i < action.getFileUpload().size(); i++) {
            result.add(new FileInfoDTO(action.getFileUpload().get(i)
                    , action.getFileUploadName().get(i)
                    , action.getFileName(i)
                    , action.getFileType(i)
            ));
        }
        return result;
    }

    public static String postMultiPart(String url, MultipartEntityBuilder multipartEntityBuilder, Map<String, String> headers) throws WebOSBOException {
        // Passes an empty file map, so the request carries only the string parts taken from
        // headers.
        return postMultiPart(url, multipartEntityBuilder, new HashMap(), headers);
    }

    public static <T> T postMultiPart(String url, MultipartEntityBuilder multipartEntityBuilder, Map<String, String> headers, Class<T> clazz)
            throws WebOSBOException {
        // Null files are skipped by the CollectionUtils.isEmpty check further down, so only
        // header-derived parts are sent.
        return postMultiPart(url, multipartEntityBuilder, null, headers, clazz);
    }

    /**
     * Uses a fresh Apache client per call, outside the shared pool. In finally the post's
     * connection is released and the client is closed. Every Throwable is rewrapped, including a
     * WebOSBOException from the inner call, so callers see it as the cause of a new one.
     */
    public static String postMultiPart(String url, MultipartEntityBuilder multipartEntityBuilder, Map<String, File> files, Map<String, String> headers)
            throws WebOSBOException {
        CloseableHttpClient httpClient = null;
        HttpPost httpPost = null;
        try {
            httpClient = HttpClientBuilder.create().build();
            httpPost = new HttpPost(url);
            return postMultiPart(httpClient, httpPost, multipartEntityBuilder, files, headers);
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            closeQuietly(httpPost);
            closeQuietly(httpClient);
        }
    }

    /**
     * Same lifecycle as the file-map version, but file parts come from FileInfoDTOs carrying field
     * name, display name and MIME type.
     */
    public static String postMultiPart(String url, MultipartEntityBuilder multipartEntityBuilder, List<FileInfoDTO> files, Map<String, String> headers)
            throws WebOSBOException {
        CloseableHttpClient httpClient = null;
        HttpPost httpPost = null;
        try {
            httpClient = HttpClientBuilder.create().build();
            httpPost = new HttpPost(url);
            return postMultiPart(httpClient, httpPost, multipartEntityBuilder, files, headers);
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            closeQuietly(httpPost);
            closeQuietly(httpClient);
        }
    }

    /**
     * Typed variant: the client is created and closed here, and the response JSON is turned into
     * clazz by the inner overload.
     */
    public static <T> T postMultiPart(String url, MultipartEntityBuilder multipartEntityBuilder, Map<String, File> files, Map<String, String> headers, Class<T> clazz)
            throws WebOSBOException {
        CloseableHttpClient httpClient = null;
        HttpPost httpPost = null;
        try {
            httpClient = HttpClientBuilder.create().build();
            httpPost = new HttpPost(url);
            return postMultiPart(httpClient, httpPost, multipartEntityBuilder, files, headers, clazz);
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            closeQuietly(httpPost);
            closeQuietly(httpClient);
        }
    }

    /**
     * Works on a caller-owned client and post. It adds the CSRF header, then string parts, then
     * file parts, builds the entity, sends it and returns the body as text. The builder passed in
     * is changed by addPart, so reusing it for a second call would send the earlier parts again.
     */
    public static String postMultiPart(HttpClient httpClient, HttpPost httpPost, MultipartEntityBuilder multipartEntityBuilder, Map<String, File> files, Map<String, String> headers)
            throws WebOSBOException {
        StringBuffer result = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            requestProtected(httpPost);
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    String v = headers.get(k);
                    // keys prefixed with "_" are sent as HTTP headers, the rest as form parts
                    if (k.startsWith("_")) {
                        httpPost.setHeader(k.substring(1), v);
                        continue;
                    }
                    // Null values become empty strings, so every non-header key always produces a
                    // part, encoded as UTF-8 text/plain.
                    multipartEntityBuilder.addPart(k, new StringBody(v != null ? v : "", contentType(Charset.forName("UTF-8"))));
                }
            }

            // Each map key is the form field name; FileBody without an explicit name takes the
            // part's filename from the File itself.
            if (!CollectionUtils.isEmpty(files)) {
                for (String k : files.keySet()) {
                    File file = files.get(k);
                    // Default used when the file has no extension or MimeTypeUtil has no entry for
                    // it; e.g. "x.pdf" gets whatever type is mapped to "pdf".
                    String contentType = "application/octect-stream";
                    String ext = FileUtils.getExtension(file);
                    if (StringUtils.hasLength(ext)) {
                        contentType = MimeTypeUtil.getMimeTypeByExtention(ext);
                    }
                    if (!StringUtils.hasLength(contentType)) {
                        contentType = "application/octect-stream";
                    }
                    // UTF-8 is attached as the charset of the file part's type, and an unparsable
                    // type string falls back to APPLICATION_OCTET_STREAM.
                    multipartEntityBuilder.addPart(k, new FileBody(file, contentType(contentType, Charset.forName("UTF-8"), ContentType.APPLICATION_OCTET_STREAM)));
                }
            }

            // Must come after all parts are added; parts added to the builder after build() are
            // not part of this entity.
            httpPost.setEntity(multipartEntityBuilder.build());

            HttpResponse response = httpClient.execute(httpPost);
            // Only exactly 200 counts as success; 201 or 204 are thrown as errors with the
            // received code in the message.
            if (response == null || response.getStatusLine().getStatusCode() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatusLine().getStatusCode());
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            isr = new InputStreamReader((response.getEntity().getContent()), Charset.forName("UTF-8"));
            br = new BufferedReader(isr);
            result = new StringBuffer();
            String output;
            String br1 = "";
            // Lines are rejoined with "\n" and the original line endings are dropped, so
            // "a\r\nb\n" comes back as "a\nb" with no trailing newline.
            while ((output = br.readLine()) != null) {
                result.append(br1).append(output);
                br1 = "\n";
            }
            return result.toString();
        } catch (MalformedURLException e) {
            throw new WebOSBOException("MalformedURLException:", e);
        } catch (IOException e) {
            throw new WebOSBOException("IOException:", e);
        } catch (Exception e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            // Closing the reader releases the response content stream, which lets the connection
            // be reused.
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(br);
        }
    }

    /**
     * Same flow as the file-map overload, except each file's type comes first from the DTO's own
     * mimetype and only then from its filename's extension.
     */
    public static String postMultiPart(HttpClient httpClient, HttpPost httpPost, MultipartEntityBuilder multipartEntityBuilder, List<FileInfoDTO> files, Map<String, String> headers)
            throws WebOSBOException {
        StringBuffer result = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            requestProtected(httpPost);
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    String v = headers.get(k);
                    if (k.startsWith("_")) {
                        httpPost.setHeader(k.substring(1), v);
                        continue;
                    }
                    multipartEntityBuilder.addPart(k, new StringBody(v != null ? v : "", contentType(Charset.forName("UTF-8"))));
                }
            }

            if (!CollectionUtils.isEmpty(files)) {
                for (FileInfoDTO fileInfoDTO : files) {
                    String contentType = fileInfoDTO.getMimetype();
                    if (!StringUtils.hasLength(contentType)) {
                        String ext = FileUtils.getExtension(fileInfoDTO.getFilename());
                        if (StringUtils.hasLength(ext)) {
                            contentType = MimeTypeUtil.getMimeTypeByExtention(ext);
                        }
                    }
                    if (!StringUtils.hasLength(contentType)) {
                        contentType = "application/octect-stream";
                    }

                    ContentType cType = contentType(contentType, Charset.forName("UTF-8"), ContentType.APPLICATION_OCTET_STREAM);

                    // With a display filename, the part is sent under that name after
                    // HtmlUtil.dispositionFilename processes it; otherwise the File's own name is
                    // used.
                    if (StringUtils.hasLength(fileInfoDTO.getFilename())) {
                        multipartEntityBuilder.addPart(fileInfoDTO.getFieldname(), new FileBody(fileInfoDTO.getFile(), cType, HtmlUtil.dispositionFilename(fileInfoDTO.getFilename())));
                    } else {
                        multipartEntityBuilder.addPart(fileInfoDTO.getFieldname(), new FileBody(fileInfoDTO.getFile(), cType));
                    }
                }
            }

            httpPost.setEntity(multipartEntityBuilder.build());

            HttpResponse response = httpClient.execute(httpPost);
            if (response == null || response.getStatusLine().getStatusCode() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatusLine().getStatusCode());
            }
            isr = new InputStreamReader((response.getEntity().getContent()), Charset.forName("UTF-8"));
            br = new BufferedReader(isr);
            result = new StringBuffer();
            String output;
            String br1 = "";
            while ((output = br.readLine()) != null) {
                result.append(br1).append(output);
                br1 = "\n";
            }
            return result.toString();
        } catch (MalformedURLException e) {
            throw new WebOSBOException("MalformedURLException:", e);
        } catch (IOException e) {
            throw new WebOSBOException("IOException:", e);
        } catch (Exception e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(br);
        }
    }

    /**
     * An empty or null body yields null instead of a parse attempt; otherwise JSONUtils maps the
     * text onto clazz.
     */
    public static <T> T postMultiPart(HttpClient httpClient, HttpPost httpPost, MultipartEntityBuilder multipartEntityBuilder, Map<String, File> files, Map<String, String> headers,
            Class<T> clazz) throws WebOSBOException {
        String json = postMultiPart(httpClient, httpPost, multipartEntityBuilder, files, headers);
        if (StringUtils.hasLength(json)) {
            return JSONUtils.toObject(json, clazz);
        }
        return null;
    }

    /**
     * Builds a default JAX-RS client through the standard ClientBuilder.newBuilder(), not this
     * class's ClientBuilder(), so the shared pooled engine is not used here. The headers map
     * doubles as the JSON body, as described on the builder overload.
     */
    public static String postJson(String url, Map<String, String> headers) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder.newBuilder().build();
            WebTarget webTarget = client.target(url);
            return postJson(webTarget.request(MediaType.APPLICATION_JSON), headers);
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Downloads the POST response body into file and returns {mimetype, filename} taken from the
     * response headers. Keys without "_" are collected into a flat JSON object that becomes the
     * request body.
     */
    public static String[] postFile(File file, String url, Map<String, String> headers) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            Invocation.Builder builder = webTarget.request();
            // keys prefixed with "_" become HTTP headers, the rest form the JSON body
            Map<String, String> headerBody = new HashMap<String, String>();
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    String v = headers.get(k);
                    if (k.startsWith("_")) {
                        builder.header(k.substring(1), v);
                        continue;
                    }
                    headerBody.put(k, v);
                }
            }
            // With no body keys an empty string is posted as the JSON entity.
            if (headerBody.isEmpty()) {
                return postFile(file, builder, "");
            } else {
                return postFile(file, builder, JSONUtils.toString(headerBody));
            }
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Same header and body split as the file variant, but the remote response is streamed straight
     * into the action's servlet response instead of to disk.
     */
    public static void postFile(FileDownloadAction action, String url, Map<String, String> headers) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            Invocation.Builder builder = webTarget.request();
            Map<String, String> headerBody = new HashMap<String, String>();
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    String v = headers.get(k);
                    if (k.startsWith("_")) {
                        builder.header(k.substring(1), v);
                        continue;
                    }
                    headerBody.put(k, v);
                }
            }
            if (headerBody.isEmpty()) {
                postFile(action, builder, "");
            } else {
                postFile(action, builder, JSONUtils.toString(headerBody));
            }
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Unlike postJson(url, headers), keys without "_" are sent as headers too, and data alone
     * forms the body. For example {"_X-A":"1","Y":"2"} sends both X-A: 1 and Y: 2 as headers.
     */
    public static String postJson(String url, Map<String, String> headers, Object data) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            Invocation.Builder builder = webTarget.request(MediaType.APPLICATION_JSON);
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    if (k.startsWith("_")) {
                        builder.header(k.substring(1), headers.get(k));
                        continue;
                    }
                    builder.header(k, headers.get(k));
                }
            }
            return postJson(builder, data);
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Null data falls back to the overload where non-"_" keys form the body. Otherwise every key
     * is a header, a String is sent as-is and any other object is serialized by JSONUtils.
     */
    public static String[] postFile(File file, String url, Map<String, String> headers, Object data) throws WebOSBOException {
        if (data == null) {
            return postFile(file, url, headers);
        } else {
            Client client = null;
            try {
                client = ClientBuilder();
                WebTarget webTarget = client.target(url);
                Invocation.Builder builder = webTarget.request();
                if (!CollectionUtils.isEmpty(headers)) {
                    for (String k : headers.keySet()) {
                        if (k.startsWith("_")) {
                            builder.header(k.substring(1), headers.get(k));
                            continue;
                        }
                        builder.header(k, headers.get(k));
                    }
                }
                if (data instanceof String) {
                    return postFile(file, builder, (String) data);
                } else {
                    return postFile(file, builder, JSONUtils.toString(data));
                }
            } finally {
                closeQuietly(client);
            }
        }
    }

    /**
     * Servlet-streaming counterpart of the overload above, with the same null fallback and the
     * same data handling.
     */
    public static void postFile(FileDownloadAction action, String url, Map<String, String> headers, Object data) throws WebOSBOException {
        if (data == null) {
            postFile(action, url, headers);
        } else {
            Client client = null;
            try {
                client = ClientBuilder();
                WebTarget webTarget = client.target(url);
                Invocation.Builder builder = webTarget.request();
                if (!CollectionUtils.isEmpty(headers)) {
                    for (String k : headers.keySet()) {
                        if (k.startsWith("_")) {
                            builder.header(k.substring(1), headers.get(k));
                            continue;
                        }
                        builder.header(k, headers.get(k));
                    }
                }
                if (data instanceof String) {
                    postFile(action, builder, (String) data);
                } else {
                    postFile(action, builder, JSONUtils.toString(data));
                }
            } finally {
                closeQuietly(client);
            }
        }
    }

    /**
     * The headers map doubles as the body, as in the builder overload that splits it; the response
     * JSON is converted to clazz, or null when empty.
     */
    public static <T> T postJson(String url, Map<String, String> headers, Class<T> clazz) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return postJson(webTarget, headers, clazz);
        } finally {
            closeQuietly(client);
        }
    }

    public static String postJson(String url) throws WebOSBOException {
        // The empty string is replaced by "{}" further down, so this posts an empty JSON object.
        return postJson(url, "");
    }

    /**
     * The data type picks the encoding in postJson(builder, Object): String as-is, Form
     * form-encoded, anything else serialized to JSON.
     */
    public static String postJson(String url, Object data) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return postJson(webTarget, data);
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Resolves to the private postFile(File, WebTarget, Object), which sends a String unchanged.
     */
    public static String[] postFile(File file, String url, String data) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return postFile(file, webTarget, data);
        } finally {
            closeQuietly(client);
        }
    }

    public static String[] postFile(File file, String url, Object data) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return postFile(file, webTarget, data);
        } finally {
            closeQuietly(client);
        }
    }

    public static void postFile(FileDownloadAction action, String url, Object data) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            postFile(action, webTarget, data);
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Null is sent as an empty string and a String unchanged; any other object is serialized by
     * JSONUtils. Unlike postJson, no "{}" substitution happens on the download paths.
     */
    private static String[] postFile(File file, WebTarget webTarget, Object data) throws WebOSBOException {
        if (data == null) {
            return postFile(file, webTarget.request(), "");
        } else if (data instanceof String) {
            return postFile(file, webTarget.request(), (String) data);
        } else {
            return postFile(file, webTarget.request(), JSONUtils.toString(data));
        }
    }

    /**
     * Same data handling as the file variant, ending in the servlet-streaming post.
     */
    private static void postFile(FileDownloadAction action, WebTarget webTarget, Object data) throws WebOSBOException {
        if (data == null) {
            postFile(action, webTarget.request(), "");
        } else if (data instanceof String) {
            postFile(action, webTarget.request(), (String) data);
        } else {
            postFile(action, webTarget.request(), JSONUtils.toString(data));
        }
    }

    /**
     * Posts data as a JSON entity. It reads the filename and MIME type from the response headers
     * and copies the body into file, returning {mimetype, filename} with the MIME type first. The
     * file is opened only after the status check and header parsing succeed, so a failure up to
     * that point never creates or truncates it.
     */
    private static String[] postFile(File file, Invocation.Builder builder, String data) throws WebOSBOException {
        Response response = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            requestProtected(builder);
            response = builder.post(Entity.json(data));
            if (response.getStatus() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatus());
            }
            is = response.readEntity(InputStream.class);
            MultivaluedMap<String, String> headers = response.getStringHeaders();
            String filename = getFileName(headers);
            String mimetype = getMimetype(headers);
            // FileOutputStream truncates an existing file, so the previous contents are replaced
            // by the download.
            fos = new FileOutputStream(file);
            HttpClientUtils.convertInput2Output(is, fos);
            return new String[]{mimetype, filename};
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            // Output is closed before input and the response last, so all written bytes are
            // flushed before the connection is given back.
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(is);
            closeQuietly(response);
        }
    }

    /**
     * Relays a remote download to the browser. Both Content-Disposition and Content-Type are
     * copied onto the servlet response before the body is written, because servlet headers only
     * take effect before the response is committed by output.
     */
    private static void postFile(FileDownloadAction action, Invocation.Builder builder, String data) throws WebOSBOException {
        Response response = null;
        InputStream is = null;
        ServletOutputStream sos = null;
        try {
            requestProtected(builder);
            response = builder.post(Entity.json(data));
            if (response.getStatus() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatus());
            }
            action.getHttpServletResponse().addHeader("Content-Disposition", response.getHeaderString("Content-Disposition"));
            action.getHttpServletResponse().addHeader("Content-Type", response.getHeaderString("Content-Type"));
            is = response.readEntity(InputStream.class);
            sos = action.getHttpServletResponse().getOutputStream();
            HttpClientUtils.convertInput2Output(is, sos);
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            // Closing the servlet stream ends the relayed response; nothing can be written to it
            // afterwards.
            IOUtils.closeQuietly(sos);
            IOUtils.closeQuietly(is);
            closeQuietly(response);
        }
    }

    public static <T> T postJson(String url, Object data, Class<T> clazz) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return postJson(webTarget, data, clazz);
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Returns null rather than parsing when the body is empty.
     */
    private static <T> T postJson(WebTarget webTarget, Object data, Class<T> clazz) throws WebOSBOException {
        String json = postJson(webTarget.request(MediaType.APPLICATION_JSON), data);
        if (StringUtils.hasLength(json)) {
            return JSONUtils.toObject(json, clazz);
        }
        return null;
    }

    private static <T> T postJson(WebTarget webTarget, Map<String, String> headers, Class<T> clazz) throws WebOSBOException {
        String json = postJson(webTarget.request(MediaType.APPLICATION_JSON), headers);
        if (StringUtils.hasLength(json)) {
            return JSONUtils.toObject(json, clazz);
        }
        return null;
    }

    private static String postJson(WebTarget webTarget, Object data) throws WebOSBOException {
        return postJson(webTarget.request(MediaType.APPLICATION_JSON), data);
    }

    /**
     * Chooses the entity by type: null or String goes to the string overload, where null becomes
     * "{}". A Form is sent as application/x-www-form-urlencoded, and anything else is serialized
     * to JSON first.
     */
    private static String postJson(Invocation.Builder builder, Object data) throws WebOSBOException {
        if (data == null || data instanceof String) {
            return postJson(builder, (String) data);
        } else if (data instanceof Form) {
            return postJson(builder, Entity.form((Form) data));
        } else {
            return postJson(builder, JSONUtils.toString(data));
        }
    }

    /**
     * Here the headers map doubles as the body. Keys starting with "_" become HTTP headers with
     * the prefix stripped, and the other keys form a flat JSON object of string values, null values
     * left out. For example, {"_Authorization":"t","id":"7"} sends the header Authorization: t and
     * the body {"id":"7"}.
     */
    private static String postJson(Invocation.Builder builder, Map<String, String> headers) throws WebOSBOException {
        // Headers are added to the builder here; the CSRF header is added later in
        // postJson(builder, Entity), just before sending.
        Map<String, String> headerBody = null;
        if (!CollectionUtils.isEmpty(headers)) {
            headerBody = new HashMap<String, String>();
            for (String k : headers.keySet()) {
                String v = headers.get(k);
                if (k.startsWith("_")) {
                    builder.header(k.substring(1), v);
                    continue;
                }
                headerBody.put(k, v);
            }
        }
        // headerBody stays null when the map is empty, and stays empty when no body keys were
        // present.
        if (headerBody == null || headerBody.isEmpty()) {
            return postJson(builder, "");
        } else {
            return postJson(builder, JSONUtils.toString(headerBody));
        }
    }

    /**
     * Null or empty data is replaced by "{}", so this path always sends a JSON object; e.g.
     * postJson(url) ends up posting {}.
     */
    private static String postJson(Invocation.Builder builder, String data) throws WebOSBOException {
        return postJson(builder, StringUtils.hasLength(data) ? Entity.json(data) : Entity.json("{}"));
    }

    /**
     * Every JSON POST ends here. It sets Accept to JSON, adds the CSRF header, requires status 200
     * and reads the whole body as a String. The body is read inside try because the response is
     * closed in finally, and an entity cannot be read after that.
     */
    private static String postJson(Invocation.Builder builder, Entity<?> data) throws WebOSBOException {
        Response response = null;
        try {
            requestProtected(builder);
            response = builder.accept(MediaType.APPLICATION_JSON).post(data);
            if (response.getStatus() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatus());
            }
            return response.readEntity(String.class);
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            closeQuietly(response);
        }
    }

    public static String getJson(String url) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            // An empty header map means only the CSRF header and Accept are sent.
            return getJson(webTarget.request(MediaType.APPLICATION_JSON), new HashMap());
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Downloads with GET into file and returns {mimetype, filename}, using only the CSRF header.
     */
    public static String[] getFile(File file, String url) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return getFile(file, webTarget.request(), new HashMap());
        } finally {
            closeQuietly(client);
        }
    }

    public static void getFile(FileDownloadAction action, String url) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            getFile(action, webTarget.request(), new HashMap());
        } finally {
            closeQuietly(client);
        }
    }

    public static void getFile(FileDownloadAction action, String url, Map<String, String> headers) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            getFile(action, webTarget.request(), headers);
        } finally {
            closeQuietly(client);
        }
    }

    public static String getJson(String url, Map<String, String> headers) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return getJson(webTarget.request(MediaType.APPLICATION_JSON), headers);
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Every key becomes a header; "_" keys just lose the prefix, so "_Authorization" and
     * "Authorization" send the same header name.
     */
    private static String getJson(Invocation.Builder builder, Map<String, String> headers) throws WebOSBOException {
        Response response = null;
        try {
            requestProtected(builder);
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    String v = headers.get(k);
                    if (k.startsWith("_")) {
                        builder.header(k.substring(1), v);
                        continue;
                    }
                    builder.header(k, v);
                }
            }
            response = builder.accept(MediaType.APPLICATION_JSON).get();
            if (response.getStatus() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatus());
            }
            return response.readEntity(String.class);
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            closeQuietly(response);
        }
    }

    /**
     * GET counterpart of the file-writing POST. Headers are applied the same way as getJson. The
     * file is opened only after the status and header parsing succeed, and it is truncated when it
     * already exists.
     */
    private static String[] getFile(File file, Invocation.Builder builder, Map<String, String> headers) throws WebOSBOException {
        Response response = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            requestProtected(builder);
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    String v = headers.get(k);
                    if (k.startsWith("_")) {
                        builder.header(k.substring(1), v);
                        continue;
                    }
                    builder.header(k, v);
                }
            }
            response = builder.get();
            if (response.getStatus() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatus());
            }
            is = response.readEntity(InputStream.class);
            MultivaluedMap<String, String> headers1 = response.getStringHeaders();
            String filename = getFileName(headers1);
            String mimetype = getMimetype(headers1);
            fos = new FileOutputStream(file);
            HttpClientUtils.convertInput2Output(is, fos);
            return new String[]{mimetype, filename};
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(is);
            closeQuietly(response);
        }
    }

    /**
     * GET counterpart of the servlet relay; it copies Content-Disposition and Content-Type to the
     * servlet response before streaming the body.
     */
    private static void getFile(FileDownloadAction action, Invocation.Builder builder, Map<String, String> headers) throws WebOSBOException {
        Response response = null;
        InputStream is = null;
        ServletOutputStream sos = null;
        try {
            requestProtected(builder);
            if (!CollectionUtils.isEmpty(headers)) {
                for (String k : headers.keySet()) {
                    String v = headers.get(k);
                    if (k.startsWith("_")) {
                        builder.header(k.substring(1), v);
                        continue;
                    }
                    builder.header(k, v);
                }
            }
            response = builder.get();
            if (response.getStatus() != 200) {
                throw new WebOSBOException("Failed : HTTP error code : " + response.getStatus());
            }
            action.getHttpServletResponse().addHeader("Content-Disposition", response.getHeaderString("Content-Disposition"));
            action.getHttpServletResponse().addHeader("Content-Type", response.getHeaderString("Content-Type"));
            is = response.readEntity(InputStream.class);
            sos = action.getHttpServletResponse().getOutputStream();
            HttpClientUtils.convertInput2Output(is, sos);
        } catch (Throwable e) {
            throw new WebOSBOException("Exception:", e);
        } finally {
            IOUtils.closeQuietly(sos);
            IOUtils.closeQuietly(is);
            closeQuietly(response);
        }
    }

    public static String[] getFile(File file, String url, Map<String, String> headers) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return getFile(file, webTarget.request(), headers);
        } finally {
            closeQuietly(client);
        }
    }

    public static <T> T getJson(String url, Class<T> clazz) throws WebOSBOException {
        Client client = null;
        try {
            client = ClientBuilder();
            WebTarget webTarget = client.target(url);
            return getJson(webTarget, clazz);
        } finally {
            closeQuietly(client);
        }
    }

    /**
     * Plain GET with no caller headers; an empty body gives null instead of a parse attempt.
     */
    private static <T> T getJson(WebTarget webTarget, Class<T> clazz) throws WebOSBOException {
        String json = getJson(webTarget.request(MediaType.APPLICATION_JSON), new HashMap());
        if (StringUtils.hasLength(json)) {
            return JSONUtils.toObject(json, clazz);
        }
        return null;
    }

    /**
     * Takes the first ';' segment of the Content-Disposition header that starts with "filename"
     * and returns the text after the first '=', trimmed and with quotes removed. For example,
     * attachment; filename="a.pdf" gives a.pdf. It returns "unknown" when there is no such header
     * or no segment matches.
     */
    public static String getFileName(MultivaluedMap<String, String> headers) {
        String contentDisposition = headers.getFirst("Content-Disposition");
        String[] contentDispositionDatas = contentDisposition == null ? null : contentDisposition.split(";");
        if (contentDispositionDatas != null && contentDispositionDatas.length > 0) {
            for (String contentDispositionData : contentDispositionDatas) {
                if (contentDispositionData.trim().startsWith("filename")) {
                    // Splitting on every '=' keeps only the text between the first and second one,
                    // so filename="a=b.pdf" gives a. A segment such as filename*=UTF-8''x.pdf also
                    // matches the prefix and gives UTF-8''x.pdf; whichever filename segment comes
                    // first wins.
                    String[] fileName = contentDispositionData.split("=");
                    return fileName[1].trim().replaceAll("\"", "");
                }
            }
        }
        return "unknown";
    }

    /**
     * Returns the part of the Content-Type header before the first ';', untrimmed, or "unknown"
     * when there is no such header. For example, "application/pdf; charset=UTF-8" gives
     * "application/pdf".
     */
    public static String getMimetype(MultivaluedMap<String, String> headers) {
        String contentDisposition = headers.getFirst("Content-Type");
        String[] contentDispositionDatas = contentDisposition == null ? null : contentDisposition.split(";");
        if (contentDispositionDatas != null && contentDispositionDatas.length > 0) {
            // Split drops trailing empty strings, so a header of just ";" gives an empty array and
            // also yields "unknown", while "text/html" with no ';' is returned whole.
            return contentDispositionDatas[0];
        }
        return "unknown";
    }

    /**
     * Swallows every Throwable so cleanup in finally blocks never replaces the exception already
     * being thrown.
     */
    public static void closeQuietly(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Throwable e) {
            }
        }
    }

    public static void closeQuietly(Client client) {
        if (client != null) {
            try {
                client.close();
            } catch (Throwable e) {
            }
        }
    }

    public static void closeQuietly(CloseableHttpClient httpClient) {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (Throwable e) {
            }
        }
    }

    public static void closeQuietly(CloseableHttpResponse response) {
        if (response != null) {
            try {
                response.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Releases the request's connection back to its connection manager instead of closing the
     * client.
     */
    public static void closeQuietly(HttpGet httpGet) {
        if (httpGet != null) {
            try {
                httpGet.releaseConnection();
            } catch (Throwable e) {
            }
        }
    }

    public static void closeQuietly(HttpPost httpPost) {
        if (httpPost != null) {
            try {
                httpPost.releaseConnection();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Calls written ClientBuilder() in this class mean this method, not the JAX-RS ClientBuilder
     * class used in postJson(url, headers). Each call gives a new Client over the shared pooled
     * engine, which the caller must close.
     */
    public static Client ClientBuilder() {
        return new ResteasyClientBuilder().httpEngine(engine)
                .establishConnectionTimeout(5, TimeUnit.SECONDS)
                .connectionCheckoutTimeout(5, TimeUnit.SECONDS)
                .socketTimeout(5, TimeUnit.SECONDS)
                .build();
    }
}
