/*
 * Builds a grid control. Settings from the tag's JSON parameter become simpleGridUI_ template
 * variables, and the tag body is rendered to a string and parsed as the grid's column list. The
 * script template for the control's type is then evaluated with both. The body must render to JSON
 * objects, optionally wrapped in one pair of square brackets.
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
 * This tag is responsible for the UI control of ExtJS Grid
 */
@XPortalCloudTag(name = "gridUI", type = TagType.BLOCK)
public class GridUITag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer out ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        JSONObject control = JSONObject.fromObject(params.get(0));

        logger.debug("parse gridUI tag");

        Map<String, Object> tpl_params = new HashMap<String, Object>();

        tpl_params.put("simpleGridUI_namespace", control.getString("namespace"));
        tpl_params.put("simpleGridUI_controlID", control.getString("id"));
        // namespace, id and rowId are read with getString, which throws if any of them is missing;
        // url falls back to the placeholder "#".
        tpl_params.put("simpleGridUI_rowID", control.getString("rowId"));

        if( control.containsKey("url") ) {
            tpl_params.put("simpleGridUI_serviceUrl", control.getString("url"));
        } else {
            tpl_params.put("simpleGridUI_serviceUrl", "#");
        }

        logger.debug("URL link is: {}", tpl_params.get("simpleGridUI_serviceUrl"));

        if( control.containsKey("editable") ) tpl_params.put("simpleGridUI_editable", control.getString("editable"));
        if( control.containsKey("delay") ) tpl_params.put("simpleGridUI_delay", control.getString("delay"));
        if( control.containsKey("firstLoad") ) {
            logger.debug("First Load {}", control.getString("firstLoad"));
            tpl_params.put("simpleGridUI_firstLoad", control.getString("firstLoad"));
        }

        /*
         * get block render content
         */
        StringWriter sw = new StringWriter();
        this.nestedRender(sw);
        // Trimming matters because the bracket test below looks only at the first character.
        String blockTxt = sw.toString().trim();

        logger.debug("The block content {}", blockTxt);

        int len = blockTxt.length();
        // A leading bracket strips the first and last characters, so "[{a:1},{b:2}]" becomes
        // "{a:1},{b:2}" and then {"items":[{a:1},{b:2}]}. An empty body gives {"items":[]}.
        if( blockTxt.startsWith("[") ) {
            blockTxt = blockTxt.substring(1, len - 1);
        }

        // The column list is stored as a parsed JSONObject, so malformed body text fails here
        // before any output is written.
        tpl_params.put("simpleGridUI_column", JSONObject.fromObject("{\"items\":[" + blockTxt + "]}"));

        String tpl = MetaFormUtils.loadScriptForm(control.getString("type"));
        logger.debug("script {} is loading...", tpl);
        if( action != null && StringUtils.hasLength(tpl) ) {
            action.evaluation(out, tpl_params, tpl, "");
        }
        return false;
    }
}
