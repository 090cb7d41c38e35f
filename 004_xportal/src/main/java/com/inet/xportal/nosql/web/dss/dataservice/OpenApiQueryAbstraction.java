/*
 * Base for services that publish stored DataSSOpenApi entries as swagger and OAuth API
 * descriptions on top of the generic scanner. Subclasses supply the entries, and this class adds
 * each entry's declared parameters and maps the entry to an OAuthApiDTO. It also fills the swagger
 * info block from the caller's sub-firm profile.
 */
package com.inet.xportal.nosql.web.dss.dataservice;

import com.inet.xportal.nosql.web.model.DataSSOpenApi;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.security.oauth.OAuthApiDTO;
import com.inet.xportal.web.swagger.SwaggerParam;
import com.inet.xportal.web.swagger.dataservice.OpenApiScannerAbstract;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * openapi query data service
 *
 */
public abstract class OpenApiQueryAbstraction extends OpenApiScannerAbstract<DataSSOpenApi> {

    @Override
    protected List<SwaggerParam> paramBuilder(DataSSOpenApi meta, List<SwaggerParam> params) {
        // A null or empty parameter list leaves the incoming list unchanged; the same list object
        // is appended to and returned.
        if (!CollectionUtils.isEmpty(meta.getParams())) {
            params.addAll(meta.getParams());
        }
        return params;
    }

    @Override
    protected final OAuthApiDTO apiBuilder(DataSSOpenApi meta) {
        // Datass entries are routed to the fixed openssexecute handler with the entry's uuid.
        // Other entries carry their own sql in that position and an empty string in the next.
        if (meta.isDatass()) {
            return new OAuthApiDTO(meta.getPath(), "openssexecute", meta.getUuid(), meta.getBrief(), meta.getRoles(), meta.getResponseClzz(), meta.isArray(),
                    meta.getConsumes(), meta.getProduces(), meta.getMethod());
        } else {
            return new OAuthApiDTO(meta.getPath(), meta.getSql(), "", meta.getBrief(), meta.getRoles(), meta.getResponseClzz(), meta.isArray(), meta.getConsumes(),
                    meta.getProduces(), meta.getMethod());
        }
    }

    @Override
    protected String swaggerInfo(final AbstractBaseAction action, final Map<String, Object> params) {
        String info = super.swaggerInfo(action, params);
        SubFirmProfile profile = SiteProfileUtil.lotusProxy().loadSubfirm(action.getPrincipal(), action, params);
        // Without a profile or a profile name, the inherited info is returned unchanged.
        if (profile != null && StringUtils.hasLength(profile.getName())) {
            // Existing info JSON is parsed and extended, so unrelated keys survive, while
            // description, version and title are always overwritten.
            JSONObject node = StringUtils.hasLength(info) ? JSONObject.fromObject(info) : new JSONObject();
            node.put("description", "OpenApi services");
            node.put("version", "v2");
            node.put("title", profile.getName());
            // Contact and license objects are created only when absent, and their name is always
            // set from the profile. An empty website or email leaves the url and email keys as
            // they were.
            if (!node.containsKey("contact")) {
                node.put("contact", new JSONObject());
            }
            node.getJSONObject("contact").put("name", profile.getName());
            if (StringUtils.hasLength(profile.getWebsite()))
                node.getJSONObject("contact").put("url", profile.getWebsite());
            if (StringUtils.hasLength(profile.getEmail()))
                node.getJSONObject("contact").put("email", profile.getEmail());
            if (!node.containsKey("license")) {
                node.put("license", new JSONObject());
            }
            node.getJSONObject("license").put("name", profile.getName());
            if (StringUtils.hasLength(profile.getWebsite()))
                node.getJSONObject("license").put("url", profile.getWebsite());
            return node.toString();
        }
        return info;
    }
}
