/*
 * Renders a whole HTML5 page from a template tag. It writes the doctype and head, emits the page's
 * registered styles and scripts, and then flushes the body that was evaluated earlier, optionally
 * wrapping everything in Velocity #cache blocks. render fixes the order: cacheStart, the opening
 * markup, pageRender, the closing markup, then cacheStop. Inside pageRender, pageUpdate runs
 * first: it picks the tag's JSON options, registers a new PageContext under the tag name and
 * evaluates the body into the page context's body writer, so whatever that evaluation adds to the
 * parser variables is in place when cssWriter and scriptWriter read them. The jsList and cssList
 * fields stop a file being written twice, and the zoneMode hook switches from writing markup to
 * filling a ZoneDTO that is stored in the zone cache.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.LessManager;
import com.inet.xportal.web.cache.ResultActionManager;
import com.inet.xportal.web.cache.ZoneManager;
import com.inet.xportal.web.data.CSSItemDTO;
import com.inet.xportal.web.data.LessItemDTO;
import com.inet.xportal.web.data.ScriptDTO;
import com.inet.xportal.web.data.ZoneDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.template.PageContext;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalPresentationTag
public class Html5Tag extends BaseTag
{

    /**
     * Opening markup used when getExHTML returns an empty string, so the html element carries no
     * attributes.
     */
    public static final String HTML5_SUPPORTED = "<!DOCTYPE html>\n<html>\n";
    /**
     * The %s receives the attribute string from getExHTML, which already starts with a space, so
     * the result reads like <html lang = "en">.
     */
    public static final String HTML5X_SUPPORTED = "<!DOCTYPE html>\n<html %s>\n";
    /**
     * Written by render after pageRender; it closes the body element that pageRender opens in page
     * mode.
     */
    public static final String HTMLX_CLOSED = "</body>\n</html>\n";
    /**
     * Velocity macro call filled with the track engine and track code from the configuration when
     * tracking is enabled, for example #track("engine","code").
     */
    public static final String TRACKVIEW = "#track(\"%s\",\"%s\")\n";

    //
    // known param names of the cache and the html tag
    //
    public final static Map<String, List<String>> cacheParams = new HashMap<>();

    //
    // script setting
    //
    private final List<String> jsList = new ArrayList<>();
    /**
     * Both lists are instance fields and are never cleared in this class, so a given CSS file or
     * script path is written at most once for the lifetime of this tag object, across cssWriter
     * and scriptWriter calls.
     */
    private final List<String> cssList = new ArrayList<>();

    /**
     * True only when the name is one of the three cache keys; names in the "html" list return
     * false here.
     */
    public static boolean cacheParam(String param)
    {
        return cacheParams.get("cache").contains(param);
    }

    /**
     * Returns true as soon as any key of the set is a cache key, and false for an empty set. Each
     * element is cast to String, which holds for JSONObject key sets.
     */
    private boolean cacheParam(Set<?> list)
    {
        for (Object object : list) {
            if (cacheParams.get("cache").contains((String) object)) {
                return true;
            }
        }
        return false;
    }

    public static boolean htmlParam(String param)
    {
        return cacheParams.get("html").contains(param);
    }

    /**
     * Same early-exit scan as the cache overload, but against the html key list; pageUpdate uses
     * it to choose which param object holds the page options.
     */
    private boolean htmlParam(Set<?> list)
    {
        for (Object object : list) {
            if (cacheParams.get("html").contains((String) object)) {
                return true;
            }
        }
        return false;
    }

    static {
        // Fills the shared key lists once, when the class loads. Any key missing from both lists
        // is treated by getExHTML as a plain HTML attribute, so adding a new page option here
        // keeps it out of the html element.
        cacheParams.put("cache", Arrays.asList("expired", "scope", "page"));
        cacheParams.put("html", Arrays.asList("serial", "transaction", "model", "action", "result", "error", "uri", "param", "secure", "authType", "function", "oauth",
            "inherit", "method", "pattern", "links", "type", "forward", "xssLevel", "scriptDefault", "brief", "menu"));
    }

    @Override
    public String getName()
    {
        // This name is also the key under which pageUpdate stores the PageContext and from which
        // getPageContext reads it back.
        return "xhtml";
    }

    @Override
    public int getType()
    {
        return 1;
    }

    /**
     * Protected and non-final hooks that all return false here. A subclass that returns true for
     * zoneMode collects CSS and scripts into a ZoneDTO instead of writing them, templateMode drops
     * the doctype and head wrapper, and mobileMode forces a JSON result in pageUpdate.
     */
    protected boolean zoneMode()
    {
        return false;
    }

    protected boolean templateMode()
    {
        return false;
    }

    protected boolean mobileMode()
    {
        return false;
    }

    /**
     * return the page context.
     *
     * @param context parser context
     * @return the page context registered under the tag name
     */
    final protected PageContext getPageContext(ParserContext context)
    {
        // The cast succeeds only after pageUpdate has put a PageContext under getName(); before
        // that, the result depends on what the parser variables hold under that key.
        return (PageContext) getParserVariables(context).get(getName());
    }

    /**
     * Joins every key of every param JSON object that is neither a cache key nor an html key into
     * one attribute string. Keys are taken in the JSONObject's iteration order and values are
     * inserted as they are. Null or empty params give an empty string, and render then falls back
     * to the plain doctype.
     */
    protected String getExHTML(List<String> param)
    {
        StringBuffer _exhtml = new StringBuffer();
        if (param != null && param.size() > 0) {
            for (int i = 0; i < param.size(); i++) {
                JSONObject json = JSONObject.fromObject(param.get(i));
                for (Object object : json.keySet()) {
                    if (cacheParam((String) object)) {
                        continue;
                    }
                    if (htmlParam((String) object)) {
                        continue;
                    }
                    // Example: {"lang":"en","model":"m","page":1} contributes only ` lang = "en"`,
                    // because model is an html key and page is a cache key.
                    _exhtml.append(String.format(" %s = \"%s\"", object.toString(), json.getString(object.toString())));
                }
            }
        }
        return _exhtml.toString();
    }

    //
    // render body of tag
    //
    @Override
    protected void render(List<String> param, String body, ParserContext context, Writer writer) throws ResourceNotFoundException,
        ParseErrorException, MethodInvocationException, IOException
    {
        //
        // render the whole page only out of the layout mode and with a site
        //
        if (false == context.pageLayoutMode() && pageCtx != null && pageCtx.getSite() != null) {
            //
            // try to support the cache
            //
            cacheStart(param, writer);
            //
            // the html5 header supporting, the template mode
            // will not be supported.
            //
            if (!templateMode()) {
                // In template mode no doctype, html, head or meta markup is written, and the
                // closing tags are skipped as well.
                String _exhtml = getExHTML(param);
                if (StringUtils.hasLength(_exhtml)) {
                    writer.write(String.format(HTML5X_SUPPORTED, _exhtml));
                } else {
                    writer.write(HTML5_SUPPORTED);
                }
                writer.write("<head>\n<meta charset=\"utf-8\"></meta>\n");
            }
            // The writer is handed to the page context before pageRender, and so before pageUpdate
            // evaluates the body, so it is already set during that evaluation.
            pageCtx.setHdrWriter(writer);
            //
            // write the context header
            //
            pageRender(param, body, context, writer);
            //
            // the html5 header supporting
            //
            if (!templateMode()) {
                // Written only after pageRender has flushed the body writer, so the body content
                // ends up inside this closing pair.
                writer.write(HTMLX_CLOSED);
            }
            //
            // try to stop the cache
            //
            cacheStop(param, writer);
        } else if (StringUtils.hasLength(body)) {
            // In layout mode, or when there is no page context or site, the body is evaluated
            // straight into the output with no page wrapper, cache blocks or head.
            evaluate(context, body, writer);
        }
    }

    //
    // support the cacheStart
    //
    final protected void cacheStart(List<String> param, Writer writer) throws IOException
    {
        // Opens one Velocity #cache block for each param object that has at least one cache key.
        // cacheStop writes the matching #end lines using the same test, so both loops must keep
        // the same condition.
        if (param != null && param.size() > 0) {
            for (int i = 0; i < param.size(); i++) {
                JSONObject json = JSONObject.fromObject(param.get(i));
                if (cacheParam(json.keySet())) {
                    int _page = 1;
                    if (json.containsKey("page")) {
                        // page and scope are clamped to 1..2 and default to 1, and expired is
                        // floored at 0 and defaults to 0. For example, page 5, no scope and
                        // expired -3 become page 2, scope 1 and expired 0.
                        _page = Math.max(Math.min(2, XParamUtils.getInteger(json.get("page"))), 1);
                    }
                    int _scope = 1;
                    if (json.containsKey("scope")) {
                        _scope = Math.max(Math.min(2, XParamUtils.getInteger(json.get("scope"))), 1);
                    }
                    int _expired = 0;
                    if (json.containsKey("expired")) {
                        _expired = Math.max(XParamUtils.getInteger(json.get("expired")), 0);
                    }
                    // The arguments go out in the order scope, page, expired, so the example above
                    // writes "#cache(1,2,0)".
                    writer.write(String.format("\n#%s(%d,%d,%d)\n", "cache", _scope, _page, _expired));
                }
            }
        }
    }

    final protected void cacheStop(List<String> param, Writer writer) throws IOException
    {
        // One closing #end is written for every param object that carries a cache key, matching
        // the #cache blocks opened by cacheStart.
        if (param != null && param.size() > 0) {
            for (int i = 0; i < param.size(); i++) {
                // Each param string is parsed again here, so the count of #end lines follows from
                // the same strings that cacheStart read.
                if (cacheParam(JSONObject.fromObject(param.get(i)).keySet())) {
                    writer.write("\n#end\n");
                }
            }
        }
    }

    //
    // support the get the zone
    //
    protected final void pageRender(List<String> param, String body, ParserContext context, Writer writer) throws IOException
    {
        //
        // the java script supportted
        //
        boolean jsSupported = pageUpdate(param, body, context, writer);
        // The site uuid is used both as the theme for the CSS and Less lookups in cssWriter and as
        // the identity of the ZoneDTO.
        String themeId = pageCtx.getSite().getUuid();
        //
        // write header
        //
        ZoneDTO zone = new ZoneDTO(themeId);
        // Open Graph meta tags, theme stylesheets and dns-prefetch links are written only in page
        // mode, and only when pageUpdate reported script support (the default outside template
        // mode, or the scriptDefault option).
        if (!zoneMode()) {
            if (jsSupported) {
                //
                // support the open graph
                //
                writer.write("#foreach($meta in $themes.openGraph)\n<meta property=\"$meta.nsProperty()\" content=\"$meta.content\"></meta>\n#end\n");
                //
                // join the theme context
                //
                writer.write("#foreach($style in $themes.styles)\n<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\""
                    + " type=\"text/css\"></link>\n#end\n");
                //
                // support the theme prefetch
                //
                writer.write("#foreach($dnsUrl in $themes.dnsPrefetch)\n<link rel=\"dns-prefetch\" href=\"$dnsUrl\"></link>\n#end\n");
            }
        }
        //
        // theme for page and zone.
        //
        cssWriter(zone, themeId, param, context, writer);
        //
        // local css extension for join the extensions.
        //
        if (!zoneMode()) {
            // Extension stylesheets follow the registered CSS that cssWriter wrote, so rules
            // written here come later in the head.
            writer.write("#foreach($style in $themes.cssExtension)\n<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\""
                + " type=\"text/css\"></link>\n#end\n");
        }
        //
        // the only for the page mode
        //
        if (!zoneMode()) {
            // These three template blocks are appended to the page context's CSS writer rather
            // than to the output. Its whole content, including anything it already held, is then
            // copied into the head in one piece and the writer is closed, so nothing may be
            // appended to it after this point.
            pageCtx.getCssWriter().write("#foreach($style in $themes.zoneStyles)\n<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\""
                + " type=\"text/css\"></link>\n#end\n");
            //
            // join the lesscss files
            //
            pageCtx.getCssWriter().write("#foreach($style in $themes.zoneLesses)\n<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\""
                + " type=\"text/css\"></link>\n#end\n");
            //
            // write the inline
            //
            pageCtx.getCssWriter().write("#if(!!$inlines)\n<style type=\"text/css\">\n#foreach($inline in $inlines)\n$inline \n#end\n</style>\n#end\n");
            //
            // write the collected css of the page context into the page.
            //
            writer.write(pageCtx.getCssWriter().toString());
            //
            // close the css writer
            //
            pageCtx.getCssWriter().close();
            //
            // java script for the page, for performance will be not supported
            //
            if (!ConfigureLoader.INSTANCE.performance()) {
                //
                // support the server side standard libary
                //
                if (jsSupported) {
                    //
                    // local scripts for supporting the zone scripts
                    //
                    writer.write("#foreach($js in $themes.scripts)\n<script type=\"text/javascript\""
                        + " #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n#end\n</script>\n#end\n");
                }
            }
        }
        //
        // support the javascript register
        //
        if (!ConfigureLoader.INSTANCE.performance()) {
            // Head pass of the registered scripts, with bodyOuttag false. In performance mode this
            // pass is skipped, and in page mode the scripts are written by the body-end pass
            // further down instead.
            scriptWriter(zone, param, false, context, writer);
        }
        //
        // js extension for page mode
        //
        if (!zoneMode()) {
            //
            // local scripts for supporting the zone scripts
            //
            writer.write("#foreach($js in $themes.jsExtension)\n<script type=\"text/javascript\""
                + " #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n#end\n</script>\n#end\n");
        }
        //
        // write the xhtml header
        //
        if (zoneMode()) {
            // Zone cache key: the page name, prefixed by the module through PageUtil.makeURI
            // unless the module is "_##", then stripped of one leading slash. For example, module
            // "_##" and name "/sidebar" give "sidebar".
            String key = pageCtx.getName();
            if (!"_##".equals(pageCtx.getModule())) {
                key = PageUtil.makeURI(pageCtx.getModule(), key);
            }
            if (key.startsWith("/")) {
                key = key.substring(1);
            }
            // In zone mode no body tag or track call is written. The zone filled by cssWriter and
            // scriptWriter is stored under the key so it can be read back from the zone cache.
            ZoneManager.INSTANCE.cache().setItem(key, zone);
        } else {
            if (!ConfigureLoader.INSTANCE.performance()) {
                writer.write("#foreach($js in $themes.zoneScripts)\n<script type=\"text/javascript\""
                    + " #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n#end\n</script>\n#end\n");
            }
            //
            // write body tag
            //
            if (org.apache.shiro.util.StringUtils.hasLength(pageCtx.getBtagWriter().toString())) {
                // The body writer's attribute text, if any, goes into the body start tag. The
                // writer is closed right after, so it must be filled before pageRender reaches
                // this point.
                writer.write(String.format("</head>\n<body %s>\n", pageCtx.getBtagWriter().toString()));
            } else {
                writer.write("</head>\n<body>\n");
            }
            pageCtx.getBtagWriter().close();
            //
            // request the track
            //
            if (ConfigureLoader.INSTANCE.ini().trackSupported()) {
                // The track macro is written right after the body start tag, so it comes before
                // the flushed body content.
                writer.write(String.format(TRACKVIEW, ConfigureLoader.INSTANCE.ini().getTrackEngine(), ConfigureLoader.INSTANCE.ini().getTrackCode()));
            }
        }
        //
        // write the xhtml body
        //
        writer.write(pageCtx.getBdyWriter().toString());
        // The body was evaluated into this writer by pageUpdate. It is copied here, after the head
        // and the body start tag, and then closed.
        pageCtx.getBdyWriter().close();
        //
        // only page tag render
        //
        if (!zoneMode()) {
            // In performance mode the theme and zone scripts move from the head to the end of the
            // body. The final scriptWriter call then writes both the '#'-prefixed scripts and,
            // because performance is on, all other registered scripts.
            if (ConfigureLoader.INSTANCE.performance()) {
                //
                // support the server side standard libary
                //
                if (jsSupported) {
                    //
                    // local scripts for supporting the zone scripts
                    //
                    writer.write("#foreach($js in $themes.scripts)\n<script type=\"text/javascript\""
                        + " #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n#end\n</script>\n#end\n");
                }
                writer.write("#foreach($js in $themes.zoneScripts)\n<script type=\"text/javascript\""
                    + " #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n#end\n</script>\n#end\n");
            }
            //
            // support the javascript register
            //
            scriptWriter(zone, param, true, context, writer);
        }
    }

    //
    // write the registered css of the page, in zone mode only register them in the zone.
    //
    final protected void cssWriter(ZoneDTO zone, String theme, List<String> param, ParserContext context, Writer writer) throws IOException
    {
        // Reads the "theme" parser variables, which map a key to a command. For each key it writes
        // a stylesheet link in page mode, or records the key in the zone in zone mode. The CSS
        // manager is looked up first and the Less cache second, with a plain render as the
        // fallback. An empty or missing map writes nothing.
        Map supportVariables = getParserVariables(context, "theme");
        if (!CollectionUtils.isEmpty(supportVariables)) {
            List<String> imports = new LinkedList<>();
            for (String key : (Set<String>) supportVariables.keySet()) {
                imports.add(key);
            }
            // Keys are sorted so the output order is stable. Any prefix before the first '#' is
            // stripped only after sorting, so it sets the order: "b#grid" and "a#base" come out as
            // base, then grid.
            Collections.sort(imports);
            for (String key : imports) {
                String command = (String) supportVariables.get(key);
                // Only the part after the first '#' is used as the lookup name, so "a#base" is
                // looked up as "base".
                if (key.indexOf("#") >= 0) {
                    key = key.substring(key.indexOf("#") + 1);
                }
                // A "theme" command or an environment command tries, in order, a CSS item, a Less
                // rule and then a plain render, and passes the command as the last argument of the
                // writer call.
                if ("theme".equals(command) || HeaderTag.environmentTag(command)) {
                    CSSItemDTO css = CSSManager.INSTANCE.getByName(key, theme);
                    if (css != null) {
                        if (zoneMode()) {
                            if (!zone.getThemes().contains(key)) {
                                zone.getThemes().add(key);
                            }
                        } else {
                            // Page mode dedupes by the resolved web file rather than by key, so
                            // two keys that resolve to the same file write one link.
                            if (!cssList.contains(css.getWebfile())) {
                                cssList.add(css.getWebfile());
                                ThemeTag.cssWriter(writer, pageCtx.getSite().getBase("/"), css.getWebfile(), css.getMedia(), command);
                            }
                        }
                    } else {
                        // A Less rule found here is linked through its compiled CSS file with no
                        // media value. In zone mode only the key is recorded, in the zone's Less
                        // list.
                        LessItemDTO rule = LessManager.INSTANCE.cache().getByName(key, theme);
                        if (rule != null) {
                            if (zoneMode()) {
                                if (!zone.getLesses().contains(key)) {
                                    zone.getLesses().add(key);
                                }
                            } else {
                                if (!cssList.contains(rule.getCssfile())) {
                                    cssList.add(rule.getCssfile());
                                    ThemeTag.cssWriter(writer, pageCtx.getSite().getBase("/"), rule.getCssfile(), null, command);
                                }
                            }
                        } else {
                            // When neither manager knows the name, page mode renders the raw key
                            // through XThemeTag and dedupes on the key itself. Zone mode records
                            // the key as a theme.
                            if (zoneMode()) {
                                if (!zone.getThemes().contains(key)) {
                                    zone.getThemes().add(key);
                                }
                            } else {
                                if (!cssList.contains(key)) {
                                    cssList.add(key);
                                    XThemeTag.cssrender(writer, pageCtx.getSite().getBase("/"), key, null, command);
                                }
                            }
                        }
                    }
                    continue;
                }
                // A "less" command writes only a Less rule that has a non-empty CSS file. An
                // unknown name or a rule without a file is skipped without any output.
                if ("less".equals(command)) {
                    LessItemDTO rule = LessManager.INSTANCE.cache().getByName(key, theme);
                    if (rule != null && StringUtils.hasLength(rule.getCssfile())) {
                        if (zoneMode()) {
                            if (!zone.getLesses().contains(key)) {
                                zone.getLesses().add(key);
                            }
                        } else {
                            if (!cssList.contains(rule.getCssfile())) {
                                cssList.add(rule.getCssfile());
                                ThemeTag.cssWriter(writer, pageCtx.getSite().getBase("/"), rule.getCssfile(), null, null);
                            }
                        }
                    }
                    continue;
                }
                // Any other command: zone mode records the key as a theme without a lookup, while
                // page mode tries the CSS manager and otherwise renders the raw key.
                if (zoneMode()) {
                    if (!zone.getThemes().contains(key)) {
                        zone.getThemes().add(key);
                    }
                } else {
                    CSSItemDTO css = CSSManager.INSTANCE.getByName(key, theme);
                    if (css != null) {
                        if (!cssList.contains(css.getWebfile())) {
                            cssList.add(css.getWebfile());
                            ThemeTag.cssWriter(writer, pageCtx.getSite().getBase("/"), css.getWebfile(), css.getMedia(), null);
                        }
                    } else if (!cssList.contains(key)) {
                        cssList.add(key);
                        // In this branch the command is passed in the fourth argument position of
                        // cssrender with null last, whereas the theme branch above passes null
                        // fourth and the command last.
                        XThemeTag.cssrender(writer, pageCtx.getSite().getBase("/"), key, command, null);
                    }
                }
            }
        }
    }

    /**
     * Writes the registered "script" parser variables in sorted key order, then the exported UI
     * script of the current item. bodyOuttag picks the pass: false for the head pass, true for the
     * pass at the end of the body. Zone mode records ScriptDTO entries in the zone instead of
     * writing tags, except for "::" keys, which are always written.
     */
    final protected void scriptWriter(ZoneDTO zone, List<String> param, boolean bodyOuttag, ParserContext context, Writer writer) throws IOException
    {
        // registered scripts
        Map supportVariables = getParserVariables(context, "script");
        if (!CollectionUtils.isEmpty(supportVariables)) {
            List<String> imports = new LinkedList<>();
            for (String key : (Set<String>) supportVariables.keySet()) {
                imports.add(key);
            }
            Collections.sort(imports);
            for (String key : imports) {
                String command = (String) supportVariables.get(key);
                boolean scriptReg = true;
                // Body pass: a '#'-prefixed command has its '#' removed and is always written,
                // while other commands are written only in performance mode. Head pass:
                // '#'-prefixed commands are skipped. So "#x" is written at the body end with
                // command "x", and "x" goes in the head unless performance mode moves it.
                if (bodyOuttag) {
                    if (StringUtils.hasLength(command) && command.startsWith("#")) {
                        command = command.substring(1);
                    } else {
                        scriptReg = ConfigureLoader.INSTANCE.performance();
                    }
                } else {
                    if (StringUtils.hasLength(command)) {
                        if (command.startsWith("#")) {
                            scriptReg = false;
                        }
                    }
                }
                if (scriptReg) {
                    // A key with "::" after its first character is written as a page script
                    // reference built from the text after "::". For example, "app::main.js"
                    // renders $ctx.page("main.js","version=$ctx.version()"), deduped on the full
                    // key.
                    int findx = key.indexOf("::");
                    if (findx > 0) {
                        if (!jsList.contains(key)) {
                            jsList.add(key);
                            JavaScriptTag.jsrender(writer,
                                "$ctx.page(\"" + key.substring(findx + 2) + "\",\"" + "version" + "=" + "$ctx.version()\")", true, command);
                        }
                        continue;
                    }
                    // The sort prefix before the first '#' is removed here, after the "::" check,
                    // so "::" keys keep their prefix.
                    if (key.indexOf("#") >= 0) {
                        key = key.substring(key.indexOf("#") + 1);
                    }
                    if (StringUtils.hasLength(command)) {
                        //
                        // check the script
                        //
                        if (key.startsWith("/")) {
                            // Keys starting with '/' are resolved through JavaScriptTag.jsPath,
                            // and that resolved path is the dedupe key in both modes.
                            String path = JavaScriptTag.jsPath(key);
                            if (zoneMode()) {
                                ScriptDTO dto = new ScriptDTO(path, command);
                                if (!zone.getScripts().contains(dto)) {
                                    zone.getScripts().add(dto);
                                }
                            } else {
                                if (!jsList.contains(path)) {
                                    jsList.add(path);
                                    // A second '#' left in the key after prefix stripping turns
                                    // the entry into an inline script whose text is the command.
                                    // For example, "01#init#a" with command "run();" writes a
                                    // script element containing run();.
                                    if (key.contains("#")) {
                                        writer.write(String.format("<script type=\"text/javascript\">\n%s\n</script>\n", command));
                                    } else {
                                        // An environment command is passed as the last jsrender
                                        // argument with an empty third, and any other command is
                                        // passed third with an empty last.
                                        if (HeaderTag.environmentTag(command)) {
                                            JavaXScriptTag.jsrender(writer, key, "", command);
                                        } else {
                                            JavaXScriptTag.jsrender(writer, key, command, "");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Keys for which PageUtil.domainIncluded is true are used as they are,
                            // without path resolution, and deduped on the key itself.
                            if (PageUtil.domainIncluded(key)) {
                                if (zoneMode()) {
                                    ScriptDTO dto = new ScriptDTO(key, command);
                                    if (!zone.getScripts().contains(dto)) {
                                        zone.getScripts().add(dto);
                                    }
                                } else {
                                    if (!jsList.contains(key)) {
                                        jsList.add(key);
                                        if (key.contains("#")) {
                                            writer.write(String.format("<script type=\"text/javascript\">\n%s\n</script>\n", command));
                                        } else {
                                            if (HeaderTag.environmentTag(command)) {
                                                JavaXScriptTag.jsrender(writer, key, "", command);
                                            } else {
                                                JavaXScriptTag.jsrender(writer, key, command, "");
                                            }
                                        }
                                    }
                                }
                            } else {
                                String path = JavaScriptTag.jsPath(key);
                                if (zoneMode()) {
                                    ScriptDTO dto = new ScriptDTO(path, command);
                                    if (!zone.getScripts().contains(dto)) {
                                        zone.getScripts().add(dto);
                                    }
                                } else {
                                    if (!jsList.contains(path)) {
                                        jsList.add(path);
                                        if (key.contains("#")) {
                                            writer.write(String.format("<script type=\"text/javascript\">\n%s\n</script>\n", command));
                                        } else {
                                            if (HeaderTag.environmentTag(command)) {
                                                JavaXScriptTag.jsrender(writer, key, "", command);
                                            } else {
                                                JavaXScriptTag.jsrender(writer, key, command, "");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a command a plain script tag is rendered. The same three path
                        // cases apply, but zone entries are built from the path alone.
                        if (key.startsWith("/")) {
                            String path = JavaScriptTag.jsPath(key);
                            if (zoneMode()) {
                                ScriptDTO dto = new ScriptDTO(path);
                                if (!zone.getScripts().contains(dto)) {
                                    zone.getScripts().add(dto);
                                }
                            } else {
                                if (!jsList.contains(path)) {
                                    jsList.add(path);
                                    // The dedupe entry is the resolved path, while jsrender
                                    // receives the key.
                                    JavaScriptTag.jsrender(writer, key);
                                }
                            }
                        } else {
                            if (PageUtil.domainIncluded(key)) {
                                if (zoneMode()) {
                                    ScriptDTO dto = new ScriptDTO(key);
                                    if (!zone.getScripts().contains(dto)) {
                                        zone.getScripts().add(dto);
                                    }
                                } else {
                                    if (!jsList.contains(key)) {
                                        jsList.add(key);
                                        JavaScriptTag.jsrender(writer, key);
                                    }
                                }
                            } else {
                                String path = JavaScriptTag.jsPath(key);
                                if (zoneMode()) {

                                    ScriptDTO dto = new ScriptDTO(path);
                                    if (!zone.getScripts().contains(dto)) {
                                        zone.getScripts().add(dto);
                                    }
                                } else {
                                    if (!jsList.contains(path)) {
                                        jsList.add(path);
                                        JavaScriptTag.jsrender(writer, key);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        //
        // join the script export
        //
        if (StringUtils.hasLength(context.getItemID())) {
            // Runs at the end of each scriptWriter call whenever the context has an item ID. The
            // site's UI script handler receives the collected script buffer, resources and
            // services, and is expected to return exactly two strings; any other result, or null,
            // writes nothing.
            String[] result = ConfigureLoader.INSTANCE.ini().getSiteHandler().getUIScriptHandler().writer(context.getSite().getUuid(), context.getItemID(),
                context.scriptContext().getBuffer().toString(), context.scriptContext().getResources(), context.scriptContext().getServices());
            if (result != null && result.length == 2) {
                if (StringUtils.hasLength(result[1])) {
                    // The second string is written inline inside a #tiles directive, prefixed by
                    // the configured secure token in square brackets. The first string is rendered
                    // as a script source.
                    writer.write(String.format("<script type=\"text/javascript\">\n%s\n</script>\n",
                        String.format("#tiles(\"%s\")\n", "[" + ConfigureLoader.INSTANCE.getSecureToken() + "]" + result[1])));
                }
                if (StringUtils.hasLength(result[0])) {
                    JavaScriptTag.jsrender(writer, result[0]);
                }
            }
        }
    }

    //
    // build the page context from the html params and evaluate the body
    //
    protected final boolean pageUpdate(List<String> param, String body, ParserContext context, Writer writer) throws IOException
    {
        // Builds the PageContext for this page from the first param object that has any html key,
        // registers it under the tag name and evaluates the body into the page context's body
        // writer. It returns whether default scripts are supported: true outside template mode,
        // unless overridden by scriptDefault.
        boolean jsSupported = !templateMode();
        Map<String, Object> supportVariables = getParserVariables(context);
        // find the json object
        JSONObject json = new JSONObject();
        // Only the first matching object is used; later param objects with page options are
        // ignored. With no match, json stays an empty object, every hasKey check fails and the
        // defaults apply.
        if (param != null && param.size() > 0) {
            for (int i = 0; i < param.size(); i++) {
                JSONObject json2 = JSONObject.fromObject(param.get(i));
                if (htmlParam(json2.keySet())) {
                    json = json2;
                    break;
                }
            }
        }

        // model
        PageContext ctx = new PageContext();

        // The model is set on the existing page context, not on the new ctx. Only when no model is
        // given is the default action set, and an "action" option still replaces it below.
        if (hasKey(json, "model")) {
            pageCtx.setModel(json.getString("model"));
        } else {
            pageCtx.setModel("com.inet.xportal.web.model.BaseRequestModel");
            ctx.setAction("com.inet.xportal.web.action.AbstractBaseAction");
        }
        // action
        if (hasKey(json, "action")) {
            String action = json.getString("action");
            if (StringUtils.hasLength(action)) {
                ctx.setAction(action);
            }
        }
        // result
        if (mobileMode()) {
            logger.debug("Mobile mode is supported {}", "json-mobile");
            // In mobile mode the "result" option is ignored: a tag named "fzone" gets
            // "json-flutter" and any other name gets "json-mobile".
            if ("fzone".equals(getName())) {
                ctx.setResult("json-flutter");
            } else {
                ctx.setResult("json-mobile");
            }
        } else if (hasKey(json, "result")) {
            // A requested result is accepted only if the result action cache contains it; an
            // unknown name falls back to "tiles" like the no-option case.
            if (ResultActionManager.INSTANCE.cache().contains(json.getString("result"))) {
                ctx.setResult(json.getString("result"));
            } else {
                ctx.setResult("tiles");
            }
        } else {
            ctx.setResult("tiles");
        }

        //
        // the uri is the page name by default
        //
        String module = "_##".equals(pageCtx.getModule()) ? "" : pageCtx.getModule() + "/";
        // The page name is the module plus '/' (omitted when the module is "_##") and the context
        // name without its leading slash. For example, module "shop" and name "/cart" give
        // "shop/cart".
        String name = context.getName();
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        ctx.setName(module + name);
        // The uri gets the same module prefix and leading-slash rule. An empty uri, or "/" which
        // becomes empty, falls back to the page name.
        if (hasKey(json, "uri")) {
            String uri = json.getString("uri");
            if (StringUtils.hasLength(uri)) {
                if (uri.startsWith("/")) {
                    uri = uri.substring(1);
                }
            }
            if (StringUtils.hasLength(uri)) {
                ctx.setUri(module + uri);
            } else {
                ctx.setUri(module + name);
            }
        } else {
            ctx.setUri(module + name);
        }

        //
        // the page pattern without leading and trailing slash
        //
        if (hasKey(json, "pattern")) {
            // One leading and one trailing slash are removed, so "/a/b/" becomes "a/b". The
            // pattern is set even when it is empty.
            String pattern = json.getString("pattern");
            if (StringUtils.hasLength(pattern)) {
                if (pattern.startsWith("/")) {
                    pattern = pattern.substring(1);
                }
                if (pattern.endsWith("/")) {
                    pattern = pattern.substring(0, pattern.length() - 1);
                }
            }
            ctx.setPattern(pattern);
        }
        //
        // register the redirect links
        //
        if (hasKey(json, "links")) {
            String links = json.getString("links");
            if (StringUtils.hasLength(links)) {
                // Links are split on commas without trimming, so "a, b" registers "a" and " b" as
                // redirect pages.
                String[] redirects = links.split(",");
                for (String redirect : redirects) {
                    pageCtx.getRedirectPage().put(redirect, true);
                }
            }
        }
        //
        // the extended page settings
        //
        ctx.setPostMethod(false);
        // The POST flag defaults to false just above, so only an explicit "method" option of
        // "post" (any case) enables it.
        if (json != null) {
            // header
            if (hasKey(json, "header")) {
                ctx.setHeader(XParamUtils.getBoolean(json.getString("header")));
            }
            // serial
            if (hasKey(json, "serial")) {
                ctx.setSerial(json.getString("serial"));
            }
            // brief
            if (hasKey(json, "brief")) {
                context.setDescription(json.getString("brief"));
            }
            // menu
            if (hasKey(json, "menu")) {
                context.setMenu(json.getString("menu"));
            }
            // param
            if (hasKey(json, "param")) {
                ctx.setParam(json.getString("param"));
            }
            // type
            if (hasKey(json, "type")) {
                ctx.setServiceType(json.getString("type"));
            }
            // forward service
            if (hasKey(json, "forward")) {
                ctx.setForwardService(json.getString("forward"));
            }
            if (hasKey(json, "xssLevel")) {
                ctx.setXssLevel(XParamUtils.getInteger(json.get("xssLevel")));
            }
            // scriptDefault
            if (hasKey(json, "scriptDefault")) {
                // scriptDefault replaces the template-mode default. The resulting value is stored
                // on the context and also returned, and it decides whether pageRender writes the
                // head theme blocks and default scripts.
                jsSupported = XParamUtils.getBoolean(json.get("scriptDefault"));
            }
            ctx.setScriptDefault(jsSupported);
            // secure
            if (hasKey(json, "secure")) {
                ctx.setSecure(json.getString("secure"));
            }
            // error
            if (!zoneMode()) {
                // The error option is applied only in page mode and is ignored for zones.
                if (hasKey(json, "error")) {
                    ctx.setError(json.getString("error"));
                }
            }
            //
            // enable the transaction
            //
            if (hasKey(json, "transaction")) {
                ctx.setTransaction(XParamUtils.getBoolean(json.get("transaction")));
            }
            //
            // enable the oauth
            //
            if (hasKey(json, "oauth")) {
                ctx.setOauth(XParamUtils.getBoolean(json.get("oauth")));
            }
            //
            // command to support the java script
            //
            if (hasKey(json, "function")) {
                context.setFunction(json.getString("function"));
            }
            //
            // enabled the post method
            //
            if (hasKey(json, "method")) {
                // Any value other than "post", ignoring case, leaves POST disabled.
                ctx.setPostMethod("post".equalsIgnoreCase(json.getString("method")));
            }
            //
            // enabled the pereference inherit
            //
            if (hasKey(json, "inherit")) {
                ctx.setInherit(XParamUtils.getBoolean(json.get("inherit")));
            }
            // authType
            if (hasKey(json, "authType")) {
                ctx.setAuthType(json.getString("authType"));
            }
        }
        //
        // replace the undefined template to defined context/result etc..
        //
        supportVariables.put(getName(), ctx);
        // rewrite
        setParserVariables(context, supportVariables);
        // write the body
        if (StringUtils.hasLength(body)) {
            // The context was registered under the tag name just before this, so the body is
            // evaluated with this page's settings in place. Its output goes to the page context's
            // body writer, which pageRender copies into the page later.
            evaluate(context, body, pageCtx.getBdyWriter());
        }

        // A false return makes pageRender skip the Open Graph, theme style, prefetch and default
        // script blocks.
        return jsSupported;
    }

    //
    // used the html tag for extracting the value with the mapper.
    //
    public static String getHtmlAttribute(JSONObject json, String key)
    {
        // Returns the option value as a string, or an empty string when the key is missing, so
        // callers never get null for an absent key.
        if (hasKey(json, key)) {
            return json.getString(key);
        }
        return "";
    }

    final static public boolean hasKey(JSONObject json, String key)
    {
        // Every key check in this class goes through this method, so the rule for what counts as
        // present is the one in JSONUtils.hasKey.
        return JSONUtils.hasKey(json, key);
    }

}
