/*
 * Renders a PDF viewer control. Each call first registers four viewer scripts and one stylesheet
 * on the action's script and stylesheet collections. It then maps the tag's JSON parameter onto
 * PDFViewUI_ template variables and evaluates the script template for the control's type into the
 * writer.
 */
package com.inet.xportal.control.metaform;

import com.inet.xportal.control.util.MetaFormUtils;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.ScriptDTO;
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
 * This tag is responsible for the UI control for PDF
 */
@XPortalCloudTag(name = "pdfUI", type = TagType.LINE)
public class PDFViewUITag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer out ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        // Parsing happens first, so a malformed parameter or an empty list fails before any
        // resources are registered.
        JSONObject control = JSONObject.fromObject(params.get(0));

        // add javascript and stylesheet files to output context
        action.getJsInstance().add(new ScriptDTO("/js/pdf/compatibility.min.js"));
        action.getJsInstance().add(new ScriptDTO("/js/pdf/l10n.min.js"));
        action.getJsInstance().add(new ScriptDTO("/js/pdf/pdf.min.js"));
        action.getJsInstance().add(new ScriptDTO("/js/pdf/viewer.min.js"));
        action.getCssInstance().add(new CSSItemDTO(null, "viewer", null, "screen", null, "/css/pdf/viewer.css"));

        logger.debug("parse pdfUI tag");

        Map<String, Object> tpl_params = new HashMap<String, Object>();

        // namespace and id are required through getString, which throws on a missing key; docID
        // and mimetype are optional.
        tpl_params.put("PDFViewUI_namespace", control.getString("namespace"));
        if( control.containsKey("docID") ) tpl_params.put("PDFViewUI_docID", control.getString("docID"));
        tpl_params.put("PDFViewUI_controlID", control.getString("id"));
        if( control.containsKey("mimetype") ) tpl_params.put("PDFViewUI_mimetype", control.getString("mimetype"));

        // pdfVerify, download and docLoad are optional, and download is stored as
        // PDFViewUI_docDownload.
        if( control.containsKey("pdfVerify") ) tpl_params.put("PDFViewUI_pdfVerify", control.getString("pdfVerify"));
        if( control.containsKey("download") ) tpl_params.put("PDFViewUI_docDownload", control.getString("download"));
        if( control.containsKey("docLoad") ) tpl_params.put("PDFViewUI_docLoad", control.getString("docLoad"));

        String tpl = MetaFormUtils.loadScriptForm(control.getString("type"));
        logger.debug("script {} is loading...", tpl);
        // The scripts and stylesheet registered above stay added even when no template is found
        // and nothing else is written.
        if( action != null && StringUtils.hasLength(tpl) ) {
            action.evaluation(out, tpl_params, tpl, "");
        }
        return false;
    }
}
