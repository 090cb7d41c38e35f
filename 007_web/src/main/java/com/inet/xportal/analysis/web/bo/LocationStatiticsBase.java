/*
 * Keeps visit counts per web context, country and city, together with the country name and
 * coordinates, and reads them back at country or city level. inc adds to the record matched by
 * context, country and city. groupCountry and groupCity list distinct names. analytics sums the
 * counts per country, or per city once a country is given, and can split the sums by context. The
 * shorter overloads route system-wide, context-limited and firm calls into analytics(String,
 * String, boolean).
 */
package com.inet.xportal.analysis.web.bo;

import com.inet.xportal.analysis.web.model.PageLngLatModel;
import com.inet.xportal.analysis.web.utils.RequestUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import org.apache.shiro.util.StringUtils;

public abstract class LocationStatiticsBase extends MagicContentBO<PageLngLatModel> implements BeanInitiateInvoke {

	protected LocationStatiticsBase(MagicContentBF bf) {
		this(bf, "analysis-statitics-city");
	}

	public LocationStatiticsBase(MagicContentBF bf, String contentColName) {
		super(bf, contentColName);
	}

	/**
	 * 地理信息统计
	 * 
	 * @param model
	 * @param count
	 * @throws WebOSBOException
	 */
	public void inc(PageLngLatModel model, int count) throws WebOSBOException {
		// A record needs all three keys, so a model missing any of them is dropped without an
		// error. The update also writes countryName, latitude and longitude on every call, so the
		// values of the latest call stand for the record.
		if (!StringUtils.hasLength(model.getWebContext()) || !StringUtils.hasLength(model.getCountry()) || !StringUtils.hasLength(model.getCity()))
			return;
		//
		Query query = new QueryImpl()//
				.field("webContext").equal(model.getWebContext())//
				.field("country").equal(model.getCountry())//
				.field("city").equal(model.getCity());//
		//
		UpdateImpl update = (UpdateImpl) new UpdateImpl()//
				.inc("count", count)//
				.set("webContext", model.getWebContext())//
				.set("country", model.getCountry())//
				.set("countryName", model.getCountryName())//
				.set("latitude", model.getLatitude())//
				.set("longitude", model.getLongitude())//
				.set("city", model.getCity());

		//
		super.update(update, (QueryImpl) query, true);
	}

	/**
	 * Lists countryName, the display field, while groupCity and analytics filter on the country
	 * code.
	 */
	public List<String> groupCountry(String webContext) throws WebOSBOException {
		Query query = new QueryImpl();
		//
		if (StringUtils.hasLength(webContext))
			query.field("webContext").equal(webContext);
		//
		return distinct("countryName", (QueryImpl) query);
	}

	/**
	 * The country filter is added even when country is null or empty; only the context filter is
	 * optional.
	 */
	public List<String> groupCity(String webContext, String country) throws WebOSBOException {
		Query query = new QueryImpl().field("country").equal(country);
		//
		if (StringUtils.hasLength(webContext))
			query.field("webContext").equal(webContext);
		//
		return distinct("city", (QueryImpl) query);
	}

	/**
	 * At either level, a given context filters the rows and the orgnzWebContext flag is ignored.
	 * Only without a context does the flag add webContext to the group, e.g. country CN with no
	 * context and the flag gives one row per context and city.
	 */
	public SearchDTO<PageLngLatModel> analytics(String webContext, String country, boolean orgnzWebContext) throws WebOSBOException {
		Query query = new QueryImpl();
		//
		int level = 1;
		if (StringUtils.hasLength(country)) {//
			query.field("country").equal(country);//
			// Level 2 means totals per city inside the given country; without a country, level
			// stays 1 and the totals are per country.
			level = 2;
		}
		//
		if (level == 2) {
			if (StringUtils.hasLength(webContext)) {
				query.field("webContext").equal(webContext)//
						.projection(new String[] { "city", "count" })//
						.group(GroupOperator.FIRST, new String[] { "city" })//
						.group(GroupOperator.SUM, false, new String[] { "count" });//
			} else {
				// Without a context, the flag decides whether rows of different contexts with the
				// same city are summed together or kept apart.
				if (orgnzWebContext)
					query.projection(new String[] { "webContext", "city", "count" })//
							.group(GroupOperator.FIRST, new String[] { "webContext", "city" })//
							.group(GroupOperator.SUM, false, new String[] { "count" });//
				else
					query.projection(new String[] { "city", "count" })//
							.group(GroupOperator.FIRST, new String[] { "city" })//
							.group(GroupOperator.SUM, false, new String[] { "count" });//
			}
		} else if (level == 1) {
			if (StringUtils.hasLength(webContext)) {
				query.field("webContext").equal(webContext)//
						.projection(new String[] { "country", "countryName", "count" })//
						.group(GroupOperator.FIRST, new String[] { "country", "countryName" })//
						.group(GroupOperator.SUM, false, new String[] { "count" });
			} else {
				if (orgnzWebContext)
					query.projection(new String[] { "webContext", "country", "countryName", "count" })//
							.group(GroupOperator.FIRST, new String[] { "webContext", "country", "countryName" })//
							.group(GroupOperator.SUM, false, new String[] { "count" });//
				else
					query.projection(new String[] { "country", "countryName", "count" })//
							.group(GroupOperator.FIRST, new String[] { "country", "countryName" })//
							.group(GroupOperator.SUM, false, new String[] { "count" });//
			}
		}
		//
		return query((QueryImpl) query);
	}

	@Override
	protected Class<PageLngLatModel> getClassConvetor() {
		return PageLngLatModel.class;
	}

	@Override
	public void init() {
		// The indexes follow the lookups: country alone and with context for the country level,
		// country with city and context for inc and the city level, and webContext alone for the
		// context filter.
		ensureIndex("country");
		ensureIndex("country,webContext");
		ensureIndex("country,city");
		ensureIndex("country,city,webContext");
		ensureIndex("webContext");
	}

	public List<String> groupCountry() throws WebOSBOException {
		return groupCountry(null);
	}

	/**
	 * Lists the city names of one country across every context.
	 */
	public List<String> groupCity(String country) throws WebOSBOException {
		return groupCity(null, country);
	}

	/**
	 * System scope: totals per country, or per city of the given country. The city is not a filter.
	 */
	public SearchDTO<PageLngLatModel> analytics(String country, String city) throws WebOSBOException {
		// No context and a false flag are passed, so the rows of all contexts are summed together.
		return analytics(null, country, false);
	}

	/**
	 * System scope limited to the given context; a group field asks for totals per context.
	 */
	public SearchDTO<PageLngLatModel> analytics(String prefixes, String groupBy, String country, String city) throws WebOSBOException {
		// Any non-empty groupBy splits the sums by context, but only when prefixes is empty; a
		// given context overrides it.
		return analytics(prefixes, country, StringUtils.hasLength(groupBy));
	}

	/**
	 * Firm scope: the records of the firm's context (see RequestUtils.firmContext).
	 */
	public SearchDTO<PageLngLatModel> analytics(String webContext, String firmPrefix, String groupBy, String country, String city)
			throws WebOSBOException {
		// Neither groupBy nor city is passed on, so the firm's context is the only scope.
		return analytics(RequestUtils.firmContext(webContext, firmPrefix), country, false);
	}
}
