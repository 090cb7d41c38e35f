/*
 * Keeps each firm's per-theme plugin settings in the "cms-plugin-dynamic" collection. A page value
 * of "--", or no page field at all, marks a plugin's default record. initFirmKeys seeds or
 * refreshes these default records from the theme's CMSPluginAreaBO areas and can register the
 * result with CMSPackageBO. dynproperty is always recomputed from pluginTypes through
 * DynamicAssetService.dynamicProperty, so dynPropQuery and pluginDynProp can filter on it.
 * afterStartup scans for annotated DynamicAssetReader classes and maps each of their declared
 * types to the class in DynamicAssetService.keyTypes.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.annotation.AssetReaderAnnotation;
import com.inet.xportal.sphere.dataservice.DynamicAssetService;
import com.inet.xportal.sphere.model.CMSPluginArea;
import com.inet.xportal.sphere.model.CMSPluginDynamic;
import com.inet.xportal.sphere.provider.DynamicAssetReader;
import com.inet.xportal.sphere.utils.CMSDynamicUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BeanAfterStartupInvoke;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CMSPluginDynamicBO")
public class CMSPluginDynamicBO extends MagicContentBO<CMSPluginDynamic> implements BeanInitiateInvoke, BeanAfterStartupInvoke {
	protected static final Logger logger = LoggerFactory.getLogger(CMSPluginDynamicBO.class);
	
	/**
	 * The source of a theme's plugin areas when initFirmKeys builds firm records.
	 */
	@Inject
	private CMSPluginAreaBO pluginAreaBO;
	
	/**
	 * Both content and pluginKeys are read back as JSONObject, so content can hold per-key objects
	 * such as "vi".
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		childrenConvert.put("content", JSONObject.class);
		childrenConvert.put("pluginKeys", JSONObject.class);
	}
	
	@Inject
	protected CMSPluginDynamicBO(@ContentContext(context = "CloudSphere") MagicContentBF bf) {
		super(bf, "cms-plugin-dynamic");
	}
	
	public CMSPluginAreaBO getPluginAreaBO() {
		return pluginAreaBO;
	}

	public boolean exists(String firm, String theme) {
		Query qry = new QueryImpl().field("firm").equal(firm).field("theme").equal(theme);
		return super.count((QueryImpl)qry) > 0;
	}
	
	public void removeByFirm(String firm) {
		Query qry = new QueryImpl().field("firm").equal(firm);
		super.remove((QueryImpl)qry);
	}
	
	public void removeByFirm(String firm, String theme) {
		Query qry = new QueryImpl().field("firm").equal(firm).field("theme").equal(theme);
		super.remove((QueryImpl)qry);
	}
	
	/**
	 * Deletes the theme's records for every firm in the collection.
	 */
	public void removeByFirm(Collection<String> firms, String theme) {
		Query qry = new QueryImpl().field("firm").in(firms).field("theme").equal(theme);
		super.remove((QueryImpl)qry);
	}
	
	public void removeKey(String id, String firm, String theme) {
		// The record is removed only if the converted id also belongs to the given firm and theme.
		Query qry = new QueryImpl().field("_id").equal(BaseDBStore.getId(id)).field("firm").equal(firm).field("theme").equal(theme);
		super.remove((QueryImpl)qry);
	}
	
	public void removeKey(List<String> id, String firm, String theme) {
		// Each string id is converted to the store's id type before the in-match on _id.
		List<Object> ids = new ArrayList<Object>();
		for (String tmp : id) {
			ids.add(BaseDBStore.getId(tmp));
		}
		Query qry = new QueryImpl().field("_id").in(ids).field("firm").equal(firm).field("theme").equal(theme);
		super.remove((QueryImpl)qry);
	}
	
	public CMSPluginDynamic load(String firm, String theme, String plugin, String page) {
		Query qry = new QueryImpl().field("firm").equal(firm).field("theme").equal(theme);
		qry.field("plugin").equal(plugin); 
		// The page filter goes through dynamicFieldBuilder, so load(firm, theme, plugin, "") finds
		// the default record, and a named page finds that page's record.
		dynamicFieldBuilder(qry, "page", page);
		return super.load((QueryImpl)qry);
	}
	
	public CMSPluginDynamic loadDefault(String firm, String theme, String plugin) {
		Query qry = new QueryImpl().field("firm").equal(firm).field("theme").equal(theme);
		qry.field("plugin").equal(plugin); 
		// Returns the first record whose page counts as empty under CMSDynamicUtil.emptyValue. If
		// there is none, it returns the first record of the result, and it returns null when
		// nothing matches.
		SearchDTO<CMSPluginDynamic> rt = super.query((QueryImpl)qry);
		if(rt != null && rt.getTotal() > 0) {
			for(CMSPluginDynamic dn : rt.getItems()) {
				if(CMSDynamicUtil.emptyValue(dn.getPage()))
					return dn;
			}
			return rt.getItems().get(0);
		}
		return null;
	}
	
	public void pluginTypeUpdate(String pluginName, List<String> pluginTypes, JSONObject pluginKeys) {
		Query query = new QueryImpl().field("plugin").equal(pluginName);
		// Same as the area update, but dynproperty is recomputed from the new types so that
		// records filtered on dynproperty stay consistent.
		update((UpdateImpl) new UpdateImpl().set("pluginTypes", pluginTypes).set("pluginKeys", pluginKeys).set("dynproperty", DynamicAssetService.dynamicProperty(pluginTypes)), (QueryImpl)query); 
	}

	/**
	 * An empty value matches documents where the field is "--" or missing.
	 */
	private void dynamicFieldBuilder(Query<JSONDB> qry, String fieldName, String value) {
		if(CMSDynamicUtil.emptyValue(value))
			qry.and(qry.or(qry.criteria(fieldName).equal("--"), qry.criteria(fieldName).doesNotExist()));
		else 
			qry.field(fieldName).equal(value);
	}
	
	public SearchDTO<CMSPluginDynamic> dynPropQuery(String firm, String theme, String plugin) {
		// Returns only records whose dynproperty is true, optionally narrowed to one plugin.
		Query qry = new QueryImpl().field("firm").equal(firm).field("theme").equal(theme).field("dynproperty").equal(true);
		if(StringUtils.hasLength(plugin))
			qry.field("plugin").equal(plugin);
		
		return super.query((QueryImpl)qry);
	}
	
	public List<String> pluginDynProp(String firm){
		Query qry = new QueryImpl().field("firm").equal(firm).field("dynproperty").equal(true);
		return super.distinct("plugin", (QueryImpl)qry);
	}
		
	public List<String> firmByTheme(String theme, int offset, int limit) {
		Query qry = new QueryImpl().field("theme").equal(theme);
		// offset and limit let callers walk through the firms of a theme in batches.
		qry.offset(offset).limit(limit);
		return super.distinct("firm", (QueryImpl)qry);
	}
	
	public SearchDTO<CMSPluginDynamic> query(String firm, String theme, String plugin) {
		Query qry = new QueryImpl().field("firm").equal(firm).field("theme").equal(theme);
		if(StringUtils.hasLength(plugin))
			qry.field("plugin").equal(plugin);
		logger.debug("Dynamic query {}", qry);
		return super.query((QueryImpl)qry);
	}
	
	@SuppressWarnings({ "unchecked" })
	public void initFirmKeys(String packageId, String packageVersion, String firm, String theme) {
		// For each area of the theme, the firm's default record for that plugin is loaded. If it
		// is missing, a new record is built with area "--" and "vi" content taken from the area's
		// pluginKeys.
		SearchDTO<CMSPluginArea> dyns = getPluginAreaBO().query(theme);
		if(dyns != null && dyns.getTotal() > 0) {
			Map<String, String> pagedynamic = new HashMap<String, String>();
			for(CMSPluginArea pa : dyns.getItems()) {
				CMSPluginDynamic ctd = load(firm, theme, pa.getPlugin(), "");
				if(ctd == null) {
					ctd = new CMSPluginDynamic();
					ctd.setFirm(firm);
					ctd.setTheme(theme);
					ctd.setArea("--");
					ctd.setPlugin(pa.getPlugin());
					if(pa.getPluginKeys() != null)
						ctd.getContent().put("vi", pa.getPluginKeys());
				} else {
					if(pa.getPluginKeys() != null) {
						// An existing record keeps its own "vi" content. The area's keys are put
						// in only when content is empty, lacks "vi", or has a null or empty "vi".
						// For example, {"vi":{"title":"X"}} is kept, while {"vi":{}} is replaced.
						if(ctd.getContent() != null && !ctd.getContent().isEmpty() && ctd.getContent().containsKey("vi")) {
							JSONObject jo = ctd.getContent().getJSONObject("vi");
							if(jo == null || jo.isEmpty())
								ctd.getContent().put("vi", pa.getPluginKeys());
						} else {
							ctd.getContent().put("vi", pa.getPluginKeys());
						}
					}
				}
				// Whether new or existing, the record is forced to be the default page. Its types
				// and dynproperty are refreshed from the area, and pluginKeys is overwritten only
				// when the area has some.
				ctd.setPage("--");
				if(pa.getPluginKeys() != null) ctd.setPluginKeys(pa.getPluginKeys());
				ctd.setPluginTypes(pa.getPluginTypes());
				ctd.setDynproperty(DynamicAssetService.dynamicProperty(pa.getPluginTypes()));
				// A record that has a uuid is updated in place, and one without is inserted.
				if(StringUtils.hasLength(ctd.getUuid())) {
					super.update(ctd.getUuid(), ctd);
				} else {
					super.add(ctd);
				}
				// Maps each plugin to its record's area: "--" for new records, the stored area for
				// existing ones. If the theme has several areas for one plugin, the last one wins.
				pagedynamic.put(ctd.getPlugin(), ctd.getArea());
			}
			// Registration happens only when something was processed, packageId is non-empty, and
			// the firm is not "CLOUD-MNGM". The three-argument overload passes "", so it never
			// registers.
			if(pagedynamic.size() > 0 && StringUtils.hasLength(packageId) && !"CLOUD-MNGM".equals(firm)) {
				// The package bean is looked up from the WebContext cache at call time rather than
				// injected.
				CMSPackageBO packageBO = WebContext.INSTANCE.cache().getBean(CMSPackageBO.class);
				packageBO.assetRegister(packageId, packageVersion, theme, pagedynamic);
			}
		}
	}
	
	public void initFirmKeys(String packageVersion, String firm, String theme) {
		initFirmKeys("", packageVersion, firm, theme);
	}

	@Override
	protected Class<CMSPluginDynamic> getClassConvetor() {
		return CMSPluginDynamic.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}

	@Override
	public void init() {
		// These indexes cover the firm, theme, plugin, dynproperty, area and page combinations
		// used by the queries above.
		ensureIndex("firm");
		ensureIndex("firm,theme");
		ensureIndex("firm,theme,plugin");
		ensureIndex("firm,theme,dynproperty");
		ensureIndex("firm,plugin,dynproperty");
		ensureIndex("firm,theme,plugin,dynproperty");
		ensureIndex("firm,theme,plugin,area");
		ensureIndex("firm,theme,plugin,area,page");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void afterStartup() {
		try {
			// Finds the classes under the configured scan URL that carry AssetReaderAnnotation.
			HashMap<String, ?> classes = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(), new String[] {AssetReaderAnnotation.class.getName()});
			
			if(!CollectionUtils.isEmpty(classes)) {
				for(String clsName : classes.keySet()) {
					Class<DynamicAssetReader> rdCls = (Class<DynamicAssetReader>)ClassUtils.forName(clsName);
					// Classes that do not extend DynamicAssetReader are skipped. For the rest,
					// each type in the annotation maps to the class, and a later class with the
					// same type replaces an earlier one.
					if(ClazzUtils.isExtendedFrom(rdCls, DynamicAssetReader.class)) {
						AssetReaderAnnotation ar = rdCls.getAnnotation(AssetReaderAnnotation.class);
						for(String ty : ar.types()) {
							logger.info("Asset {} is registered with {} type.", rdCls, ty);
							DynamicAssetService.keyTypes.put(ty, rdCls);
						}
					}
				}
			}
		} catch (Throwable e) {
			logger.warn("DynamicAssetReader regisred fail.", e);
		}
	}
}
