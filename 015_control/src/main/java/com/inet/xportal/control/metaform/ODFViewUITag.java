/*
 * Renders a viewer control for an OpenDocument file. It copies namespace, id and the optional
 * docID, mimetype and download settings from the tag's JSON parameter into ODFViewUI_ template
 * variables. It then evaluates the script template for the control's type into the writer. It
 * takes no nested body and returns false on every path.
 */
package com.inet.xportal.control.metaform;

import com.inet.xportal.control.util.MetaFormUtils;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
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
 * This tag is responsible for the UI control for opendocument office document
 */
@XPortalCloudTag(name = "odfUI", type = TagType.LINE)
public class ODFViewUITag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer out ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        // namespace, id and type are read with getString and so must be present, and params must
        // hold at least one element.
        JSONObject control = JSONObject.fromObject(params.get(0));

        logger.debug("parse odfUI tag");

        Map<String, Object> tpl_params = new HashMap<String, Object>();

        tpl_params.put("ODFViewUI_namespace", control.getString("namespace"));
        if( control.containsKey("docID") ) tpl_params.put("ODFViewUI_docID", control.getString("docID"));
        tpl_params.put("ODFViewUI_controlID", control.getString("id"));
        if( control.containsKey("mimetype") ) tpl_params.put("ODFViewUI_mimetype", control.getString("mimetype"));

        // The download key is stored under ODFViewUI_docDownload rather than a matching name.
        if( control.containsKey("download") ) tpl_params.put("ODFViewUI_docDownload", control.getString("download"));

        String tpl = MetaFormUtils.loadScriptForm(control.getString("type"));
        logger.debug("script {} is loading...", tpl);
        if( action != null && StringUtils.hasLength(tpl) ) {
            action.evaluation(out, tpl_params, tpl, "");
        }
        return false;
    }
}
