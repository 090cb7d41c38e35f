package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * {@code #captchaVisible} tag will render contents defined between {@code #captchaVisible} and {@code #end} tags only when captcha is enabled
 * 
 *
 */
@XPortalCloudTag(name = "captchaVisible", type = TagType.BLOCK)
public class CaptchaVisibleTag extends CloudTag
{

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
     */
    @Override
    protected boolean render(List<Object> parameters, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // The block renders only when the service configuration allows captcha for the current
        // action. The action is null if none was found in the context.
        return ConfigureLoader.INSTANCE.ini().getServiceContext().captchaVisible(action);
    }

}
