/*
 * Sends notification messages through Zalo in place of the provider for the zalo-provider region.
 * Both send methods read the account id and secret from ZaloMessageConfig on each call. They
 * return silently when recipients, content or credentials are missing. Each builds one
 * ZaloServiceImpl and sends one message per identity, logging a failed recipient and going on to
 * the next. The longer form also sends an icon, a link and the template subject.
 */
package com.inet.xportal.module.web.provider;

import com.inet.xportal.nosql.web.provider.ZaloMessageProvider;
import com.inet.xportal.protocol.zalo.ZaloServiceImpl;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.model.NotifyTemplate;

import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalOverride(region = "zalo-provider")
public class ZaloMessageImpl extends ZaloMessageProvider {

    /**
     * Fetched once from the web context cache when the provider is constructed.
     */
    private final ZaloMessageConfig configBO = WebContext.INSTANCE.cache().getBean(ZaloMessageConfig.class);

    /**
     * tenant, sourceIdentity and template are not used in this form.
     */
    protected void messageSend(final String tenant, final String sourceIdentity, final List<String> identities, final String content, final NotifyTemplate template) {
        // An empty recipient list or empty content ends the call before any setting is read.
        if (CollectionUtils.isEmpty(identities) || !StringUtils.hasLength(content)) {
            return;
        }
        String oaId = this.configBO.getOaId();
        String secrect = this.configBO.getSecrect();
        if (!StringUtils.hasLength(secrect) || !StringUtils.hasLength(oaId)) {
            return;
        }
        ZaloServiceImpl impl = new ZaloServiceImpl();
        for (String identity : identities) {
            try {
                impl.messageSend(oaId, secrect, identity, content);
            } catch (Throwable ex) {
                logger.warn("Zalo message sent {} fail", identity, ex);
            }
        }
    }

    protected void messageSend(final String tenant, final String sourceIdentity, final List<String> identities, final String content,
            final NotifyTemplate template, final String icon, final String url) {
        if (CollectionUtils.isEmpty(identities) || !StringUtils.hasLength(content)) {
            return;
        }
        String oaId = this.configBO.getOaId();
        String secrect = this.configBO.getSecrect();
        String image = this.configBO.getImagePath();
        // The icon is required here. The url is optional, and the configured image path is used in
        // its place; template must not be null.
        if (!StringUtils.hasLength(secrect) || !StringUtils.hasLength(oaId) || !StringUtils.hasLength(icon)) {
            return;
        }
        ZaloServiceImpl impl = new ZaloServiceImpl();
        for (String identity : identities) {
            try {
                // The link falls back to the configured image path, which is empty when unset.
                impl.messageSend(oaId, secrect, identity, icon,
                        StringUtils.hasLength(url) ? url : image,
                        template.getSubject(), content);
            } catch (Throwable ex) {
                logger.warn("Zalo message sent {} fail", identity, ex);
            }
        }
    }

}
