/*
 * Velocity servlet for *.ipt requests, configured from the tools and properties files named in its
 * init parameters. After the superclass has built its view, init loads the cloud tag classes
 * registered on CloudParserEngine plus two fixed tiles tags into the view's own engine. It then
 * hands that engine to StrutsContext.
 */
package com.inet.xportal.web.velocity;

import com.inet.xportal.web.struts.StrutsContext;

import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.tools.view.VelocityViewServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指定velocityTag和配置文件
 *
 */
@WebServlet(name = "velocity", loadOnStartup = 1,
        initParams = {
                @WebInitParam(name = "org.apache.velocity.tools", value = "/META-INF/tools.xml"),
                @WebInitParam(name = "org.apache.velocity.properties", value = "/META-INF/velocity.properties")
        },
        urlPatterns = "*.ipt")
public class CloudVelocityView extends VelocityViewServlet {

    private static final Logger LOG = LoggerFactory.getLogger(CloudVelocityView.class);

    private static final long serialVersionUID = -6031937582461999761L;

    /*
     * (non-Javadoc)
     *
     * @see org.apache.velocity.tools.view.VelocityViewServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        LOG.debug("Loading CloudVelocityView configure.");
        if (getVelocityView() != null) {
            LOG.debug("tag load!");
            try {
                VelocityEngine velocityEngine = getVelocityView().getVelocityEngine();
                if (velocityEngine != null) {
                    // Only the map's values, the tag class names, are loaded. The keys are
                    // directive names registered on CloudParserEngine's separate RuntimeInstance.
                    // Tags added there after this servlet starts never reach this engine.
                    Map<String, String> cloudTags = CloudParserEngine.INSTANCE.cache().getCloudTags();
                    if (cloudTags != null) {
                        for (String tagName : cloudTags.values()) {
                            LOG.debug("tag {} loading", tagName);
                            velocityEngine.loadDirective(tagName);
                        }
                    }
                    velocityEngine.loadDirective("com.inet.xportal.web.tag.TilesTag");
                    velocityEngine.loadDirective("com.inet.xportal.web.tag.XTilesTag");
                    // The engine is published only after every directive above loaded. Any failure
                    // skips this step and leaves StrutsContext without an engine.
                    StrutsContext.INSTANCE.context().setVelocityEngine(velocityEngine);
                } else {
                    LOG.debug("VelocityViewServlet load fail.");
                }

            } catch (Throwable t) {
                // Catching Throwable lets servlet startup finish even when a tag class cannot be
                // loaded.
                LOG.warn("VelocityViewServlet. {}", t);
            }
        }
    }
}
