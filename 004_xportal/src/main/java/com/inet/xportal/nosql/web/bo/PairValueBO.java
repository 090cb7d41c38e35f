/*
 * Stores named settings, each under a reference. On init it seeds entries from the
 * system-data.json resource that are not yet stored. It also offers helpers for the default home
 * page and for the WAF denied-matched pattern.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.util.JSONUtil;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.util.ResourceUtil;

import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("PairValueBO")
@Default
public class PairValueBO extends AbstractPairValueBO {
	private static final Logger logger = LoggerFactory.getLogger(PairValueBO.class);

	@Inject
	protected PairValueBO(MagicContentBF bf) {
		super(bf);
	}

	@Override
	public void init() {
		super.init();
		logger.debug("init system data from system-data.json file");
		// A missing or empty resource skips seeding, but the superclass init still runs both
		// before and after.
		String data = ResourceUtil.getResourceAsString("system-data.json");
		if (StringUtils.hasLength(data)) {
			JSONArray list = ResourceUtil.getJsonAsArray(data);
			if (list.size() > 0) {
				logger.debug("load {} items", list.size());
				for (int i = 0; i < list.size(); i++) {
					PairValueModel valueModel = JSONUtil.json2Bean(PairValueModel.class,
							(JSONObject) list.get(i));
					// Entries that lack a reference or a value are skipped without error.
					if (StringUtils.hasLength(valueModel.getReference()) && StringUtils.hasLength(valueModel.getValue())) {
						try {
							PairValueModel obj = loadByName(valueModel.getReference(), valueModel.getName());
							// A seed entry is added only when no stored pair with a uuid exists
							// for this reference and name, so values changed later in the database
							// are not overwritten on restart.
							if (obj == null || !StringUtils.hasLength(obj.getUuid())) {
								super.add(valueModel);
							}
						} catch (BusinessException ignored) {
							logger.debug("Load from database fail.", ignored);
						}
					}
				}
			}
		}
		super.init();
	}

	/**
	 * Stores value as the default home page (same name rules as setHomeDefault, with no prefix and
	 * no configuration).
	 */
	public PairValueModel HomeDefault(String value) {
		return setHomeDefault("", "", value);
	}

	public PairValueModel HomeDefault() {
		return homeDefault();
	}

	public void HomeDefaultEmpty() {
		homeDefaultEmpty();
	}

	/**
	 * The WAF denied-matched flag is the "PATTERN" pair of the "waf-denied-matched" reference. A
	 * non-empty denied value is stored; the stored (or an unsaved new) pair is returned.
	 */
	public PairValueModel initDeniedMatched(String denied) {
		PairValueModel item = loadByName("waf-denied-matched", "PATTERN");
		if (item == null) {
			item = new PairValueModel();
			item.setReference("waf-denied-matched");
			item.setName("PATTERN");
		}
		if (StringUtils.hasLength(denied)) {
			item.setValue(denied);
			// A uuid marks a pair that is already stored, so it is updated; otherwise the new pair
			// is inserted.
			if (StringUtils.hasLength(item.getUuid())) {
				update(item);
			} else {
				add(item);
			}
		}
		return item;
	}
}
