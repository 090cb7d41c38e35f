package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.PageForwardMarker;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trừu tượng hóa các chính sách chuyển đi trang xác định
 */
public abstract class ForwardAbstraction extends PageForwardMarker {
    /**
     * Khởi tạo đối tượng logger
     */
    protected static final Logger logger = LoggerFactory.getLogger(ForwardAbstraction.class);

    @Inject
    @ContentContext(context = "CloudPairValue")
    protected AbstractPairValueBO pairBO;
    @Inject
    protected WebRequestScope webScope;

    /**
     * Khoa bo nho tam khi chuyen trang
     *
     * @return
     */
    protected final String getKey() {
        // The firm prefix is part of the session key, so each firm keeps its own cached forward
        // target within one session.
        return webScope.getFirmPrefix() + "/forward___";
    }

    /**
     * Duy tri gia tri bo nho tam
     *
     * @param req
     * @return
     */
    protected final Object cacheForward(HttpServletRequest req) {
        return req.getSession().getAttribute(getKey());
    }

    /**
     * Cap nhat gia tri bo nho tam
     *
     * @param req
     * @param ojb
     */
    protected final void cacheForward(HttpServletRequest req, Object ojb) {
        req.getSession().setAttribute(getKey(), ojb);
    }

    /**
     * Xac dinh trang chuyen tiep cho phien lam viec hien tai va luu vao bo nho
     * tam cua phien.
     *
     * @param req request object
     * @param site
     * @return
     * @throws WebOSBOException
     */
    protected String forward(HttpServletRequest req, SiteDTO site)
        throws WebOSBOException {
        // Gia tri chuyen trang da luu trong phien
        Object cached = cacheForward(req);
        // Any non-null cached value, including an empty string, skips every lookup below. So a
        // failed lookup is stored once and not retried for the rest of the session.
        if (cached == null) {
            // Tim theo chuong trinh cua mien cuc
            PairValueModel mdl;
            // The local context looks up the application default with an empty prefix. Any other
            // firm looks it up under its own prefix.
            if (WebContext.INSTANCE.cache().localContext(webScope.getFirmPrefix())) {
                // Xac dinh thong tin chuong trinh cho Cloud Portal
                mdl = pairBO.homeDefault(WebContext.INSTANCE.cache().getApplication(), "");
            } else {
                // Xac dinh thong tin chuong trinh cho Firm Portal
                mdl = pairBO.homeDefault(WebContext.INSTANCE.cache().getApplication(), webScope.getFirmPrefix());
            }
            logger.debug("Page forward {} found : {}", webScope.getFirmPrefix(), mdl);
            // If there is no firm or local default, fall back to the entry stored under the global
            // web context.
            if (mdl == null) {
                // Khong tim thay chuong trinh cho rieng firm cu the. Tim chuong trinh cua mien cuc Global
                mdl = pairBO.homeDefault(WebContext.INSTANCE.cache().getApplication(),
                        WebContext.INSTANCE.cache().getWebContext());
                if (mdl == null) {
                    // Chua xac dinh duoc chuong trinh chuyen trang. Tim o site cua chuong trinh
                    Map<String, String> others = new HashMap<>();
                    // The page cache returns raw keys. The double cast treats them as page URIs.
                    Set<String> keys = (Set<String>) (Set) PageManager.INSTANCE.cache(false).getKeys();
                    for (String temp : keys) {
                        PageDTO dto = PageManager.INSTANCE.cache(false).getItem(temp);
                        if ("HomepageForward".equals(dto.getForwardService())) {
                            // Trang su dung dich vu chuyen trang HomepageForward
                            String pageService = PageUtil.pageService(dto.getModule(),
                                    "", dto.getUri());
                            others.put(dto.getUri(), pageService);
                        }
                    }
                    // Loai bo trang page/index neu co trang khac
                    if (others.size() > 1) {
                        others.remove("page/index");
                    }
                    // Chuyen den trang dau tien tim thay
                    if (others.size() > 0) {
                        // Which value counts as first follows HashMap iteration order, not page
                        // cache order.
                        String str = new ArrayList<>(others.values()).get(0);
                        cacheForward(req, str);
                        logger.debug("Found page redirect {}", str);
                        return str;
                    }
                }
            }
            // This is reached when a model was found, or when no model and no HomepageForward page
            // exist. In the second case an empty target is cached and returned.
            String forward = mdl == null ? "" : mdl.getValue();
            logger.debug("Page forward found : {}", forward);
            // Cap nhat bo nho tam
            cacheForward(req, forward);
            return forward;
        } else {
            logger.debug("Page forward found : {}", cached);
            // The session value is returned as a string, without any new lookup.
            return XParamUtils.getString(cached);
        }
    }
}
