/*
 * Velocity tag that writes the string returned by the template's ContextDTO action method, using
 * the first tag argument as the action name and any further arguments as extra parameters.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.data.ContextDTO;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * #action tag.
 * Writes the action built by ContextDTO from the first parameter and the remaining parameters.
 *
 */
@XPortalCloudTag(name = "action")
public class ActionTag extends CloudTag
{
    /*
     * (non-Javadoc)
     * @see com.inet.xportal.web.tag.CloudTag#render(java.util.List, java.io.Writer)
     */
    @Override
    protected boolean render(List<Object> parameters, Writer internalWriter) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException
    {
        // With no arguments nothing is written.
        if (parameters != null && parameters.size() > 0) {
            ContextDTO ctx = getContextDTO();
            String actionName = String.valueOf(parameters.get(0));
            if (parameters.size() > 1)
            {//Paramaters
                String[] params = new String[parameters.size() - 1];
                // Each later argument goes through String.valueOf, so a null argument becomes the
                // text "null"; #action("save", 1, true) passes "save" with ["1", "true"].
                for (int i = 1; i < parameters.size(); i++) params[i - 1] = String.valueOf(parameters.get(i));
                internalWriter.write(ctx.action(actionName, params));
            } else {
                internalWriter.write(ctx.action(actionName));
            }
        }
        // False means CloudTag renders no nested block afterwards.
        return false;
    }

}
