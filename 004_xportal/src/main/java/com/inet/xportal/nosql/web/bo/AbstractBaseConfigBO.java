/*
 * Keeps a named group of key/value settings in step across three places: a properties resource,
 * the stored pair values and the shared ConfigProvider registry. init reads the properties
 * registered under "prefix/resource", or loads the resource file when none are registered. It
 * writes any keys that storage lacks through addProperty, lays the stored values over the
 * properties and publishes the result under the same key. propertyBuilder rebuilds the properties
 * from the PairValueManager cache, filling that cache from storage first when the reference is
 * missing.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.cache.PairValueManager;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.xdb.ConfigProvider;
import com.inet.xportal.xdb.util.PropertyFileUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.shiro.util.StringUtils;

public abstract class AbstractBaseConfigBO extends AbstractConfigBO {

	protected AbstractBaseConfigBO(AbstractPairValueBO pairValueBO) {
		super(pairValueBO);
	}

	protected void init(String prefix, String resource) {
		// Does nothing unless both prefix and resource are non-empty.
		if (StringUtils.hasLength(resource) && StringUtils.hasLength(prefix)) {
			String key = prefix + "/" + resource;
			logger.debug("Load key {} configure.", key);

			Properties props = ConfigProvider.INSTANCE.config().getProperty(key);

			if (props == null) {// load default configuration
				logger.debug("Load {} file configure.", resource);
				props = PropertyFileUtil.loadProperty(resource);
			}

			Map<String, String> mapProps = new HashMap<String, String>();
			if (props != null) {// load default value
				for (String k : props.stringPropertyNames()) {
					if (StringUtils.hasLength(k)) {
						mapProps.put(k, props.getProperty(k));
					}
				}
			}

			logger.debug("Init data of {} from file configure.", prefix);
			SearchDTO<PairValueModel> dto = getPairValueBO().query(prefix);

			// Nothing is stored yet for this prefix, so every key read from the registry or the
			// file is written to storage.
			if (dto == null || dto.getTotal() <= 0) {
				for (String k : mapProps.keySet()) {
					String v = mapProps.get(k);
					logger.debug("Add property {} with value {} into database.", k, v);
					addProperty(prefix, k, v);
				}
			} else {
				if (props == null) {
					props = new Properties();
				}

				// Stored values override file values, and removing each stored name leaves in
				// mapProps only the keys storage lacks, which are then added. Example: the file
				// has a=1 and b=2 and storage has a=9, so props ends with a=9 and only b=2 is
				// added.
				for (PairValueModel model : dto.getItems()) {
					props.put(model.getName(), model.getValue());

					mapProps.remove(model.getName());
				}

				if (!mapProps.isEmpty()) {
					for (String k : mapProps.keySet()) {
						String v = mapProps.get(k);
						logger.debug("Add property {} with value {} into database.", k, v);
						addProperty(prefix, k, v);
					}
				}
			}

			// props can still be null here only when the registry and the file gave nothing and
			// nothing was stored.
			if (props != null) {
				ConfigProvider.INSTANCE.config().setProperty(key, props);
			}
		}
	}

	protected final Properties propertyBuilder(String reference, String resource) {
		if (!PairValueManager.INSTANCE.reference().contains(reference)) {
			cache(reference);
		}

		Properties properties = new Properties();
		Map<String, String> map = (Map<String, String>) PairValueManager.INSTANCE.reference().getItem(reference);
		for (String k : map.keySet()) {
			properties.put(k, map.get(k));
		}

		String key = reference + "/" + resource;
		ConfigProvider.INSTANCE.config().setProperty(key, properties);

		return properties;
	}
}
