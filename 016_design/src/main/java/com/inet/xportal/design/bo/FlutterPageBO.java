/*
 * Stores Flutter application pages in the flutter-application-page collection under the CloudMngm
 * content context, identified by application plus page name. add overwrites an existing page with
 * the same application and name, copying content, attributes, design, script, syntax and data
 * services and refreshing created, and otherwise inserts. That created stamp feeds getModified,
 * which takes the largest created value in an application as its last-change time. The listing
 * methods filter by application and by the widget flag.
 */
package com.inet.xportal.design.bo;

import com.inet.xportal.design.model.FlutterPage;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * <code>FlutterPageBO</code>
 *
 */
@Named("FlutterPageBO")
public class FlutterPageBO extends MagicContentBO<FlutterPage> implements BeanInitiateInvoke {

    // Collection name
    public static final String COLLECTION  = "flutter-application-page";

    @Inject
    protected FlutterPageBO(@ContentContext(context="CloudMngm") MagicContentBF bf) {
        super(bf, COLLECTION);
    }

    @Override
    public String add(FlutterPage page) throws WebOSBOException {
    	// The pair of application and name identifies a page; the same name under another
    	// application is a separate page.
    	FlutterPage dbPage = loadByName(page.getApplication(),page.getName());
        if (dbPage != null) {
            // when the page already exists, override it
            dbPage.setContent(page.getContent());
            dbPage.setAttributes(page.getAttributes());
            dbPage.setDesign(page.getDesign());
            dbPage.setScript(page.getScript());
            dbPage.setSyntax(page.getSyntax());
            dbPage.setDataservices(page.getDataservices());
            // created is reset to now on overwrite, so getModified treats this save as the
            // application's latest change.
            dbPage.setCreated(System.currentTimeMillis());
            super.update(dbPage.getUuid(), dbPage);
            return dbPage.getUuid();
        }
        return super.add(page);
    }
    
    public SearchDTO<FlutterPage> query(String application) throws WebOSBOException{
    	// retrievedFields with true and these names asks for just these summary fields instead of
    	// the full page.
    	return (SearchDTO<FlutterPage>)super.
    			query(new QueryImpl().retrievedFields(true, "application","name","creator","created","widget").
    			field("application").equal(application));
    }
    
    public SearchDTO<FlutterPage> query(String application,boolean widget) throws WebOSBOException{
    	QueryImpl query = new QueryImpl();
    	query.field("widget").equal(widget);
    	// Without an application only the widget filter applies, across all applications.
    	if(StringUtils.hasLength(application)){
    		query.field("application").equal(application);
    	}
    	return (SearchDTO<FlutterPage>)super.query(query);
    }
    
    public List<String> queryIds(String application,boolean widget) throws WebOSBOException {
        QueryImpl query = new QueryImpl();
        query.field("widget").equal(widget);
        if (StringUtils.hasLength(application)) {
            query.field("application").equal(application);
        }
        return super.distinct(query);
    }
    
    public long getModified(String application) throws WebOSBOException{
    	// Groups on MAX of created; for example, pages created at 100 and 250 give 250.
    	FlutterPage fPage = super.load((QueryImpl)((Query)new QueryImpl().
    			field("application").equal(application)).group(GroupOperator.MAX, "created"));
    	// An application with no pages gives null here, and 0 is returned.
    	return fPage == null ? 0 : fPage.getCreated();
    }
    
    public FlutterPage loadByName(String application,String name) throws WebOSBOException {
        return super.load(((Query)new QueryImpl()
                .field("application").equal(application))
                .field("name").equal(name));
    }
    
    public FlutterPage loadById(String application, String id) throws WebOSBOException {
        // Requiring the application as well means an id belonging to another application returns
        // null.
        return super.load(((Query)new QueryImpl()
                .field("application").equal(application))
                .field("_id").equal(BaseDBStore.getId(id)));
    }

    @Override
    protected Class<FlutterPage> getClassConvetor() {
        return FlutterPage.class;
    }

    
	@Override
	public void init() {
		// The indexes follow the filters above: widget alone, application alone, and application
		// paired with name, created and widget.
		ensureIndex("widget");
		ensureIndex("application");
		ensureIndex("application,name");
		ensureIndex("application,created");
		ensureIndex("application,widget");
	}
}
