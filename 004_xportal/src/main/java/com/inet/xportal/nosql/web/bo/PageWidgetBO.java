/*
 * Keeps page-to-widget placements as pageID/widgetID pairs in the icloudplatform-page-widget
 * collection. add stores a pair only after exists finds no record with both ids. The two removals
 * delete every pair matching one page or one widget, and pages lists the pages that hold a widget.
 * init builds the indexes these filters use.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.PageWidget;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

@Named("PageWidgetBO")
public class PageWidgetBO extends MagicContentBO<PageWidget> implements BeanInitiateInvoke {
	@Inject
	protected PageWidgetBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-page-widget");
	}

	public void add(String pageId, String widgetId) {
		if (!exists(pageId, widgetId)) {
			PageWidget obj = new PageWidget();
			obj.setPageID(pageId);
			obj.setWidgetID(widgetId);
			super.add(obj);
		}
	}

	public boolean exists(String pageId, String widgetId) {
		QueryImpl query = new QueryImpl();
		query.field("widgetID").equal(widgetId);
		query.field("pageID").equal(pageId);
		return super.count(query) > 0;
	}

	public void removeByPage(String pageId) {
		QueryImpl query = new QueryImpl();
		query.field("pageID").equal(pageId);
		super.remove(query);
	}

	public void removeByWidget(String widgetId) {
		QueryImpl query = new QueryImpl();
		query.field("widgetID").equal(widgetId);
		super.remove(query);
	}

	/**
	 * distinct returns each pageID once, even if several records pair the same page and widget.
	 */
	public List<String> pages(String widgetId) {
		QueryImpl query = new QueryImpl();
		query.field("widgetID").equal(widgetId);
		return super.distinct("pageID", query);
	}

	@Override
	public void init() {
		ensureIndex("widgetID");
		ensureIndex("pageID");
		// The compound index covers exists, which filters on both fields at once.
		ensureIndex("pageID,widgetID");
	}

	@Override
	protected Class<PageWidget> getClassConvetor() {
		return PageWidget.class;
	}
}
