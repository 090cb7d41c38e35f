/*
 * A Velocity presentation tag named "cmsArea" wraps a template body in a div that marks a layout
 * area, and may add a #widget directive for the plugin mapped to that area. render takes the area
 * name from the first parameter and records it in the parser variables under the context's name.
 * It then picks a plugin name from the design context's area map, or else from the JSON options.
 * Outside compile mode it writes the opening div with cmsplace, itemscope and option attributes;
 * in compile mode it writes a plain div with the collected options. The widget goes before or
 * after the body depending on whether the place is TOP, and its name is resolved through
 * pluginVerification.
 */
package com.inet.xportal.sphere.design.tagimpl;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class CMSDesignTag extends BaseTag {

    public static final String CMSTAG_NAME = "cmsArea";

    public static final String CMSTAG_SCOPE = "itemscope";

    public static final String CMSTAG_AREA = "areascope";

    /**
     * The opening div holds the id and one attribute pair and is left unclosed, so option
     * attributes and the final ">" can be appended before the body.
     */
    public static final String LAYOUT_AREA_START = "<div id=\"%s\" %s=\"%s\"";

    /**
     * Closes the area div; it is written at the end of every render that gets past the parameter
     * check.
     */
    public static final String LAYOUT_AREA_END = '\n' + "</div>" + '\n';

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.template.tag.BaseTag#getName()
     */
    @Override
    public String getName() {
        return CMSTAG_NAME;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.template.tag.BaseTag#isDesignTag(com.inet.xportal.web.template.ParserContext)
     */
    @Override
    protected boolean isDesignTag(ParserContext context) {
        return !context.pageDesignMode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.template.tag.ParserTag#getType()
     */
    @Override
    public int getType() {
        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.template.tag.BaseTag#render(java.util.List, java.lang.String,
     * com.inet.xportal.web.template.ParserContext, java.io.Writer)
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void render(List<String> params, String body, ParserContext context, Writer writer)
            throws ParseErrorException, MethodInvocationException, IOException {
        // With no parameters there is no area name, so nothing is written, not even the closing
        // div.
        if (CollectionUtils.isEmpty(params) || params.size() < 1) {
            return;
        }
        DesignParserContext dgcontext = null;
        boolean compile = false;
        boolean design = false;
        // Only a DesignParserContext carries the compile and design flags and the area map. With
        // any other context both flags stay false and no mapped plugin is looked up.
        if (context instanceof DesignParserContext) {
            dgcontext = (DesignParserContext) context;
            compile = dgcontext.isCompile();
            dgcontext.setAreaSuported(true);
            design = dgcontext.isDesign();
        }
        String areaName = (String) parameter(0);
        Map variables = getParserVariables(context);
        // Holds one list per context name of the areas rendered so far. A repeated area name is
        // added once, and the list is stored back so later tags see it.
        List parseredNames = variables.containsKey(context.getName()) ? (List) variables.get(context.getName())
                : new ArrayList();
        if (!parseredNames.contains(areaName)) {
            parseredNames.add(areaName);
        }
        variables.put(context.getName(), parseredNames);
        setParserVariables(context, variables);
        boolean itemcount = false;
        boolean areacount = false;
        boolean print = true;
        boolean top = true;
        String writeblock = "";
        // A plugin mapped to this area in the design context takes precedence; a JSON option keyed
        // by the area name is used only while this lookup leaves the name empty.
        if (dgcontext != null && dgcontext.getAreaMap() != null && dgcontext.getAreaMap().containsKey(areaName)) {
            writeblock = (String) dgcontext.getAreaMap().get(areaName);
        }
        if (params.size() >= 2) {
            Object paramPlace = parameter(1);
            JSONObject extend = new JSONObject();
            // A String second parameter is the place, and an optional third parameter holds the
            // JSON options. Any other type is itself parsed as the JSON options, and the place
            // defaults to BOTTOM.
            if (paramPlace instanceof String) {
                String place = (String) paramPlace;
                if (!compile) {
                    writer.write(String.format(LAYOUT_AREA_START, areaName,
                            "cmsplace", place));
                }
                // Only "TOP", in any case, puts the widget before the body; any other place value
                // puts it after.
                top = "TOP".equalsIgnoreCase(place) ? true : false;
                if (params.size() > 2) {
                    extend = JSONObject.fromObject(parameter(2));
                }
            } else {
                if (!compile) {
                    writer.write(String.format(LAYOUT_AREA_START, areaName,
                            "cmsplace",
                            "BOTTOM"));
                }
                top = false;
                extend = JSONObject.fromObject(paramPlace);
            }
            if (extend != null) {
                Iterator keys = extend.keySet().iterator();
                String attr = "";
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = extend.getString(key);
                    // Options with empty values are skipped entirely, including removeblock.
                    if (StringUtils.hasLength(value)) {
                        // An itemscope option suppresses the default itemscope attribute added
                        // later. In compile mode, itemscope and areascope never reach the attr
                        // branch, so they are dropped.
                        if (CMSTAG_SCOPE.equalsIgnoreCase(key)) {
                            itemcount = true;
                            value = "area";
                        } else if (CMSTAG_AREA.equalsIgnoreCase(key)) {
                            areacount = true;
                            value = areaName;
                        } else {
                            if (areaName.equals(key) && !StringUtils.hasLength(writeblock)) {
                                writeblock = value;
                            }
                            // In compile mode the entry keyed by the area name is used only to
                            // pick the plugin and is not written as an attribute.
                            if (compile && !areaName.equals(key)
                                    && !"removeblock".equals(key)) {
                                attr += String.format(" %s=\"%s\"", key, value);
                            }
                        }
                        // Outside compile mode every non-empty option except removeblock goes onto
                        // the open div. For example, options {"footer":"news","class":"x"} for
                        // area "footer" write footer="news" class="x".
                        if (!compile
                                && !"removeblock".equals(key)) {
                            writer.write(String.format(" %s=\"%s\"", key, value));
                        }
                        // Any non-empty removeblock turns off body output; the check further down
                        // turns it back on outside compile mode when no plugin name was found.
                        if ("removeblock".equalsIgnoreCase(key)) {
                            print = false;
                        }
                    }
                }
                // In compile mode the opening div is written here, with the JSON attributes if any.
                if (compile) {
                    if (StringUtils.hasLength(attr))
                        writer.write(String.format("<div %s>" + '\n', attr));
                    else
                        writer.write("<div>" + '\n');
                }
            }
        } else if (!compile) {
            // With only the area name given, the place defaults to TOP.
            writer.write(String.format(LAYOUT_AREA_START, areaName, "cmsplace", "TOP"));
        } else {
            writer.write("<div>" + '\n');
        }
        // Outside compile mode the open div is completed here. The pluginName attribute is written
        // only in design mode, where it replaces the widget directive.
        if (!compile) {
            if (!itemcount) {
                writer.write(String.format(" %s=\"%s\"", CMSTAG_SCOPE, "area"));
            }
            if (areacount) {
                writer.write(String.format(" %s=\"%s\"", CMSTAG_AREA, areaName));
            }
            if (design && StringUtils.hasLength(writeblock)) {
                writer.write(String.format(" %s=\"%s\"", "pluginName", writeblock));
            }
            writer.write(">" + '\n');
        }
        // A widget is emitted only outside design mode, and pluginVerification may swap the name
        // for the plugin's home index; an empty result writes nothing.
        if (top && StringUtils.hasLength(writeblock) && !design) {
            writeblock = this.pluginVerification(writeblock);
            if (StringUtils.hasLength(writeblock)) {
                writer.write(String.format("#widget(\"%s\")" + '\n', writeblock));
            }
        }
        // For example, with removeblock set, no plugin name and compile off, the body is still
        // printed. In compile mode the same inputs leave the area empty.
        if (!StringUtils.hasLength(writeblock) && !compile) {
            print = true;
        }
        if (print && StringUtils.hasLength(body)) {
            this.evaluate(context, body, writer);
        }
        // This mirrors the TOP case above and places the widget after the body.
        if (!top && StringUtils.hasLength(writeblock) && !design) {
            writeblock = this.pluginVerification(writeblock);
            if (StringUtils.hasLength(writeblock)) {
                writer.write(String.format("#widget(\"%s\")" + '\n', writeblock));
            }
        }
        writer.write(LAYOUT_AREA_END);
    }

    /**
     * Resolves the plugin name to the home index of the plugin, or returns the given name when no plugin is found.
     *
     * @param pluginName
     * @return
     */
    private String pluginVerification(String pluginName) {
        // Fetches CMSPackageBO from the web context cache on each call. Any Throwable falls back
        // to the given name, so the widget still renders with the raw name.
        try {
            CMSPackageBO packageBO = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
            CMSPackage pluginVerification = packageBO.loadPluginByName(pluginName);
            logger.debug("The plugin {} is attached by : {}", pluginName, pluginVerification);
            // If no plugin has that name, the given name is returned unchanged.
            if (pluginVerification == null) {
                return pluginName;
            }
            return pluginVerification.getHomeIndex();
        } catch (Throwable e) {
            return pluginName;
        }
    }

}
