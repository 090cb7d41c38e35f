package com.inet.xportal.itask.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "actorMatched", type = TagType.BLOCK)
public class ActorMatchedTag extends CloudTag {

    /**
     * Process block view logic
     *
     * @param args cloud tag parameters
     * @param writer Writer that render output to client
     * @return true if one of the parameters is a current process actor.
     * @throws ResourceNotFoundException
     * @throws ParseErrorException
     * @throws MethodInvocationException
     * @throws IOException
     */
    @Override
    protected boolean render(final List<Object> args, final Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {

        if (args != null && args.size() > 0) {
            /**
             * 检查用户访问页面的角色设定与自身角色授权匹配
             */
            final List<String> actors = (List<String>) getObject("taskprocessactor");
            if (actors == null || CollectionUtils.isEmpty(actors)) {
                return false;
            }

            for (int i = 0; i < args.size(); i++) {
                if (actors.contains(String.valueOf(args.get(i)))) {
                    return true;
                }
            }
        }

        return false;
    }
}
