/*
 * Turns a one-argument JSON style object into a CSS rule for the page body, wrapped in an inline
 * directive and written to the template output. render maps the recognized keys through ATTRIBUTES
 * and publishes their raw values as parser variables. It then lets styles held by a design context
 * overwrite the CSS values and hands the resulting property map to styleBuilder for serialization.
 */
package com.inet.xportal.sphere.design.tagimpl;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * CMS body style. The other page style can be set the other way. here only
 * font/background color/etc can be set.
 */
@XPortalPresentationTag
public class CMSBodyStyleTag extends BaseTag {

    public static final String CMSTAG_NAME = "cmsBodyStyle";

    /**
     * Maps the tag's JSON keys to CSS property names; render ignores any key outside this map.
     */
    public static final Map<String, String> ATTRIBUTES = new HashMap<String, String>();

    static {
        ATTRIBUTES.put("fontname", "font-family");
        ATTRIBUTES.put("fontsize", "font-size");
        ATTRIBUTES.put("background", "background-color");
        ATTRIBUTES.put("textcolor", "color");
    }

    @Override
    public String getName() {
        return CMSTAG_NAME;
    }

    @Override
    protected boolean isDesignTag(ParserContext context) {
        return !context.pageDesignMode();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void render(List<String> args, String body, ParserContext context, Writer writer) throws ParseErrorException, MethodInvocationException, IOException {
        // Any argument count other than exactly one writes nothing at all, not even an empty body
        // rule.
        if (CollectionUtils.isEmpty(args) || args.size() != 1) {
            return;
        }
        DesignParserContext dContext = null;
        if (context instanceof DesignParserContext) {
            dContext = (DesignParserContext) context;
        }

        String styles = args.get(0);
        Map<String, Object> variables = getParserVariables(context);
        Map<String, String> bodyStyles = new HashMap<String, String>();
        // Parser variables are only updated when the argument is non-empty; the design-context
        // styles below are applied either way.
        if (StringUtils.hasLength(styles)) {
            JSONObject styleObj = JSONObject.fromObject(styles);
            for (String key : ATTRIBUTES.keySet()) {
                if (styleObj.has(key)) {
                    variables.put(key, styleObj.getString(key));
                    bodyStyles.put(ATTRIBUTES.get(key), styleObj.getString(key));
                }
            }
            setParserVariables(context, variables);
        }

        // This runs after the JSON pass, so a design-context style for the same key replaces the
        // tag's value in the CSS, while the parser variable keeps the tag's value.
        if (dContext != null && dContext.getStyles() != null) {
            for (String key : ATTRIBUTES.keySet()) {
                if (dContext.getStyles().containsKey(key)) {
                    bodyStyles.put(ATTRIBUTES.get(key), dContext.getStyles().get(key));
                }
            }
        }

        // With no styles from either source this still writes a body rule with nothing inside it.
        String css = String.format("#%s()\nbody {\n %s \n}\n#end\n", "inline", styleBuilder(bodyStyles));
        writer.write(css);
    }

    /**
     * Concatenates each entry as property:value; and wraps font-family values in double quotes, so
     * {font-family=Arial, color=red} gives font-family:"Arial";color:red; in whatever order the
     * HashMap iterates.
     */
    private String styleBuilder(Map<String, String> styleMap) {
        String style = "";
        for (String key : styleMap.keySet()) {
            style += key + ":";
            if ("font-family".equals(key)) {
                style += "\"" + styleMap.get(key) + "\"" + ";";
            } else {
                style += styleMap.get(key) + ";";
            }
        }

        return style;
    }

}
