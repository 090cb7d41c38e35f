/*
 * Renders a tree panel control. The namespace and id from the tag's JSON parameter, together with
 * the tag body rendered to text, become TreeMenuUI_ template variables. The script template for
 * the control's type is then evaluated with them. Unlike the grid and list tags, the body is
 * passed through as a raw string without trimming or JSON parsing, so the template receives
 * exactly what the nested content produced.
 */
package com.inet.xportal.control.metaform;

import com.inet.xportal.control.util.MetaFormUtils;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * This tag is responsible for the UI control of ExtJS Tree panel
 */
@XPortalCloudTag(name = "treeUI", type = TagType.BLOCK)
public class TreeMenuUITag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer out ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        JSONObject control = JSONObject.fromObject(params.get(0));

        logger.debug("parse treeUI tag");

        Map<String, Object> tpl_params = new HashMap<String, Object>();

        tpl_params.put("TreeMenuUI_namespace", control.getString("namespace"));
        tpl_params.put("TreeMenuUI_controlID", control.getString("id"));

        /*
         * get block render content
         */
        StringWriter sw = new StringWriter();
        this.nestedRender(sw);
        logger.debug("The block content {}", sw.toString());

        tpl_params.put("TreeMenuUI_data", sw.toString());

        // onLoad is optional here and left unset when absent.
        if( control.containsKey("onLoad") ) {
            tpl_params.put("TreeMenuUI_onLoad", control.getString("onLoad"));
        }

        // type is required, and an absent or empty template means no output.
        String tpl = MetaFormUtils.loadScriptForm(control.getString("type"));
        logger.debug("script {} is loading...", tpl);
        if( action != null && StringUtils.hasLength(tpl) ) {
            action.evaluation(out, tpl_params, tpl, "");
        }
        return false;
    }
}
