package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.HandlerHelper;
import com.bradmcevoy.http.HttpExtension;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Stand-in for Milton 1.x com.bradmcevoy.http.webdav.WebDavProtocol: PROPFIND with Depth 0 (the resource) or 1 (and
 * its children; also for a missing or infinite Depth), answered as a multistatus of href, displayname, resourcetype
 * (from the type helper) and getetag (unique id and modified date, as Milton makes it) whatever properties are asked.
 */
public class WebDavProtocol implements HttpExtension {

    private final ResourceTypeHelper typeHelper;

    public WebDavProtocol(HandlerHelper handlerHelper, ResourceTypeHelper typeHelper, WebDavResponseHandler responseHandler,
            List<?> propertySources) {
        this.typeHelper = typeHelper;
    }

    @Override
    public boolean process(Request request, Response response, Resource resource) throws Exception {
        // Only PROPFIND is answered; PROPPATCH, MKCOL, COPY, MOVE, LOCK and UNLOCK return false
        // here, though Milton's WebDavProtocol handles them.
        if (request.getMethod() != Request.Method.PROPFIND) {
            return false;
        }
        String href = request.getAbsolutePath();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">");
        entry(xml, href, resource);
        if (!"0".equals(request.getRequestHeader("Depth")) && resource instanceof CollectionResource) {
            String base = href.endsWith("/") ? href : href + "/";
            for (Resource child : ((CollectionResource) resource).getChildren()) {
                entry(xml, base + child.getName() + (child instanceof CollectionResource ? "/" : ""), child);
            }
        }
        xml.append("</D:multistatus>");
        response.setStatus(207);
        response.setHeader("Content-Type", "application/xml; charset=utf-8");
        response.getOutputStream().write(xml.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private void entry(StringBuilder xml, String href, Resource resource) {
        xml.append("<D:response><D:href>").append(escape(href)).append("</D:href><D:propstat><D:prop><D:displayname>")
                .append(escape(resource.getName())).append("</D:displayname><D:resourcetype>");
        for (QName type : typeHelper.getResourceTypes(resource)) {
            xml.append("<R:").append(type.getLocalPart()).append(" xmlns:R=\"").append(type.getNamespaceURI()).append("\"/>");
        }
        xml.append("</D:resourcetype>");
        if (resource.getUniqueId() != null) {
            String date = resource.getModifiedDate() == null ? "" : "_" + resource.getModifiedDate().hashCode();
            xml.append("<D:getetag>\"").append(escape(resource.getUniqueId() + date)).append("\"</D:getetag>");
        }
        xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
