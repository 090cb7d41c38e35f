/*
 * Renders a named content area as a div wrapper whose placement, attributes and plugin widget
 * depend on the design context's mode flags. render opens the wrapper, decides whether the tag
 * body runs, and calls writerPluginArea before or after the body according to the placement.
 * writerPluginArea asks pluginVerification to resolve the plugin package, which also records its
 * use for the theme. It then emits a widget directive and, when compiling, stores the theme, area
 * and plugin binding. In compile mode the wrapper is a plain div with only the collected
 * attributes; otherwise it carries id, cmsplace and scope attributes.
 */
package com.inet.xportal.sphere.design.tagimpl;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginAreaBO;
import com.inet.xportal.sphere.bo.CMSPluginInUsedBO;
import com.inet.xportal.sphere.design.DesignParserContext;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPluginArea;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.template.tag.BaseTag;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CMS content box
 */
@XPortalPresentationTag
public class CMSDesignTag extends BaseTag {
    public static final String CMSTAG_NAME = "cmsArea";

    public static final String CMSTAG_SCOPE = "itemscope";
    public static final String CMSTAG_AREA = "areascope";

    public static final String CMSTAG_TILEPROVIDER = "tileCtxProvider";

    /**
     * JSON argument for the widget directive: provider, theme and area; the page variant adds the
     * page ID.
     */
    public static final String TILEPROVIDER_VALUE = "{\"provider\":\"%s\",\"theme\":\"%s\",\"area\":\"%s\"}";

    public static final String TILEPROVIDER_PAGE_VALUE = "{\"provider\":\"%s\",\"theme\":\"%s\",\"area\":\"%s\",\"page\":\"%s\"}";

    /**
     * Opening of the wrapper div, left unclosed so that attributes can be appended; render
     * finishes it with > when not compiling.
     */
    public static final String LAYOUT_AREA_START = "<div id=\"%s\" %s=\"%s\"";
    public static final String LAYOUT_AREA_END = "\n</div>\n";

