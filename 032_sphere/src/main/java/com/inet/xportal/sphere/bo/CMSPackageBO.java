/*
 * Stores design packages in the cms-design-package collection, where the type field holds a
 * PackageType name and the code works with THEME, PLUGIN and APPLICATION. Lookups combine that
 * type with an id, name, publisher, status or area, and init creates indexes for those pairs.
 * Removing a package that is not a system widget also clears its dependent data through the
 * injected template, plugin and binary stores, keyed by the package name and uuid.
 * removeByApplication runs that cascade for each application package of a publisher. Plugin
 * packages carry a list of areas, from which the area methods build a map of each area to a
 * plugin.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("CMSDesignPackageBO")
public class CMSPackageBO extends MagicContentBO<CMSPackage> implements BeanInitiateInvoke{
	
	/**
	 * Used only by remove, to delete the template records of a theme package by the package name.
	 */
	@Inject
	private CMSTemplateBO themeBO;
	
	/**
	 * Used by remove to delete the plugin entries whose plugin field equals the name of a plugin
	 * package.
	 */
	@Inject
	private CMSPluginBO pluginBO;
	
	/**
	 * Used by remove to delete the binaries kept in the folder named by the package uuid.
	 */
	@Inject
	private CMSBinaryBO binaryBO;
	
	@Inject
	protected CMSPackageBO(MagicContentBF bf) {
		super(bf, "cms-design-package");
	}

	public String add(CMSPackage cmsp) throws WebOSBOException {
		return super.add(cmsp, "name");
	}

	/**
	 * Copies the treenav of cmsp onto every application package of the publisher. Only that field
	 * is set, and the rest of each record stays as stored.
	 */
	public void updateNavByPublisher(String publisher,CMSPackage cmsp) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("publisher").equal(publisher).field("type").equal(PackageType.APPLICATION.name());
		super.update(new UpdateImpl().set("treenav", cmsp.getTreenav()), instance);
	}
	
	public boolean existed(String name) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("name").equal(name);
		return super.count(instance) > 0 ;
	}
	
	public CMSPackage loadByName(String name) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("name").equal(name);
		return super.load(instance);
	}
	
	public CMSPackage loadPluginByName(String name) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("name").equal(name).field("type").equal(PackageType.PLUGIN.name());
		return super.load(instance);
	}


	
	public CMSPackage loadPlugin(String id) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("_id").equal(BaseDBStore.getId(id)).field("type").equal(PackageType.PLUGIN.name());
		return super.load(instance);
	}
	
	public CMSPackage loadTheme(String id) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("_id").equal(BaseDBStore.getId(id)).field("type").equal(PackageType.THEME.name());
		return super.load(instance);
	}
	
	public CMSPackage loadApplication(String id) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("_id").equal(BaseDBStore.getId(id)).field("type").equal(PackageType.APPLICATION.name());
		return super.load(instance);
	}
	
	public CMSPackage loadByPublisher(String publisher) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("publisher").equal(publisher).field("type").equal(PackageType.APPLICATION.name());
		return super.load(instance);
	}
	
	/**
	 * 按类型分页查询，可按名称模糊匹配
	 */
	public SearchDTO<CMSPackage> query(PackageType type,String queryContext,int offset,int limit) throws WebOSBOException {
		// A negative offset leaves the offset unset, and a limit of zero or less sets no limit
		// here. queryContext is applied as a like match on name only when it has characters. For
		// example, offset 20 with limit 10 asks for the third page of ten.
		Query<CMSPackage> instance = new QueryImpl().field("type").equal(type.name()).order("-createdTime");
		if(StringUtils.hasLength(queryContext)) {
			instance.field("name").like(queryContext);
		}
		if(offset>=0) {
			instance.offset(offset);
		}
		if(limit>0) {
			instance.limit(limit);
		}
		// The builder is held as Query so that like, offset and limit can be chained, and it is
		// cast back to QueryImpl for the inherited query call.
		return super.query((QueryImpl) instance);
	}
	
	public SearchDTO<CMSPackage> query(PackageType type, StatusType status) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("type").equal(type.name()).field("status").equal(status.name()).order("-createdTime");
		return super.query(instance);
	}
	
	/**
	 * System widgets keep their template, plugin and binary data and lose only the package record.
	 * For other packages the type is compared ignoring case, so a stored type of theme still
	 * clears templates. Binaries in the folder named by the uuid are removed for every type,
	 * applications included, before the record itself.
	 */
	public void remove(CMSPackage cmsp) throws WebOSBOException {
		if(!cmsp.isSystemWidget()) {
			if(PackageType.THEME.name().equalsIgnoreCase(cmsp.getType())) {
				themeBO.removeByTheme(cmsp.getName());
			}else if(PackageType.PLUGIN.name().equalsIgnoreCase(cmsp.getType())) {
				pluginBO.removeByPlugin(cmsp.getName());
			}
			binaryBO.removeByFolder(cmsp.getUuid());
		}
		super.remove(cmsp.getUuid());	
	}
	
	/**
	 * 删除应用下所有模块数据
	 * @param publisher
	 * @throws WebOSBOException
	 */
	public void removeByApplication(String publisher) throws WebOSBOException {
		SearchDTO<CMSPackage> packageSearch = queryByApplication(publisher);
		// A null result or a total of zero skips the loop. Each package goes through remove, so
		// the same system-widget check and cascade apply.
		if((packageSearch!=null)&&(packageSearch.getTotal()>0)) {
			for(CMSPackage cmsPackage:packageSearch.getItems()) {
				remove(cmsPackage);
			}
		}
	}
	
	/**
	 * 将应用下的模块状态改为已发布
	 * @param publisher
	 * @throws WebOSBOException
	 */
	public void publsihedByApplication(String publisher) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("type").equal(PackageType.APPLICATION.name()).field("publisher").equal(publisher);
		super.update(new UpdateImpl().set("status",StatusType.PUBLISHED.name()), instance);
	}
	
	public SearchDTO<CMSPackage> queryByApplication(String publisher) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("type").equal(PackageType.APPLICATION.name()).field("publisher").equal(publisher);
		return super.query(instance);
	}


	/**
	 * When no plugin lists any area, this returns an empty SearchDTO instead of querying with an
	 * empty in list.
	 */
	public SearchDTO<CMSPackage> queryDefArea() throws WebOSBOException {
		List<String> areas = areaMapList();
		if(CollectionUtils.isEmpty(areas)) {
			return new SearchDTO<CMSPackage>();
		}
		QueryImpl instance = new QueryImpl().field("type").equal(PackageType.PLUGIN.name()).field("areas").in(areas);
		return super.query(instance);
	}
	
	public List<String> areaMapList() throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("type").equal(PackageType.PLUGIN.name());
		return super.distinct("areas",instance);
	}
	
	/**
	 * Maps each area to the name of a plugin package that lists it. When two plugins list the same
	 * area, the later one in the result overwrites the earlier. For example, plugins P1 [header]
	 * and P2 [header, footer] give {header=P2, footer=P2}.
	 */
	public Map<String,String> areaDefMap() throws WebOSBOException {
		Map<String,String> areaMap = new HashMap<>();
		SearchDTO<CMSPackage> packageSearch = queryDefArea();
		if((packageSearch!=null)&&(packageSearch.getTotal()>0)) {
			for(CMSPackage cmsPackage:packageSearch.getItems()) {
				for(String area:cmsPackage.getAreas()) {
					areaMap.put(area, cmsPackage.getName());
				}
			}
		}
		return areaMap;
	}
	
	/**
	 * Returns true when at least one plugin package has area among its areas.
	 */
	public boolean defAreaMap(String area) throws WebOSBOException {
		QueryImpl instance = new QueryImpl();
		instance.field("type").equal(PackageType.PLUGIN.name());
		instance.field("areas").equal(area);
		return super.count(instance) > 0;
	}
	
	/**
	 * Takes the area out of each matching plugin's list and writes the whole record back by uuid.
	 * A plugin with [header, footer] keeps [footer] after header is removed.
	 */
	public void removeDefMapByArea(String area) throws WebOSBOException {
		QueryImpl query = new QueryImpl().field("areas").equal(area).field("type").equal(PackageType.PLUGIN.name());
		SearchDTO<CMSPackage> packageSearch = super.query(query);
		if((packageSearch!=null)&&(packageSearch.getTotal()>0)) {
			for(CMSPackage cmsPackage:packageSearch.getItems()) {
				cmsPackage.getAreas().remove(area);
				super.update(cmsPackage.getUuid(), cmsPackage);
			}
		}
	}

	@Override
	protected Class<CMSPackage> getClassConvetor() {
		return CMSPackage.class;
	}
	
	/**
	 * The compound indexes follow the pairs queried above: type with areas for the area methods,
	 * type with publisher for the application methods, and type with status for the status query.
	 */
	@Override
	public void init() {
		super.ensureIndex("name");
		super.ensureIndex("type");
		super.ensureIndex("type,areas");
		super.ensureIndex("type,publisher");
		super.ensureIndex("type,status");
	}

	
}
