/*
 * Block tag whose body CloudTag always renders and then replaces with its Base64 encoding, so the
 * page receives the encoded text of the rendered block.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * 
 * Base 64 tag
 *
 */
@XPortalCloudTag(name = "base64", type = TagType.BLOCK)
public class Base64Tag extends CloudTag
{

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
     */
    @Override
    protected final boolean render(List<Object> parameters, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // always render the block
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.tag.CloudTag#afterBlockRender(java.lang.String)
     */
    @Override
    protected final String afterBlockRender(String dataRaw)
    {
        // An empty or null body yields an empty string. Otherwise the text becomes bytes in the
        // platform default charset, so non-ASCII output depends on that setting; the body "hi"
        // becomes "aGk=".
        return StringUtils.hasLength(dataRaw) ? Base64.encodeToString( dataRaw.getBytes() ) : "";
    }

}
