/*
 * Defines or updates an open API entry for the caller's organization and application. For a path
 * not yet stored, the entry is bound either to a stored SQL statement (datass) or to the scanned
 * data-service class whose page-request uri equals the path. Request keys starting with an
 * underscore then add or remove entry params. The entry is updated when it has a uuid and added
 * otherwise. serviceMatched gives the class test used for the scan that biz receives.
 */
package com.inet.xportal.nosql.web.subfirmservice;

import com.inet.xportal.nosql.web.bo.DataSSOpenApiBO;
import com.inet.xportal.nosql.web.bo.DataSSStatementBO;
import com.inet.xportal.nosql.web.model.DataSSOpenApi;
import com.inet.xportal.nosql.web.model.DataSSStatement;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.dataservice.AbstractServiceScanner;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.swagger.SwaggerParam;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.util.CommonUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.StringUtils;

@Named(value = "subfirmopenapidefine")
@XPortalDataService(description = "SubFirm service", roles = {"$sub_admin"})
@XPortalPageRequest(uri = "subfirm/openapi/define", result = "json-xstream", inherit = true, expose = 1, transaction = true)
public class SubFirmOpenApiDefDataservice extends AbstractServiceScanner {

    @Inject
    private DataSSOpenApiBO openApiBO;

    @Inject
    private DataSSStatementBO sttmBO;

    @Override
    protected final WebDataService biz(List<Class<?>> clzz, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Organization and application always come from the action, overriding any values sent in
        // the request.
        DataSSOpenApi openApi = action.getModel(DataSSOpenApi.class, params);
        openApi.setOrganId(action.getOrganId());
        openApi.setApplication(action.getApplication());
        // Without a path, nothing is loaded or persisted, and the request model is echoed back
        // unsaved.
        if(StringUtils.hasLength(openApi.getPath())) {
            DataSSOpenApi api = this.openApiBO.loadByPath(openApi.getApplication(), openApi.getOrganId(), openApi.getPath());
            if (api == null) {
                // Clearing uuid makes the persist step below call add rather than update, whatever
                // uuid the request carried.
                openApi.setUuid("");
                //clazz的param是否指定STTM名称
                if (StringUtils.hasLength(openApi.getSql())) {
                    // sql may hold either a statement id or its name; CommonUtil.isObjectId
                    // chooses which lookup runs.
                    DataSSStatement statement = CommonUtil.isObjectId(openApi.getSql()) ? this.sttmBO.loadById(openApi.getOrganId(), openApi.getSql()) : this.sttmBO.loadByName(
                            openApi.getOrganId(), openApi.getSql());
                    // A statement-backed API is fixed to a form-encoded POST that returns a JSON
                    // object, and it keeps a brief from the request if one was given.
                    if (statement != null) {
                        openApi.setDatass(true);
                        openApi.setArray(false);
                        if (!StringUtils.hasLength(openApi.getBrief())) {
                            openApi.setBrief(statement.getBrief());
                        }
                        openApi.setResponseClzz(JSONObject.class);
                        openApi.setConsumes("application/x-www-form-urlencoded");
                        openApi.setProduces("application/json");
                        openApi.setMethod("post");
                    } else {
                        // An unknown statement clears sql, but the entry is still saved, with no
                        // binding.
                        openApi.setSql("");
                    }
                } else {
                    // sql is reset, then set to the Named value of the class whose uri equals the
                    // path. If no class matches, it stays empty; if several match, the last one in
                    // the list wins.
                    openApi.setSql("");
                    for (Class<?> clz : clzz) {
                        XPortalPageRequest prequest = clz.getAnnotation(XPortalPageRequest.class);
                        if (prequest.uri().equals(openApi.getPath())) {
                            Named named = clz.getAnnotation(Named.class);
                            XPortalDataService dataservice = clz.getAnnotation(XPortalDataService.class);
                            // Upload services, recognised by the FileUploadAction action name, are
                            // declared multipart; all others are form-encoded.
                            boolean isUpload = "com.inet.xportal.web.action.FileUploadAction".equals(prequest.action());
                            openApi.setSql(named.value());
                            openApi.setDatass(false);
                            if (!StringUtils.hasLength(openApi.getBrief())) {
                                openApi.setBrief(dataservice.description());
                            }
                            openApi.setRoles(dataservice.roles());
                            // responseType is an optional class name. A class that cannot be
                            // loaded is only logged, and the response class is left unchanged.
                            String responseType = XParamUtils.getString("responseType", params);
                            if (StringUtils.hasLength(responseType)) {
                                try {
                                    openApi.setResponseClzz(ClassUtils.forName(responseType));
                                } catch (Throwable e) {
                                    this.logger.warn("Class {} is not existed.", responseType, e);
                                }
                            }
                            openApi.setConsumes(isUpload ? "multipart/form-data" : "application/x-www-form-urlencoded");
                            openApi.setProduces("application/json");
                            openApi.setMethod("post");
                        }
                    }
                }
            } else {
                // An existing entry replaces the request model entirely, so request fields other
                // than underscore params are ignored.
                openApi = api;
            }
            // For example, _limit=10 adds SwaggerParam("limit", "10"), while an empty _limit
            // removes via a SwaggerParam built from "limit" and an empty value.
            for (String key : params.keySet()) {
                if (key.startsWith("_")) {
                    String val = XParamUtils.getString(key, params);
                    if (StringUtils.hasLength(val)) {
                        openApi.getParams().add(new SwaggerParam(key.substring(1), val));
                    } else {
                        openApi.getParams().remove(new SwaggerParam(key.substring(1), ""));
                    }
                }
            }
            //persistence
            if(StringUtils.hasLength(openApi.getUuid())){
                // A uuid is present here only when the existing entry was reused.
                this.openApiBO.update(openApi.getUuid(), openApi);
            }else {
                this.openApiBO.add(openApi);
            }
        }
        return new ObjectWebDataservice(openApi);
    }

    @Override
    protected final String serviceKey() {
        // The key is scoped per organization: organization "o1" gives "o1/find".
        return action.getOrganId() + "/find";
    }

    @Override
    protected ServiceScanManager.IServiceMatched serviceMatched(){
        return new ServiceScanManager.IServiceMatched() {
            @Override
            public boolean serviceMatched(Class<?> clz) {
                // A class matches when DataServiceMarker is in its hierarchy and both
                // annotationsMatched checks, for XPortalPageRequest and XPortalDataService, pass.
                return (ClazzUtils.isExtendedFrom(clz, DataServiceMarker.class) ) &&
                        SubFirmOpenApiDefDataservice.this.annotationsMatched(XPortalPageRequest.class) &&
                        SubFirmOpenApiDefDataservice.this.annotationsMatched(XPortalDataService.class)  ;
            }
        };
    }

}
