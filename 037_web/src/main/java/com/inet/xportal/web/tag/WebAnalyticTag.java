/*
 * Cloud tag "track" that writes an analytics script read from a classpath resource chosen by type,
 * with the tracker value filled into it.
 */
package com.inet.xportal.web.tag;

import com.inet.base.util.IoUtils;
import com.inet.xportal.web.annotation.XPortalCloudTag;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "track")
public class WebAnalyticTag extends CloudTag {
    /**
     * Format for the resource name: type "ga" gives "ga_analytics.txt", looked up under
     * "META-INF/".
     */
    private static final String FILE_SCRIPT = "%s_analytics.txt";

    private final Logger logger = Logger.getLogger(WebAnalyticTag.class);

    @Override
    protected boolean render(List<Object> args, Writer writer) throws ResourceNotFoundException, ParseErrorException,
        MethodInvocationException, IOException {
        if (!CollectionUtils.isEmpty(args)) {
            String SCRIPT = null;
            if (null == SCRIPT) {
                // With one argument, that argument is the tracker and the type stays "ga". With
                // two or more, the first is the type and the second the tracker, so ("abc", "X-1")
                // loads META-INF/abc_analytics.txt; further arguments are ignored.
                String tracker = String.valueOf(args.get(args.size() > 1 ? 1 : 0));
                String type = "ga";
                if (args.size() > 1) {
                    type = String.valueOf(args.get(0));
                }

                InputStream ins = null;
                String script = "META-INF/" + String.format(FILE_SCRIPT, type);
                try {
                    ins = IoUtils.getResourceAsStream(script);
                    if (null != ins) {
                        // The resource text, read in the action's default encoding, is used as a
                        // format pattern with the tracker as its only argument, so a literal
                        // percent sign in the script must be written as %%.
                        SCRIPT = String.format(IOUtils.toString(ins, action.getDefaultEncoding()), tracker);
                    } else {
                        logger.debug("Could not load script file:" + script);
                    }
                } catch (Exception ig) {
                    logger.debug("Could not load script file:" + script, ig);
                } finally {
                    if (null != ins) {
                        ins.close();
                    }
                }
            }

            if (null != SCRIPT) {
                writer.write(SCRIPT);
            }
        }
        return false;
    }
}
