/*
 * Renders a viewer control for a word-processing document. The tag's first parameter becomes a
 * JSON object, and its settings are copied into a map of template variables prefixed DocxViewUI_.
 * That map is then used to evaluate the script template that MetaFormUtils.loadScriptForm returns
 * for the control's type. Output goes straight to the writer, and no nested body is read.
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
 * This tag is responsible for the UI control for Microsoft office document
 */
@XPortalCloudTag(name = "docXUI", type = TagType.LINE)
public class DocxViewUITag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer out ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        // The first parameter may be a JSON string or a map. An empty list fails here with an
        // index error, and json-lib's getString throws when namespace, id or type is absent, so
        // those three keys are required.
        JSONObject control = JSONObject.fromObject(params.get(0));

        logger.debug("parse docXUI tag");

        Map<String, Object> tpl_params = new HashMap<String, Object>();

        tpl_params.put("DocxViewUI_namespace", control.getString("namespace"));
        if( control.containsKey("docID") ) tpl_params.put("DocxViewUI_docID", control.getString("docID"));
        tpl_params.put("DocxViewUI_controlID", control.getString("id"));
        if( control.containsKey("mimetype") ) tpl_params.put("DocxViewUI_mimetype", control.getString("mimetype"));

        // Optional keys are copied only when present, so the template sees unset variables rather
        // than empty strings for omitted settings. The key download is stored as
        // DocxViewUI_docDownload.
        if( control.containsKey("pdfVerify") ) tpl_params.put("DocxViewUI_pdfVerify", control.getString("pdfVerify"));
        if( control.containsKey("imgVerify") ) tpl_params.put("DocxViewUI_imgVerify", control.getString("imgVerify"));
        if( control.containsKey("imgView") ) tpl_params.put("DocxViewUI_imgView", control.getString("imgView"));
        if( control.containsKey("htmlLoad") ) tpl_params.put("DocxViewUI_htmlLoad", control.getString("htmlLoad"));
        if( control.containsKey("download") ) tpl_params.put("DocxViewUI_docDownload", control.getString("download"));
        if( control.containsKey("docLoad") ) tpl_params.put("DocxViewUI_docLoad", control.getString("docLoad"));

        String tpl = MetaFormUtils.loadScriptForm(control.getString("type"));
        logger.debug("script {} is loading...", tpl);
        if( action != null && StringUtils.hasLength(tpl) ) {
            action.evaluation(out, tpl_params, tpl, "");
        }
        return false;
    }
}
