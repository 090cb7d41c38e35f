/*
 * Keeps one counter row per writer code, firm, module, year and month, and lists the top writers
 * of a month. add looks up the row for that period: it raises the message and published counts of
 * an existing row, or stores a new row with default counts. The three top20ByMonth overloads fill
 * in the current month and year and end in the four-argument version, which queries by site and
 * module.
 */
package com.inet.xportal.cms.web.bo;

import com.inet.xportal.cms.web.model.CMSWriterTrackerModel;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CMSWriterTrackerBO")
public class CMSWriterTrackerBO extends MagicContentBO<CMSWriterTrackerModel>{

	@Inject
	public CMSWriterTrackerBO(@ContentContext(context = "CMSContext") MagicContentBF baseBusiness) {
		super(baseBusiness,"cms-writer-tracker");
	}
	
	@Override
	public String add(CMSWriterTrackerModel model) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("writercode").equal(model.getWritercode());
		query.field("firm").equal(model.getFirm());
		query.field("module").equal(model.getModule());
		// A year or month of zero or below is taken from the current Calendar date before
		// matching, so the lookup and any new row use the same period. Months follow Calendar's
		// numbering, which starts at 0.
		if(model.getYear()<=0)model.setYear(Calendar.getInstance().get(Calendar.YEAR));
		if(model.getMonth()<=0)model.setMonth(Calendar.getInstance().get(Calendar.MONTH));
		query.field("year").equal(model.getYear());
		query.field("month").equal(model.getMonth());
		
		CMSWriterTrackerModel dbModel = load(query);
		// A matching row for the period already exists, so its counters are raised in place
		// instead of adding a duplicate.
		if(dbModel!=null) {
			String uuid = dbModel.getUuid();
			UpdateImpl update = new UpdateImpl();
			// Only positive amounts are added. For example, a stored message count of 5 plus a
			// model message of 2 gives 7, while a model message of 0 leaves that field alone.
			if(model.getMessage()>0) update.inc("message", model.getMessage());
			if(model.getPublished()>0) update.inc("published", model.getPublished());
			// The existing row's uuid is returned, so callers get the same id whether or not a row
			// was created.
			update(uuid, update);
			return uuid;
		}else {
			// A new row always starts with at least one message, and a negative published count is
			// stored as 0.
			if(model.getMessage()<=0)model.setMessage(1);
			if(model.getPublished()<0)model.setPublished(0);
			return super.add(model);
		}
	}
	
	/**
	 * top 20 in month
	 * @param site
	 * @param module
	 * @return
	 */
	public SearchDTO<CMSWriterTrackerModel> top20ByMonth(String site,String module){
		// Fills in the current Calendar month, then passes on to the overload that adds the
		// current year.
		return top20ByMonth(Calendar.getInstance().get(Calendar.MONTH),site,module);
	}
	
	/**
	 * top 20 in month
	 * @param month
	 * @param site
	 * @param module
	 * @return
	 */
	public SearchDTO<CMSWriterTrackerModel> top20ByMonth(int month,String site,String module){
		return top20ByMonth(month, Calendar.getInstance().get(Calendar.YEAR), site, module);
	}
	
	/**
	 * top 20 in month
	 * @param month
	 * @param year
	 * @param site
	 * @param module
	 * @return
	 */
	public SearchDTO<CMSWriterTrackerModel> top20ByMonth(int month,int year,String site,String module){
		// Returns the 20 rows with the highest message count. A year of zero or below, or a month
		// below zero (months count from 0, January), means the current one.
		QueryImpl query = new QueryImpl();
		query.limit(20);
		query.offset(0);
		// The leading minus sorts by message count, highest first.
		query.order("-message");
		query.field("site").equal(site);
		query.field("module").equal(module);
		query.field("year").equal(year<=0? Calendar.getInstance().get(Calendar.YEAR): year);
		query.field("month").equal(month<0? Calendar.getInstance().get(Calendar.MONTH): month);
		return query(query);
	}

	@Override
	protected Class<CMSWriterTrackerModel> getClassConvetor() {
		return CMSWriterTrackerModel.class;
	}

}
