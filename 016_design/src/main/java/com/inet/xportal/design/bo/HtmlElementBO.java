/*
 * Stores HTML design elements in the design-html-element collection through the default content
 * BF. add fills a null or empty style with LAYOUT before passing the field names group and name to
 * the inherited add. query returns every element or just one group, and the group index built in
 * init covers that filter.
 */
package com.inet.xportal.design.bo;

import com.inet.xportal.design.data.ElementStyle;
import com.inet.xportal.design.model.HtmlElement;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * HtmlElementBO
 */
@Named("DesignHtmlElementBO")
public class HtmlElementBO extends MagicContentBO<HtmlElement> implements BeanInitiateInvoke {

    // Collection name
    public static final String COLLECTION  = "design-html-element";

    /**
     * Uses the default content BF, like the other design BOs.
     */
    @Inject
    protected HtmlElementBO(MagicContentBF bf) {
        super(bf, COLLECTION);
    }

    /* Override */

    @Override
    public void init() {
        ensureIndex("group");
    }

    /* Managements */

    @Override
    public String add(HtmlElement basicElement) throws WebOSBOException {
        // hasLength rejects both null and "", so an element sent with style "" is stored as
        // "LAYOUT".
        if (!StringUtils.hasLength(basicElement.getStyle())) {
            basicElement.setStyle(ElementStyle.LAYOUT.name());
        }
        return super.add(basicElement, new String[] {"group", "name"});
    }

    public SearchDTO<HtmlElement> query() throws WebOSBOException {
        return (SearchDTO<HtmlElement>) super.query(new QueryImpl());
    }

    public SearchDTO<HtmlElement> query(String group) throws WebOSBOException {
        // Matches group exactly; unlike BasicElementBO there is no query here that filters on
        // style.
        return (SearchDTO<HtmlElement>) super.query(new QueryImpl()
                .field("group").equal(group));
    }

    /* Override Methods */

    @Override
    protected Class<HtmlElement> getClassConvetor() {
        return HtmlElement.class;
    }

	
}
