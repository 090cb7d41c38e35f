/*
 * Keeps plugin assignments, each keyed by organId, application and pluginID with a theme and area,
 * in the "icloudplatform-firm-plugin" collection. Reads go through queryBuilder, which matches a
 * given organId or application together with the shared "CLOUD-MNGM" value, so a firm sees its own
 * entries plus the shared ones; an empty value matches only the shared ones. add uses that lookup
 * and then narrows to the firm's own entry before creating or updating. query lists distinct
 * pluginIDs, and availableByPlugin picks one entry for an application.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.PluginAsset;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("PluginAssetBO")
public class PluginAssetBO extends MagicContentBO<PluginAsset> implements BeanInitiateInvoke {

	@Inject
	protected PluginAssetBO(@ContentContext(context = "CloudMngm") MagicContentBF firmPluginBF) {
		super(firmPluginBF, "icloudplatform-firm-plugin");
	}

	/**
	 * Create-or-update keyed by organId, application and pluginID. A shared "CLOUD-MNGM" entry is
	 * updated only when organId is empty or is "CLOUD-MNGM" itself.
	 */
	public PluginAsset add(final String organId, final String application, final String theme, final String area,
			final String pluginID, final String pluginName) {
		PluginAsset entity = loadByPlugin(organId, application, pluginID);
		if (entity != null && StringUtils.hasLength(organId) && !organId.equals(entity.getOrganId())) {
			// A shared entry was matched: look up only this firm's own entry.
			final Query<JSONDB> own = (Query) new QueryImpl().field("pluginID").equal(pluginID);
			own.field("organId").equal(organId);
			// application still also matches "CLOUD-MNGM", so a firm entry stored under the shared
			// application is found too.
			queryBuilder(own, "application", application);
			entity = super.load((QueryImpl) own);
		}
		// A new entry for organId "CLOUD-MNGM" always takes application "CLOUD-MNGM"; an empty
		// theme or area becomes "_##", the value the query overloads use as their default.
		if (entity == null) {
			entity = new PluginAsset();
			entity.setOrganId(organId);
			if ("CLOUD-MNGM".equals(organId)) {
				entity.setApplication("CLOUD-MNGM");
			} else {
				entity.setApplication(application);
			}
			entity.setTheme(StringUtils.hasLength(theme) ? theme : "_##");
			entity.setArea(StringUtils.hasLength(area) ? area : "_##");
			entity.setPluginID(pluginID);
			entity.setPluginName(pluginName);
			super.add(entity);
		} else {
			// On update, organId and pluginID stay as stored; theme, area and pluginName are
			// overwritten, with the same "_##" defaults.
			if ("CLOUD-MNGM".equals(entity.getOrganId())) {
				entity.setApplication("CLOUD-MNGM");
			}
			entity.setTheme(StringUtils.hasLength(theme) ? theme : "_##");
			entity.setArea(StringUtils.hasLength(area) ? area : "_##");
			entity.setPluginName(pluginName);
			super.update(entity.getUuid(), entity);
		}
		return entity;
	}

	/**
	 * Defaults theme and area to "_##", so only entries saved with that placeholder for both are
	 * listed.
	 */
	public List<String> query(final String organId, final String application) throws WebOSBOException {
		return query(organId, application, "_##", "_##");
	}

	public List<String> query(final String organId, final String application, final String theme)
			throws WebOSBOException {
		return query(organId, application, theme, "_##");
	}

	public List<String> query(final String organId, final String application, final String theme, final String area)
			throws WebOSBOException {
		final Query<JSONDB> query = new QueryImpl();
		queryBuilder(query, "application", application);
		// A null or empty theme or area drops that filter entirely, unlike the "_##" default,
		// which is matched literally.
		if (StringUtils.hasLength(theme)) {
			query.field("theme").equal(theme);
		}
		if (StringUtils.hasLength(area)) {
			query.field("area").equal(area);
		}
		queryBuilder(query, "organId", organId);
		// Returns distinct pluginIDs, shared "CLOUD-MNGM" entries included.
		return super.distinct("pluginID", (QueryImpl) query);
	}

	public PluginAsset loadByPlugin(final String organId, final String application, final String pluginID)
			throws WebOSBOException {
		final Query<JSONDB> query = (Query) new QueryImpl().field("pluginID").equal(pluginID);
		queryBuilder(query, "application", application);
		queryBuilder(query, "organId", organId);
		return super.load((QueryImpl) query);
	}

	/**
	 * Application is not part of the query. Among the organId matches, an entry with exactly this
	 * application wins, otherwise the first match is returned, and null when nothing matches;
	 * application must be non-null once any entry matches.
	 */
	public PluginAsset availableByPlugin(final String organId, final String application, final String pluginID)
			throws WebOSBOException {
		final Query<JSONDB> query = (Query) new QueryImpl().field("pluginID").equal(pluginID);
		queryBuilder(query, "organId", organId);
		final SearchDTO<PluginAsset> entitySearch = super.query((QueryImpl) query);
		if (entitySearch != null && entitySearch.getTotal() > 0) {
			for (PluginAsset entity : entitySearch.getItems()) {
				if (application.equals(entity.getApplication())) {
					return entity;
				}
			}
			return entitySearch.getItems().get(0);
		}
		return null;
	}

	public void removeByPluginID(final String pluginID) {
		// Deletes the plugin's entries under every organId and application.
		super.remove((QueryImpl) (Query) new QueryImpl().field("pluginID").equal(pluginID));
	}

	@SuppressWarnings("unchecked")
	private void queryBuilder(final Query<JSONDB> query, final String field, final String value) {
		if (StringUtils.hasLength(value)) {
			final Criteria criteria1 = (Criteria) query.criteria(field).equal(value);
			final Criteria criteria2 = (Criteria) query.criteria(field).equal("CLOUD-MNGM");
			query.and(query.or(criteria1, criteria2));
		} else {
			query.field(field).equal("CLOUD-MNGM");
		}
	}

	@Override
	public void init() {
		super.ensureIndex("pluginID");
		super.ensureIndex("organId,application,pluginID");
		super.ensureIndex("organId,application,theme,area");
		super.ensureIndex("organId,application,theme,pluginID");
		super.ensureIndex("organId,application,area,pluginID");
		super.ensureIndex("organId,application,theme,area,pluginID");
	}

	@Override
	protected Class<PluginAsset> getClassConvetor() {
		return PluginAsset.class;
	}

}