    protected static final Logger logger = LoggerFactory.getLogger(CMSDesignTag.class);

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
        return 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void render(List<String> args, String body, ParserContext context, Writer writer) throws ParseErrorException, MethodInvocationException, IOException {
        // At least the area name is required; with no arguments nothing is written, not even the
        // wrapper.
        if (CollectionUtils.isEmpty(args) || args.size() < 1) {
            return;
        }

        DesignParserContext dContext = null;
        boolean compile = false;
        boolean sourceMode = false;
        // Outside a design context all three mode flags stay false and no plugin is rendered,
        // because writerPluginArea is only called when a design context is present.
        if (context instanceof DesignParserContext) {
            dContext = (DesignParserContext) context;
            compile = dContext.isCompile();
            dContext.setAreaSuported(true);
            sourceMode = dContext.isDesign();
        }

        String name = (String) parameter(0);

        Map<String, Object> variables = getParserVariables(context);
        // Area names are collected in a map stored under the context's name; an area seen for the
        // first time gets an empty value, which the tile-provider option below may replace.
        Map<String, String> values = variables.containsKey(context.getName()) == true ? (Map<String, String>) variables.get(context.getName()) : new HashMap<String, String>();

        if (!values.containsKey(name)) {
            values.put(name, "");
        }

        variables.put(context.getName(), values);
        setParserVariables(context, variables);
        boolean hasitemscope = false;
        boolean hasareascope = false;
        boolean shouldRunBody = true;
        boolean plugintop = true;
        String tileCtx = "";
        String plugin = "";
        String compileValue = "";
        if (dContext != null) {
            // A plugin assigned in the context's area map takes precedence over one named in the
            // options JSON.
            if (dContext.getAreaMap() != null && dContext.getAreaMap().containsKey(name)) {
                plugin = dContext.getAreaMap().get(name);
            }
        }
        if (args.size() >= 2) {
            Object placeObj = parameter(1);
            JSONObject placeObjJson = null;
            // A string second argument is the placement, with an optional third JSON argument
            // holding the options; any other object is itself the options and forces BOTTOM
            // placement. Only TOP, in any case, puts the plugin before the body.
            if (placeObj instanceof String) {
                String placement = (String) placeObj;
                if (!compile) {
                    writer.write(String.format(LAYOUT_AREA_START, name, "cmsplace", placement));
                }
                plugintop = "TOP".equalsIgnoreCase(placement);

                if (args.size() > 2) {
                    placeObjJson = JSONObject.fromObject(parameter(2));
                }
            } else {
                if (!compile) {
                    writer.write(String.format(LAYOUT_AREA_START, name, "cmsplace", "BOTTOM"));
                }
                plugintop = false;
                placeObjJson = JSONObject.fromObject(placeObj);
            }

            if (placeObjJson != null) {
                Iterator<Object> ito = placeObjJson.keySet().iterator();
                while (ito.hasNext()) {
                    Object okey = ito.next();
                    String key = okey.toString();
                    String value = placeObjJson.getString(key);
                    if (StringUtils.hasLength(value)) {
                        // itemscope and areascope are normalized: whatever the option said, their
                        // written values become area and the area name.
                        if (CMSTAG_SCOPE.equalsIgnoreCase(key)) {
                            hasitemscope = true;
                            value = "area";
                        } else if (CMSTAG_AREA.equalsIgnoreCase(key)) {
                            hasareascope = true;
                            value = name;
                        } else if (CMSTAG_TILEPROVIDER.equalsIgnoreCase(key)) {
                            // The boolean shorthands map to the two known provider names; only
                            // SphereTilesContext is recorded against the area in the shared map,
                            // and any other value passes through unchanged.
                            if ("false".equalsIgnoreCase(value) || "PagePluginContext".equalsIgnoreCase(value)) {
                                tileCtx = "PagePluginContext";
                            } else if ("true".equalsIgnoreCase(value) || "SphereTilesContext".equalsIgnoreCase(value)) {
                                tileCtx = "SphereTilesContext";
                                values.put(name, tileCtx);
                            } else {
                                tileCtx = value;
                            }
                        } else {
                            // An option whose key equals the area name names the plugin, unless
                            // the area map already supplied one.
                            if (name.equals(key) && !StringUtils.hasLength(plugin)) {
                                plugin = value;
                            }
                            if (compile) {
                                if (!name.equals(key) && !"removeblock".equals(key)) {
                                    compileValue += String.format(" %s=\"%s\"", key, value);
                                }
                            }
                        }

                        // Outside compile mode every non-empty option except removeblock,
                        // including the normalized scope options, becomes an attribute on the
                        // wrapper.
                        if (!compile && !"removeblock".equals(key)) {
                            writer.write(String.format(" %s=\"%s\"", key, value));
                        }

                        if ("removeblock".equalsIgnoreCase(key)) {
                            shouldRunBody = false;
                        }
                    }
                }

            }
        } else if (!compile) {
            // With only the area name the wrapper defaults to TOP, matching the initial plugintop
            // value.
            writer.write(String.format(LAYOUT_AREA_START, name, "cmsplace", "TOP"));
        }

        // Compile mode writes its own opening div here because the LAYOUT_AREA_START form was
        // skipped; each collected attribute starts with a space.
        if (compile) {
            if (StringUtils.hasLength(compileValue)) {
                writer.write(String.format("<div %s>\n", compileValue));
            } else {
                writer.write("<div>\n");
            }
        }

        if (!compile) {
            // itemscope="area" is added when the options did not supply it, so every non-compiled
            // wrapper carries it.
            if (!hasitemscope) {
                writer.write(String.format(" %s=\"%s\"", CMSTAG_SCOPE, "area"));
            }
            if (hasareascope) {
                writer.write(String.format(" %s=\"%s\"", CMSTAG_AREA, name));
            }
            // pluginName is written only in source mode, which is also the mode in which no widget
            // is rendered.
            if (sourceMode && StringUtils.hasLength(plugin)) {
                writer.write(String.format(" %s=\"%s\"", "pluginName", plugin));
            }
            writer.write(">\n");
        }

        // Plugin content is skipped in source mode; for TOP placement it goes before the body.
        if (!sourceMode) {
            if (plugintop) {
                if (dContext != null) {
                    writerPluginArea(dContext, writer, dContext.getTheme(), name, plugin, tileCtx);
                }
            }
        }

        // without a plugin the default content is always shown, unless compiling
        if (!StringUtils.hasLength(plugin)) {
            if (!compile) {
                shouldRunBody = true;
            }
        }

        // An empty body is never evaluated, even when shouldRunBody is true.
        if (shouldRunBody && StringUtils.hasLength(body)) {
            evaluate(context, body, writer);
        }

        if (!sourceMode) {
            if (!plugintop) {
                if (dContext != null) {
                    writerPluginArea(dContext, writer, dContext.getTheme(), name, plugin, tileCtx);
                }
            }
        }

        // Closes whichever opening div was written, in both compile and non-compile mode.
        writer.write(LAYOUT_AREA_END);
    }

