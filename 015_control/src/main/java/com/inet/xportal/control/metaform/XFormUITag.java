/*
 * Wraps the tag's nested content in an HTML form and attaches client-side behaviour from the tag's
 * JSON parameter. A non-empty action key switches on form mode, and only then are the FORM
 * element, onload call, validation and captcha rules, captcha form and submit button emitted.
 * Output is written in this sequence: an optional jQuery script block, the form opening tag, the
 * rendered child nodes, raw html text, the captcha form, the submit button and the closing tag.
 */
package com.inet.xportal.control.metaform;

import com.inet.xportal.control.util.MetaFormUtils;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * This tag is responsible for the UI control of form
 */
@XPortalCloudTag(name = "xformUI", type = TagType.BLOCK)
public class XFormUITag extends CloudTag {

    /**
     * The three %s slots take the form name twice, as id and name, and then the action URL. The
     * tag is left open so that enctype and class attributes can be appended before the closing >.
     */
    private static final String CONTROL_SYNTAX_OPEN = "<FORM id=\"%s\" name=\"%s\" action=\"%s\" method=\"POST\"";
    private static final String CONTROL_SYNTAX_CLOSE = "</FORM>";
    private static final String SUBMIT_SYNTAX = "<div class=\"button-submit\"><input type=\"submit\" value=\"%s\"></div>";

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer writer ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        JSONObject control = JSONObject.fromObject(params.get(0));

        /*
         * action specify
         */
        boolean inForm = false;
        String actionUrl = "";
        // A present but empty action leaves inForm false, so the tag then emits only the script
        // block, child nodes and html.
        if( control.containsKey("action") ) {
            actionUrl = control.getString("action");
            inForm = StringUtils.hasLength(actionUrl);
        }

        String frmName = "";
        if( control.containsKey("name") ) {
            frmName = control.getString("name");
        }
        /*
         * There is an action specified for this form, but missing form name,
         * try to configure with default name
         */
        if( inForm && !StringUtils.hasLength(frmName) ) {
            // With action "/save" and no name, the form is written as <FORM id="frmName"
            // name="frmName" action="/save" method="POST">.
            frmName = "frmName";
        }

        boolean requireCaptcha = false;
        /*
         * validation and mask definitions
         */
        if( control.containsKey("validation") || control.containsKey("mask") ) {
            // The script block is emitted only when validation or mask is present. Onload and
            // captcha settings on their own write nothing, and requireCaptcha then stays false.
            writer.write("<script type='text/javascript'>\n");
            writer.write("jQuery(function($){\n");

            /*
             * on initial loading event
             */
            if( inForm && control.containsKey("onload") ) {
                String onload = control.getString("onload");

                if( StringUtils.hasLength(onload) ) {
                    // The onload value is written as a jQuery method call on the form selected by
                    // id; for example, onload "reset" gives $('#frmName').reset();.
                    writer.write("$('#" + frmName + "')." + onload + "();\n");
                }
            }

            if( control.containsKey("mask") ) {
                String mask = control.getString("mask");

                if( StringUtils.hasLength(mask) ) {
                    // The mask value is written verbatim as script, even outside form mode.
                    writer.write(mask + "\n");
                }
            }

            if( inForm && control.containsKey("validation") ) {
                String validation = control.getString("validation");

                if( StringUtils.hasLength(validation) ) {
                    writer.write("$('#" + frmName + "').validate({\n");
                    writer.write(validation + "\n");
                    writer.write("});\n");
                }
            }

            if( inForm && control.containsKey("captcha") ) {
                String codeMsg = control.getString("captcha");

                if( StringUtils.hasLength(codeMsg) ) {
                    // validate() is called before rules('add') so that the validation plugin is
                    // attached to the form before the captcha field's required rule and message
                    // are added.
                    writer.write("$('#" + frmName + "').validate();\n");
                    writer.write("$('#" + frmName + " [name=captcha]').rules('add', {required:true,\n");
                    writer.write("messages: { required: '" + codeMsg + "'}\n");
                    writer.write("});\n");

                    requireCaptcha = true;
                }
            }

            writer.write("});\n");
            writer.write("</script>\n");
        }

        if( inForm ) {
            StringBuffer form_header = new StringBuffer(String.format(CONTROL_SYNTAX_OPEN, frmName, frmName, actionUrl));
            if( control.containsKey("enctype") ) {
                String encType = control.getString("enctype");

                if( StringUtils.hasLength(encType) ) {
                    form_header.append(" enctype=\"" + encType + "\"");
                }
            }
            if( control.containsKey("format") ) {
                String format = control.getString("format");

                if( StringUtils.hasLength(format) ) {
                    form_header.append(" class=\"" + format + "\"");
                }
            }
            form_header.append(">");

            // With enctype multipart/form-data and format wide, the header reads <FORM id="f"
            // name="f" action="/a" method="POST" enctype="multipart/form-data" class="wide">.
            writer.write(form_header.toString() + "\n");
        }

        /*
         * render nodes
         */
        nodeRender(context, nested, writer);

        /*
         * inject HTML define
         */
        if( control.containsKey("html") ) {
            String html = control.getString("html");

            if( StringUtils.hasLength(html) ) {
                // Raw html is written after the child nodes whether or not form mode is on.
                writer.write(html + "\n");
            }
        }

        if( inForm ) {
            // The captcha form goes after the body and html but before the submit button, and only
            // when the captcha rule was written in the script block.
            if( action != null && requireCaptcha ) {
                /*
                 * render the captcha form
                 */
                String tpl = MetaFormUtils.getCaptchaForm();
                if( StringUtils.hasLength(tpl) ) {
                    action.evaluation(writer, tpl, "");
                }
            }

            // An absent or empty submit key keeps the label Submit.
            String submitText = "Submit";
            if( control.containsKey("submit") ) {
                String submit = control.getString("submit");
                if( StringUtils.hasLength(submit) ) {
                    submitText = submit;
                }
            }

            writer.write(String.format(SUBMIT_SYNTAX, submitText) + "\n");

            writer.write(CONTROL_SYNTAX_CLOSE + "\n");
        }

        return false;
    }
}
