/*
 * Handles the `xtheme` directive and renders stylesheet links. The `xtheme` directive only
 * collects a stylesheet path and its media into the "theme" parser-variable group, skipping paths
 * already present. Output happens later in `cssrender`, which writes a `<link>` element,
 * optionally wrapped in a device directive. `cssPath` turns the stored path into a versioned URL,
 * either absolute or under the theme's CSS base path.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.template.ParserContext;
import com.inet.xportal.web.util.PageUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * // 主题 CSS
 * #xtheme("css/about/ie6.css","screen")#end
 * // 手机端
 * #device("default")
 * #xtheme("css/about/ie6.css","screen")#end
 * #end
 */

@XPortalPresentationTag
public class XThemeTag extends BaseTag {

    /**
     * Chosen by cssrender: the media form is used when a non-empty media value is given, the plain
     * form otherwise.
     */
    private final static String CSS_MEDIA_LINK = "<link rel=\"stylesheet\" href=\"%s\" media=\"%s\" type=\"text/css\"></link>\n";
    private final static String CSS_LINK = "<link rel=\"stylesheet\" href=\"%s\" type=\"text/css\"></link>\n";
    @Override
    public String getName() {
        return "xtheme";
    }

    @Override
    protected void render(List<String> params, String literal, ParserContext context, Writer writer) throws ResourceNotFoundException,
            ParseErrorException, MethodInvocationException, IOException {
        if (CollectionUtils.isEmpty(params)) return;
        String path = (String) parameter(0);
        Map<String, Object> vars = getParserVariables(context, "theme");
        // A path already present is ignored, so the media from its first declaration wins.
        if (!valueExisted(vars.keySet(), path, 4)) {
            String media = "";
            // Media defaults to an empty string, which later makes cssrender use the link form
            // without a media attribute.
            if (params.size() > 1) {
               media = (String) parameter(1);
            }
            // The key prefix is derived from how many entries already exist, followed by "#" and
            // the path.
            vars.put(getOrderPrefix(vars.size(), 3) + "#" + path, media);
            setParserVariables(context, "theme", vars);
        }
    }

    public static void cssrender(Writer writer, String theme, String path, String media, String device) throws IOException {
        logger.debug("cssrender: {}", device);
        // When device is a device tag, the link is wrapped as `#device()` … `#end`. Otherwise
        // deviceTagBuilder may write its own wrapper, and its return value decides whether the
        // closing `#end` is written.
        boolean deviceDependent = HeaderTag.deviceTag(device);
        if (deviceDependent) {
            writer.write(String.format("#%s()\n", device));
        } else {// 实时解决
            deviceDependent = HeaderTag.deviceTagBuilder(writer, device);
        }
        if (org.apache.shiro.util.StringUtils.hasLength(media)) {
            writer.write(String.format(CSS_MEDIA_LINK, cssPath(theme, path), media));
        } else {
            writer.write(String.format(CSS_LINK, cssPath(theme, path)));
        }
        if (deviceDependent) {
            writer.write("#end\n");
        }
    }

    public static String cssPath(String theme, String path) {
        // Paths that include a domain are only versioned. Other paths lose one leading "/" and are
        // joined to the theme's CSS base path, so "/css/a.css" is versioned as "css/a.css" under
        // that base.
        if (PageUtil.domainIncluded(path)) {
            return PageUtil.builderURLVersion(path);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return PageUtil.uriBuilder(ThemeTag.cssBasePath(theme), PageUtil.builderURLVersion(path));
    }
}
