/*
 * Builds a message list box. The tag's JSON parameter supplies layout, paging and callback
 * settings as MessageListUI_ template variables, and the rendered tag body becomes the toolbar
 * item list. The script template chosen by the control's type is then evaluated with them. The
 * body is rendered into a StringWriter and only the final evaluation writes to the output, so a
 * missing required key aborts before anything is emitted.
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
 * This tag is responsible for the UI control of ListUI, which is the Message list box
 */
@XPortalCloudTag(name = "listUI", type = TagType.BLOCK)
public class MessageListUITag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer out ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        JSONObject control = JSONObject.fromObject(params.get(0));

        logger.debug("parse listUI tag");

        Map<String, Object> tpl_params = new HashMap<String, Object>();

        /*
         * basic
         */
        tpl_params.put("MessageListUI_namespace", control.getString("namespace"));
        // namespace and id are required because getString throws when a key is absent. The four
        // keys below instead fall back to the defaults 30%, Enter keyword, start and limit.
        tpl_params.put("MessageListUI_controlID", control.getString("id"));
        if( control.containsKey("width") ) {
            tpl_params.put("MessageListUI_Width", control.getString("width"));
        } else {
            tpl_params.put("MessageListUI_Width", "30%");
        }
        if( control.containsKey("searchTitle") ) {
            tpl_params.put("MessageListUI_seachTitle", control.getString("searchTitle"));
        } else {
            tpl_params.put("MessageListUI_seachTitle", "Enter keyword");
        }
        if( control.containsKey("searchParam1") ) {
            tpl_params.put("MessageListUI_startParam", control.getString("searchParam1"));
        } else {
            tpl_params.put("MessageListUI_startParam", "start");
        }
        if( control.containsKey("searchParam2") ) {
            tpl_params.put("MessageListUI_limitParam", control.getString("searchParam2"));
        } else {
            tpl_params.put("MessageListUI_limitParam", "limit");
        }
        // idProperty has no default and is set only when given.
        if( control.containsKey("idProperty") ) tpl_params.put("MessageListUI_idProperty", control.getString("idProperty"));

        /*
         * get block render content
         */
        StringWriter sw = new StringWriter();
        this.nestedRender(sw);
        String blockTxt = sw.toString().trim();

        logger.debug("The block content {}", blockTxt);

        int len = blockTxt.length();
        // As in the grid tag, a body starting with [ loses its first and last characters, so
        // "[{text:'A'}]" ends up as {"items":[{text:'A'}]}.
        if( blockTxt.startsWith("[") ) {
            blockTxt = blockTxt.substring(1, len - 1);
        }

        // The toolbar is parsed into a JSONObject here, so a body that is not valid object text
        // fails before the template runs.
        tpl_params.put("MessageListUI_toolbar", JSONObject.fromObject("{\"items\":[" + blockTxt + "]}"));

        /*
         * event delegate
         */
        tpl_params.put("MessageListUI_onLoad", control.getString("onLoad"));
        // The onLoad key read just above is mandatory, like namespace and id. The fn callback
        // names that follow are optional and copied only when present.
        if( control.containsKey("fnUuid") ) tpl_params.put("MessageListUI_fnUuid", control.getString("fnUuid"));
        if( control.containsKey("fnTitle") ) tpl_params.put("MessageListUI_fnTitle", control.getString("fnTitle"));
        if( control.containsKey("fnDate") ) tpl_params.put("MessageListUI_fnDate", control.getString("fnDate"));
        if( control.containsKey("fnFlag") ) tpl_params.put("MessageListUI_fnFlag", control.getString("fnFlag"));
        if( control.containsKey("fnIcon") ) tpl_params.put("MessageListUI_fnIcon", control.getString("fnIcon"));
        if( control.containsKey("fnSender") ) tpl_params.put("MessageListUI_fnSender", control.getString("fnSender"));
        if( control.containsKey("fnFile") ) tpl_params.put("MessageListUI_fnFile", control.getString("fnFile"));
        if( control.containsKey("fnConvertData") ) tpl_params.put("MessageListUI_fnConvertData", control.getString("fnConvertData"));

        // The template is chosen by the required type key. When there is no action, or the
        // template comes back null or empty, nothing is written and the collected parameters are
        // discarded.
        String tpl = MetaFormUtils.loadScriptForm(control.getString("type"));
        logger.debug("script {} is loading...", tpl);
        if( action != null && StringUtils.hasLength(tpl) ) {
            action.evaluation(out, tpl_params, tpl, "");
        }
        return false;
    }
}
