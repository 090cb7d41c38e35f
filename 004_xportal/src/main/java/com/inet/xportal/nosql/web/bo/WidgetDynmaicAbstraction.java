/*
 * Stores dynamic widget content keyed by language and tileID in "icloudplatform-widget-dynamic",
 * with "vi" as the default language. Subclasses choose the content context. add and loadByEntry
 * both turn a blank language into "vi", so records saved without a language can be found by a
 * lookup without one.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.WidgetDynmaic;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import org.apache.shiro.util.StringUtils;

public abstract class WidgetDynmaicAbstraction extends MagicContentBO<WidgetDynmaic> {

	protected WidgetDynmaicAbstraction(MagicContentBF magicContentBF) {
		super(magicContentBF, "icloudplatform-widget-dynamic");
	}

	@Override
	public String add(WidgetDynmaic model) throws WebOSBOException {
		// A null or empty language is saved as "vi", matching the default that loadByEntry uses.
		if (!StringUtils.hasLength(model.getLanguage())) {
			model.setLanguage("vi");
		}
		return super.add(model, "language", "tileID");
	}

	public WidgetDynmaic loadByEntry(String language, String tileID) throws WebOSBOException {
		// For example loadByEntry(null, "t1") queries language "vi" and tileID "t1", and does not
		// fall back.
		if (!StringUtils.hasLength(language)) {
			language = "vi";
		}
		QueryImpl query = new QueryImpl();
		query.field("language").equal(language);
		query.field("tileID").equal(tileID);
		WidgetDynmaic load = super.load(query);
		// fall back to the default language
		if (load == null && !"vi".equalsIgnoreCase(language)) {
			query = new QueryImpl();
			query.field("language").equal("vi");
			query.field("tileID").equal(tileID);
			return super.load(query);
		}
		return load;
	}

	public void removeByEntry(String language, String tileID) throws WebOSBOException {
		QueryImpl query = new QueryImpl();
		query.field("tileID").equal(tileID);
		// Without a language, every language variant of the tile is removed.
		if (StringUtils.hasLength(language)) {
			query.field("language").equal(language);
		}
		super.remove(query);
	}

	@Override
	protected Class<WidgetDynmaic> getClassConvetor() {
		return WidgetDynmaic.class;
	}
}
