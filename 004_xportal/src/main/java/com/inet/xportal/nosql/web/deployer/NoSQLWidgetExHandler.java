/*
 * Manages custom widget records per site. A lookup returns the web path of a record, cleanup
 * deletes a site's records by classpath, and init replays every stored record's content through
 * the base class's execute for that site. Init runs inside one try block, so an error stops the
 * replay. It is logged and never thrown.
 */
package com.inet.xportal.nosql.web.deployer;

import com.inet.xportal.nosql.web.bo.WidgetCustomBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.WidgetCustom;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.impl.DefaultWidgetExHandler;

import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NoSQL implementation of {@link DefaultWidgetExHandler} to enabled
 * custom model initialize and cache.
 */
public class NoSQLWidgetExHandler extends DefaultWidgetExHandler {

    private static final Logger logger = LoggerFactory.getLogger(NoSQLWidgetExHandler.class);

    private final WidgetCustomBO widgetExBO = WebContext.INSTANCE.cache()
            .getBean(WidgetCustomBO.class);

    public String findWidgetEx(String prefix, String page, String uuid) {
        WidgetCustom widget = widgetExBO.loadByEntry(prefix, page, uuid);
        // An empty string stands for no matching record.
        return widget != null ? widget.getWebPath() : "";
    }

    public void cleanup(String prefix, List<String> classpaths) {
        widgetExBO.removeBySite(prefix, classpaths);
    }

    public void init(String prefix) {
        try {
            logger.debug("Init NoSQLWidgetExHandler");
            SearchDTO search = widgetExBO.queryBySite(prefix);
            // A null search or a zero total executes nothing.
            if (search != null && search.getTotal() > 0) {
                for (WidgetCustom widget : (List<WidgetCustom>) search.getItems()) {
                    logger.debug("The {} widget stored :{}", widget.getName(), widget.getContent());
                    // Records without content are skipped rather than executed.
                    if (StringUtils.hasLength(widget.getContent())) {
                        execute(prefix, widget.getModule(), widget.getUuid(), widget.getContent());
                    }
                }
            }
        } catch (Throwable t) {
            logger.error("Init NoSQLWidgetExHandler failed for site {}", prefix, t);
        }
    }
}
