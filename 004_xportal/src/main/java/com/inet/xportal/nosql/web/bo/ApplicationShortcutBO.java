/*
 * Stores one shortcut record per application in the icloudplatform-shortcut collection through the
 * inherited MagicContentBO helpers, backed by the CloudFirm-context MagicContentBF injected in the
 * constructor. Every lookup and write here filters on the application field. init, run through
 * BeanInitiateInvoke, indexes that field so these filters can use it.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ApplicationShortcut;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ApplicationShortcutBO")
public class ApplicationShortcutBO extends MagicContentBO<ApplicationShortcut>implements BeanInitiateInvoke{
	@Inject
	protected ApplicationShortcutBO(@ContentContext(context = "CloudFirm")MagicContentBF bf){
		super(bf,"icloudplatform-shortcut");
	}
	
	/**
	 * Matches any record whose application value is in the given collection and returns the
	 * inherited query result as a SearchDTO.
	 */
	public SearchDTO<ApplicationShortcut> query(Collection<String> applications)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("application").in(applications);
		return query((QueryImpl<JSONDB>) query);
	}
	
	public ApplicationShortcut loadByApp(String application)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("application").equal(application);
		return load((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Sets icon, widgetID and service on the records matching the application. Both true flags are
	 * passed unchanged to the inherited update.
	 */
	public void update(String application,String icon,String service,String widgetID)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("application").equal(application);
		UpdateImpl update=(UpdateImpl) new UpdateImpl().set("icon", icon).set("widgetID",widgetID).set("service", service);
		update(update,(QueryImpl<JSONDB>) query,true,true);
	}

	@Override
	public void init() {
		ensureIndex("application");
	}

	@Override
	protected Class<ApplicationShortcut> getClassConvetor() {
		return ApplicationShortcut.class;
	}
}
