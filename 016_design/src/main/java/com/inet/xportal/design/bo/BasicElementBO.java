/*
 * Stores basic design elements in the design-element collection through the inherited content BO.
 * Adding an element fills a missing style with LAYOUT, so queryLayout also returns elements saved
 * without a style. queryLayout filters on that style and sorts by group. The other queries return
 * every element or one group.
 */
package com.inet.xportal.design.bo;

import com.inet.xportal.design.data.ElementStyle;
import com.inet.xportal.design.model.BasicElement;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * <code>BasicElementBO</code>
 *
 */
@Named("DesignBasicElementBO")
public class BasicElementBO extends MagicContentBO<BasicElement> implements BeanInitiateInvoke {
    
	@Inject
    protected BasicElementBO(MagicContentBF bf) {
        super(bf, "design-element");
    }
    
    @Override
    public String add(BasicElement basicElement) throws WebOSBOException {
        // hasLength is false for both null and "", so either case is stored as "LAYOUT".
        if (!StringUtils.hasLength(basicElement.getStyle())) {
            basicElement.setStyle(ElementStyle.LAYOUT.name());
        }
        return super.add(basicElement, new String[] {"group", "name"});
    }
    
    public SearchDTO<BasicElement> query() throws WebOSBOException{
        return (SearchDTO<BasicElement>)super.query(new QueryImpl());
    }
    
    public SearchDTO<BasicElement> query(String group) throws WebOSBOException{
    	return (SearchDTO<BasicElement>)super.query(new QueryImpl().
    			field("group").equal(group));
    }
    
    public SearchDTO<BasicElement> queryLayout() throws WebOSBOException{
    	// The casts only re-type the fluent chain; "+group" sorts the layout elements by group in
    	// ascending order.
    	return (SearchDTO<BasicElement>)super.query((QueryImpl)((Query)new QueryImpl().
    			field("style").equal(ElementStyle.LAYOUT.name())).order("+group"));
    }

    /* Override Methods */
    
	@Override
	protected Class<BasicElement> getClassConvetor() {
		return BasicElement.class;
	}
	
	@Override
	public void init() {
		// Indexes group, style and the pair, matching the group filter and the style filter that
		// is sorted by group.
		ensureIndex("group");
		ensureIndex("style");
		ensureIndex("group,style");
	}

}
