/*
 * Block cloud tag "contentzone" whose return value depends on whether its zone name is listed in
 * the request's "contentzone" parameter; without an action, arguments or that parameter it returns
 * true.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * 当前访问的Page中被请求指定的Zone(可以为多个,多个zone与zone之间以,号分割)
 * ,有助于在页面结构中屏蔽部分内容进行渲染(FM中IF判断筛选)
 *
 */
@XPortalCloudTag(name="contentzone", type = TagType.BLOCK)
public class ZoneContentTag extends CloudTag {
    @Override
    protected boolean render(List<Object> args, Writer writer) throws ResourceNotFoundException, ParseErrorException,
        MethodInvocationException, IOException {
        if (null != action && !CollectionUtils.isEmpty(args)) {
            // Without the parameter every zone gets true, so all zones are rendered by default.
            if (!action.getRequestParams().containsKey("contentzone"))
                return true;

            String zone = String.valueOf(args.get(0));
            if (StringUtils.hasLength(zone)) {
                String zones = XParamUtils.getString("contentzone", action.getRequestParams());
                if (StringUtils.hasLength(zones)) {
                    // Matching is exact after splitting on ",", with no trimming: "a, b" yields
                    // "a" and " b", so zone "b" gets false.
                    return CollectionUtils.asList(zones.split(",")).contains(zone);
                }
            }
        }
        return true;
    }
}