    /**
     * Resolves plugin by name. It returns a two-element array [home index, plugin types] when the
     * package exists, and a one-element array holding the plugin name when it is absent or any
     * step throws. On success the package's plugin keys are merged into the caller's pluginJson
     * and the plugin is recorded as applied for the theme. writerPluginArea uses the array's
     * length to tell the two cases apart.
     */
    private Object[] pluginVerification(String theme, String plugin, JSONObject pluginJson) {
        CMSPackage pkg;
        Object[] eva = null;
        try {
            pkg = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class).loadPluginByName(plugin);

            logger.debug("The plugin {} is attached by : {}", plugin, pkg);

            if (pkg != null) {
                logger.debug("found plugin keys: {}", pkg.getPluginKeys());
                if (pkg.getPluginKeys() != null) {
                    pluginJson.putAll(pkg.getPluginKeys());
                }

                WebContext.INSTANCE.cache().getBean(CMSPluginInUsedBO.class).applied(theme, plugin);

                eva = new Object[2];
                eva[0] = pkg.getHomeIndex();
                eva[1] = pkg.getPluginTypes();

            } else {
                eva = new Object[1];
                eva[0] = plugin;
            }

        } catch (Throwable e) {
            logger.warn("There is no plugin {} found.", plugin);
            eva = new Object[1];
            eva[0] = plugin;
        }

        return eva;
    }

    @SuppressWarnings("unchecked")
    private void writerPluginArea(DesignParserContext dContext, Writer writer, String theme, String area, String plugin, String tileCtx) throws IOException {

        logger.debug("writer pluginArea {}", plugin);

        if (StringUtils.hasLength(plugin)) {
            JSONObject pluginJson = new JSONObject();
            Object[] evaluatedPluginInfor = pluginVerification(theme, plugin, pluginJson);
            logger.debug("plugin keys {} after verification.", pluginJson);

            if (evaluatedPluginInfor != null && evaluatedPluginInfor.length > 0) {
                // The provider JSON is attached whenever a page ID exists, and without one unless
                // the provider is PagePluginContext. For example, tileCtx SphereTilesContext,
                // theme t1, area header and no page ID write
                // #widget("home",{"provider":"SphereTilesContext","theme":"t1","area":"header"}),
                // where home is the home index.
                if (StringUtils.hasLength(tileCtx)) {

                    if (dContext != null && StringUtils.hasLength(dContext.getPageID())) {

                        writer.write(String.format("#widget(\"%s\",%s)\n", evaluatedPluginInfor[0], String.format(TILEPROVIDER_PAGE_VALUE, tileCtx, theme, area, dContext.getPageID())));
                    } else {
                        if (!"PagePluginContext".equals(tileCtx)) {
                            writer.write(String.format("#widget(\"%s\",%s)\n", evaluatedPluginInfor[0], String.format(TILEPROVIDER_VALUE, tileCtx, theme, area)));
                        } else {
                            writer.write(String.format("#widget(\"%s\")\n", evaluatedPluginInfor[0]));
                        }
                    }
                } else {
                    writer.write(String.format("#widget(\"%s\")\n", evaluatedPluginInfor[0]));
                }

                // Only a resolved package (array length above one) is stored as a plugin-area
                // binding, and only while compiling.
                if (dContext != null && dContext.isCompile()) {
                    if (evaluatedPluginInfor.length > 1) {
                        CMSPluginArea pArea = new CMSPluginArea();
                        pArea.setTheme(theme);
                        pArea.setArea(area);
                        pArea.setPlugin(plugin);
                        pArea.setPluginTypes((List<String>) evaluatedPluginInfor[1]);
                        pArea.setPluginKeys(pluginJson);

                        logger.debug("pluginArea will add keys {}", pArea.getPluginKeys());

                        WebContext.INSTANCE.cache().getBean(CMSPluginAreaBO.class).add(pArea);
                    }
                }

            }
        }

    }
}
