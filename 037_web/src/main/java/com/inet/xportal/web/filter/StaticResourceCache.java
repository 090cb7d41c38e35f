package com.inet.xportal.web.filter;

import com.inet.xportal.web.data.UUIDMessage;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BroadcastInvoke;

import javax.enterprise.inject.Vetoed;
import javax.servlet.http.HttpServletResponse;

/**
 * Cache headers of static resources, and the cluster receiver that rebuilds the struts filter of
 * this node when another node changed the actions. Not a bean itself: the cloud part's
 * ResourceCacheEnhancement extends it and is the one the container hands out.
 */
@Vetoed
public class StaticResourceCache implements BroadcastInvoke {

    /** Seconds browsers may keep an image; 0 sets no header. */
    private long imageMaxAge = 0;

    private PortletFilter filter;

    public void setFilter(PortletFilter filter) {
        this.filter = filter;
    }

    public long getImageMaxAge() {
        return imageMaxAge;
    }

    /**
     * Adds "Cache-Control: public,max-age=..." to image responses when an image max age is set.
     */
    public void cacheEnhancement(String servletPath, HttpServletResponse response) {
        if (getImageMaxAge() > 0 && ConfigureLoader.INSTANCE.isMatchedImages(servletPath)) {
            response.addHeader("Cache-Control", String.format("public,max-age=%d", getImageMaxAge()));
        }
    }

    /**
     * An action change on another node (UUIDMessage with an empty uuid) rebuilds this node's
     * dispatcher without broadcasting again.
     */
    @Override
    public void broadcast(Object message) {
        if (filter != null && message instanceof UUIDMessage && "".equals(((UUIDMessage) message).getUuid())) {
            filter.inject(true);
        }
    }

    /** Seconds browsers may keep scripts, style sheets and fonts; set from the cloud settings. */
    private long jsMaxAge = 0;
    private long cssMaxAge = 0;
    private long fontMaxAge = 0;

    public void setImageMaxAge(long imageMaxAge) {
        this.imageMaxAge = imageMaxAge;
    }

    public long getJsMaxAge() {
        return jsMaxAge;
    }

    public void setJsMaxAge(long jsMaxAge) {
        this.jsMaxAge = jsMaxAge;
    }

    public long getCssMaxAge() {
        return cssMaxAge;
    }

    public void setCssMaxAge(long cssMaxAge) {
        this.cssMaxAge = cssMaxAge;
    }

    public long getFontMaxAge() {
        return fontMaxAge;
    }

    public void setFontMaxAge(long fontMaxAge) {
        this.fontMaxAge = fontMaxAge;
    }
}
