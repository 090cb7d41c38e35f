/*
 * Writes the captcha form into the page. The markup comes from MetaFormUtils.getCaptchaForm and is
 * passed, with the output writer, to the action's evaluation. Any tag parameters are ignored.
 */
package com.inet.xportal.control.metaform;

import com.inet.xportal.control.util.MetaFormUtils;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * This tag is responsible for the UI control of captcha element
 */
@XPortalCloudTag(name = "captchaUI")
public class CaptchaUITag extends CloudTag {

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean render( List<Object> params, final Writer writer ) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        String captchaTemplate = MetaFormUtils.getCaptchaForm();

        // Nothing is written when there is no action or the template is null or empty, so the tag
        // then produces blank output.
        if( action != null && StringUtils.hasLength(captchaTemplate) ) {
            action.evaluation(writer, captchaTemplate, "");
        }
        return false;
    }
}
