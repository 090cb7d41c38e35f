/*
 * Builds, stores and reloads widget templates for OLAP master queries and analytics dashboards on
 * top of the default widget deploy handler. masterWidget and analyticsWidget read an HTML template
 * resource and fill its ####X#### placeholders. They then pass the result to the inherited execute
 * along with a module name and a "/widget/<id>" path. analyticsWidget first rewrites the dashboard
 * layout so that each designed component calls the widget of a child source. load and update read
 * or write the stored widget template through the business object given to the constructor,
 * choosing the branch by its type. When the handler is not published, contentStorage sends content
 * to preview instead of storage.
 */
package com.inet.xportal.thesis.biolap.widget;

import com.inet.base.util.IoUtils;
import com.inet.xportal.thesis.biolap.data.OlapSource;
import com.inet.xportal.thesis.bo.OlapAnalyticsBO;
import com.inet.xportal.thesis.bo.OlapMasterQueryBO;
import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.thesis.model.OlapMasterQuery;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.template.ParserContext;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OlapBIWidgetDeploy extends DefaultWidgetDeployHandler {
    
    /**
     * Module name used for analytics widgets in execute and load, where master widgets use their
     * datasource as module.
     */
    public static final String ANALYTICS_MODULE = "biolaptics";

    /**
     * Expected to be an OlapMasterQueryBO or an OlapAnalyticsBO. With any other object, load
     * returns an empty model and update writes nothing.
     */
    private final Object widgetBO;
    private final boolean published;
    
    /**
     * Defaults to published, so content goes through the base storage path.
     */
    public OlapBIWidgetDeploy(Object widgetBO) {
        this(widgetBO, true);
    }
    
    public OlapBIWidgetDeploy(Object widgetBO, boolean published) {
        this.widgetBO = widgetBO;
        this.published = published;
    }

    public boolean remoteCache() {
        return true;
    }

    @Override
    protected String contentStorage(ServletContext sc, ParserContext context, String area, String page, String name, String content) {
        // Published handlers defer to the base storage. Unpublished ones only push non-empty
        // content to the preview cache and always return an empty string.
        if(published) {
            return super.contentStorage(sc, context, area, page, name, content);
        } else {
            if(StringUtils.hasLength(content)) {
                WebContentManager.INSTANCE.previewContent(page, content);
            }
            
            return "";
        }
    }

    /**
     * Ignores the area and returns the current time, so every load reports a fresh modification
     * time.
     */
    public long getModified(String area) {
        return System.currentTimeMillis();
    }
    
    /**
     * Widget path from the master's UUID; for example, UUID "q7" gives "/widget/q7".
     */
    public static String widgetName(OlapMasterQuery master) {
        return "/widget/" + master.getUuid();
    }
    
    /**
     * Sources use their OLAP ID, which must equal the master's UUID for both paths to match.
     */
    public static String widgetName(OlapSource master) {
        return "/widget/" + master.getOlapID();
    }
    
    public static String widgetName(OlapAnalytics analytics) {
        return "/widget/" + analytics.getUuid();
    }
    
    public String masterWidget(OlapMasterQuery master, String key, 
            ServletContext sc) throws Exception {
        String templateContent;
        // Try-with-resources closes the stream, and the template is decoded as UTF-8.
        try (InputStream in = IoUtils.getResourceAsStream("master.html")) {
            templateContent = IOUtils.toString(in, Charset.forName("UTF-8"));
        }
        logger.debug("Resource template : {}", templateContent);
        // String.replace substitutes every occurrence of type (T), datasource (S) and name (N). It
        // throws NullPointerException if any getter returns null.
        return execute(sc, master.getUuid(), key, master.getDatasource(), widgetName(master),
                (templateContent.replace("####T####", master.getType())
                    .replace("####S####", master.getDatasource())).replace("####N####", master.getName()));
    }
    
    public String analyticsWidget(OlapAnalytics analytics, String key, 
            ServletContext sc, List<OlapSource> children) throws Exception {
        final String templateContent;
        try (InputStream in = IoUtils.getResourceAsStream("analytics.html")) {
            templateContent = IOUtils.toString(in, Charset.forName("UTF-8"));
        }
        logger.debug("Resource template : {}", templateContent);
        // Compiles the layout before substitution, so ####L#### receives the rewritten HTML.
        final String layoutContent = olapWidgetCompile(analytics.getLayout(), children);
        return execute(sc, analytics.getUuid(), key, ANALYTICS_MODULE, widgetName(analytics),
                templateContent.replace("####N####", analytics.getName())
                    .replace("####L####", layoutContent));
    }
    
    /**
     * Rewrites every div, a, span or img carrying class biolap-design. Components with no id
     * attribute are removed entirely. For the others, the content is replaced by a widget call
     * when the id matches a child, and the design attributes and class are then stripped. Example:
     * id "q1" and a child with OLAP ID "q1" and datasource "sales" give inner HTML
     * #widget("/sales/widget/q1") . An empty or unmatched id keeps the original content but still
     * loses its design attributes.
     */
    private String olapWidgetCompile(String layout, List<OlapSource> children) {
        // The layout must be non-null because length() is called on it.
        logger.debug("Page design content length {}", layout.length());
        Document jsoup = Jsoup.parseBodyFragment(layout);
        jsoup.outputSettings().charset("UTF-8");
        Element body = jsoup.body();
        Elements compList = body.select("div.biolap-design,a.biolap-design,span.biolap-design,img.biolap-design");
        if(compList != null) {
            for(Element component : compList) {
                if(component.hasAttr("id")) {
                    String id = component.attr("id");
                    if(StringUtils.hasLength(id)) {
                        String template = widgetName(id, children);
                        if(StringUtils.hasLength(template)) {
                            component.html(" #widget(\"" + template + "\") ");
                        }
                    }
                    component.removeAttr("data-master-query");
                    component.removeAttr("data-name");
                    component.removeAttr("id");
                    component.removeClass("biolap-design");
                } else {
                    component.remove();
                }
            }
        }
        // Turns HTML entities in jsoup's serialized body back into plain characters before the
        // result goes into the template.
        return StringEscapeUtils.unescapeHtml(body.html());
    }
    
    /**
     * Linear search in which the first source whose OLAP ID equals the component id wins. It
     * returns an empty string when nothing matches, which leaves the component's content
     * unchanged. Each child's OLAP ID must be non-null.
     */
    private String widgetName(String compId, List<OlapSource> children) {
        for(OlapSource source : children) {
            if(source.getOlapID().equals(compId)) {
                return "/" + source.getOlapDatasource() + widgetName(source);
            }
        }
        return "";
    }

    /**
     * The page argument is the record id. If no record is found, an empty model is returned.
     * Otherwise the version is fixed at 1 and the modification time is now.
     */
    @Override
    public TWPDataModel load(String area, String page) {
        TWPDataModel miniModel = new TWPDataModel();
        this.setPlugin("");
        if(widgetBO instanceof OlapMasterQueryBO) {
            OlapMasterQuery master = ((OlapMasterQueryBO) widgetBO).load(page);
            if(master != null) {
                miniModel.setModule(master.getDatasource());
                miniModel.setName(widgetName(master));
                miniModel.setTemplate(master.getWidget());
                miniModel.setVersion(1);
                miniModel.setModified(this.getModified(master.getDatasource()));
            }
        }
        else if(widgetBO instanceof OlapAnalyticsBO) {
            OlapAnalytics analytics = ((OlapAnalyticsBO) widgetBO).load(page);
            if(analytics != null) {
                miniModel.setModule(ANALYTICS_MODULE);
                miniModel.setName(widgetName(analytics));
                miniModel.setTemplate(analytics.getWidget());
                miniModel.setVersion(1);
                miniModel.setModified(this.getModified(ANALYTICS_MODULE));
            }
        }
        return miniModel;
    }

    /**
     * Saves the content as the widget of the record whose id is given and returns {id, content},
     * even when the id is empty or no record was found.
     */
    protected String[] update(ServletContext sc, String id, String key, String area, String page, String content) {
        if(StringUtils.hasLength(id)) {
            if(widgetBO instanceof OlapMasterQueryBO) {
                OlapMasterQuery master = ((OlapMasterQueryBO) widgetBO).load(id);
                if(master != null) {
                    master.setWidget(content);
                    ((OlapMasterQueryBO) widgetBO).update(master.getUuid(), master);
                }
            }
            else if(widgetBO instanceof OlapAnalyticsBO) {
                OlapAnalytics analytics = ((OlapAnalyticsBO) widgetBO).load(id);
                if(analytics != null) {
                    analytics.setWidget(content);
                    ((OlapAnalyticsBO) widgetBO).update(analytics.getUuid(), analytics);
                }
            }
        }
        return new String[]{id, content};
    }
}
