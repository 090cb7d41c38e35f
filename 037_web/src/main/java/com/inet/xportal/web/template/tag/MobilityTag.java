/*
 * Renders a zone in mobile mode and then, when the first tag argument is a JSON object with a
 * "title", registers a mobile home application for the rendered page. render hands the zone to the
 * inherited zone rendering first and only then calls makeHome, and it does both only when pageCtx
 * is set. makeHome finds the page through the parser variables stored under this tag's name and
 * takes the module from pageCtx. It then stores an ApplicationDTO in the mobile URI cache, keyed
 * by the page URI.
 */
package com.inet.xportal.web.template.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalPresentationTag;
import com.inet.xportal.web.cache.MobileUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.template.PageContext;
import com.inet.xportal.web.template.ParserContext;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

@XPortalPresentationTag
public class MobilityTag extends ZoneTag {

    @Override
    public String getName() {
        return TagNames.MOBILE;
    }

    @Override
    protected boolean mobileMode() {
        return true;
    }

    @Override
    protected void render(List<String> args, String zoneSource, ParserContext context, Writer writer)
            throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        if (pageCtx != null) {
            super.render(args, zoneSource, context, writer);
            // make home page from widget parameters
            makeHome(context, args);
        }
    }

    @SuppressWarnings({"rawtypes"})
    private void makeHome(ParserContext context, List<String> args) throws IOException {
        if (!CollectionUtils.isEmpty(args)) {
            // The first argument must be JSON object text, since JSONObject.fromObject fails on
            // other input; without "title" nothing is registered and "icon" is optional.
            JSONObject params = JSONObject.fromObject(args.get(0));
            if (params.has("title")) {
                Map pages = getParserVariables(context);
                // The page is looked up under the tag's own name, "mobile"; if no entry exists, no
                // application is built.
                if (pages.containsKey(getName())) {
                    PageContext page = (PageContext) pages.get(getName());
                    ApplicationDTO app = new ApplicationDTO();
                    app.setName(params.getString("title"));
                    if (params.has("icon")) {
                        app.setIcon(params.getString("icon"));
                    }
                    // Homepage and prefix both take the page URI, and module and pattern both take
                    // the page context's module; for example title "Sales" and page URI "/m/sales"
                    // give an application named Sales stored under the key "/m/sales".
                    app.setHomepage(page.getUri());
                    app.setPrefixUri(page.getUri());
                    app.setModule(pageCtx.getModule());
                    app.setPattern(pageCtx.getModule());
                    app.setFirmContext(WebContext.INSTANCE.cache().getWebContext());
                    // set homepage
                    MobileUriManager.INSTANCE.urls().setItem(app.getHomepage(), app);
                }
            }
        }
    }
}
