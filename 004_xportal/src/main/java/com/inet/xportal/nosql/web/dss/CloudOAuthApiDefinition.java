/*
 * Resolves the open-API definition for a data-service name and request path from stored
 * DataSSOpenApi records, using two in-memory caches. urlTemplate loads the record for the current
 * application. Records flagged datass are served by "openssexecute" with SQL text taken from the
 * statement cache, while other records supply their own target, content types and roles.
 * SqlSttmCache builds that SQL through DataSSBuilder from a stored DataSSStatement and keeps it
 * compressed. OAuthApiDefinitionCache keeps the list of paths for each dssName.
 */
package com.inet.xportal.nosql.web.dss;

import com.inet.xportal.nosql.web.bo.DataSSOpenApiBO;
import com.inet.xportal.nosql.web.bo.DataSSStatementBO;
import com.inet.xportal.nosql.web.model.DataSSOpenApi;
import com.inet.xportal.nosql.web.model.DataSSStatement;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.impl.AbstractMemoryManager;
import com.inet.xportal.web.cache.impl.GGLoader;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.oauth.OAuthApiDTO;
import com.inet.xportal.web.security.oauth2.impl.OAuthApiDefinition;
import com.inet.xportal.web.util.XStreamUtil;

import java.util.List;

import org.apache.shiro.util.StringUtils;

@XPortalOverride(region = "oauth-open-api-definition")
public class CloudOAuthApiDefinition extends OAuthApiDefinition {
	@Override
	public OAuthApiDTO urlTemplate(String dssName, String path) {
		// The lookup is keyed by the current application together with dssName and path, so the
		// same path can resolve differently per application.
		DataSSOpenApi api = WebContext.INSTANCE.cache().getBean(DataSSOpenApiBO.class).loadByPath(WebContext.INSTANCE.cache().getApplication(), dssName, path);
		if (api != null) {
			if (api.isDatass()) {
				// For datass records, getSql() is used as a statement name into the statement
				// cache, not as SQL text. The result is fixed to form-encoded input, JSON output
				// and POST, with the record's roles.
				return new OAuthApiDTO(path, "openssexecute", SqlSttmMamanger.INSTANCE.sttm().getItem(api.getSql()), api.getRoles(), "application/x-www-form-urlencoded", "application/json", "post");
			} else {
				// For other records, getSql() is passed straight through as the target, along with
				// the record's own consumes and produces types.
				return new OAuthApiDTO(path, api.getSql(), api.getRoles(), api.getConsumes(), api.getProduces(), "post");
			}
		}
		// With no stored record, the path still maps to "openssexecute" with no roles and the same
		// form-encoded/JSON/POST settings.
		return new OAuthApiDTO(path, "openssexecute", null, "application/x-www-form-urlencoded", "application/json", "post");
	}

	@Override
	public List<String> urlTemplates(String dssName) {
		// The path list is loaded once per dssName by the cache's loader and served from memory
		// afterwards.
		return ApiDefinitionManager.INSTANCE.openapi().getItem(dssName);
	}

	public static enum SqlSttmMamanger {
		INSTANCE;

		private final SqlSttmCache instance;

		private SqlSttmMamanger() {
			this.instance = new SqlSttmCache();
		}

		public SqlSttmCache sttm() {
			return this.instance;
		}

		/**
		 * Loads and caches SQL text per statement name. The loader stores compressed text, and
		 * getItem below undoes the compression on every read.
		 */
		public class SqlSttmCache extends AbstractMemoryManager<String> {
			private SqlSttmCache() {
				super(24 * 60l, new GGLoader<String>() {
					@Override
					public String load(String name) {
						DataSSStatementBO bean = WebContext.INSTANCE.cache().getBean(DataSSStatementBO.class);

						DataSSStatement statement = bean.load(name);
						if (statement != null) {
							DataSSBuilder builder = bean.sqlBuilder(statement);
							if (builder != null) {
								// The builder's toString() is the full SQL SELECT, and it is
								// cached in compressed form.
								return XStreamUtil.compress(builder.toString());
							}
						}
						// An empty string marks a missing statement or builder, so misses are
						// cached as well.
						return "";
					}
				});
			}

			@Override
			public String getItem(String key) {
				String item = super.getItem(key);
				// The empty marker, or a null value, skips decompression and comes back as "", so
				// callers never receive null.
				if (StringUtils.hasLength(item)) {
					return XStreamUtil.decompress(item);
				}
				return "";
			}
		}
	}

	public static enum ApiDefinitionManager {
		INSTANCE;

		private final OAuthApiDefinitionCache instance;

		private ApiDefinitionManager() {
			this.instance = new OAuthApiDefinitionCache();
		}

		public OAuthApiDefinitionCache openapi() {
			return this.instance;
		}

		public class OAuthApiDefinitionCache extends AbstractMemoryManager<List<String>> {
			private OAuthApiDefinitionCache() {
				// The loader asks DataSSOpenApiBO for the paths of the current application and the
				// given dssName.
				super(60l, new GGLoader<List<String>>() {
					@Override
					public List<String> load(String dssName) {
						return WebContext.INSTANCE.cache().getBean(DataSSOpenApiBO.class).paths(WebContext.INSTANCE.cache().getApplication(), dssName);
					}
				});
			}
		}
	}
}
