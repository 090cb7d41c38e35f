/*
 * Block tag "anydevice" that tests the action's browser against the device names passed as
 * parameters and reports true on the first match; with no action or no browser it reports true.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.data.Browser;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "anydevice", type = TagType.BLOCK)
public class DevicesTag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render(List<Object> params, Writer writer)
            throws ResourceNotFoundException, ParseErrorException,
            MethodInvocationException, IOException {
        if (this.action != null && this.action.getBrowser() != null) {
            Browser browser = this.action.getBrowser();
            boolean ok = false;
            // Example: params ["tablet","computer"] on a desktop browser fail the tablet test,
            // then pass the computer test, so true; empty params give false whenever a browser is
            // known.
            if (params.contains("phone")) {
                ok = browser.isMobile();
            }
            if (!ok && params.contains("tablet")) {
                ok = browser.isTablet();
            }
            if (!ok && params.contains("computer")) {
                ok = !browser.isMobile() && !browser.isTablet();
            }
            return ok;
        }
        return true;
    }

}
