/*
 * Keeps TWPDataModel records, keyed by name and module, in a collection chosen by each subclass.
 * When the module is "_##", every keyed lookup, query and remove here also filters on site. The
 * other modules match across sites. Paged searches read key, pageNumber and pageSize from a
 * parameter map. All deletes go through the overridden remove methods, and these do nothing while
 * ConfigureLoader reports site sharing. init creates the single-field and compound indexes that
 * these filters use.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.model.TWPDataModel;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * base business for twp
 */
public abstract class BaseMongoBO extends MagicContentBO<TWPDataModel> implements BeanInitiateInvoke{

	protected BaseMongoBO(MagicContentBF bf, String magicCollection){
		super(bf, magicCollection);
	}

	@Override
	protected Class<TWPDataModel> getClassConvetor() {
		return TWPDataModel.class;
	}
	
	/**
	 * Insert-if-absent: looks the record up by site, name and module first. If one exists it is
	 * returned unchanged and the argument is not stored. Otherwise the new uuid from add is
	 * written into the argument, which is then returned.
	 */
	@Override
	public TWPDataModel addLoad(TWPDataModel model)throws WebOSBOException{
		TWPDataModel previousModel=	this.loadByKey(model.getSite(), model.getName(), model.getModule());
		if(previousModel==null){
			model.setUuid(super.add(model));
			return model;
		}
		return previousModel;
	}
	
	/**
	 * True when at least one record uses the module. For "_##" the count is limited to the given
	 * site.
	 */
	public boolean moduleExisted(String site,String module){
		Query query=(Query) new QueryImpl().field("module").equal(module);
		// the "_##" module is kept per site
		if("_##".equals(module)){
			query.field("site").equal(site);
		}
		return super.count((QueryImpl<JSONDB>) query)>0;
	}
	
	public List<String> excluseModules(List<String> includes)throws WebOSBOException{
		Query query=new QueryImpl();
		return super.distinct("module",(QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Counts the record with this uuid only while its version is 0 and its modified is either 0 or
	 * different from the given value. A stored modified equal to the argument makes the result
	 * false.
	 */
	public boolean updateEnabled(String uuid,long modified){
		Query query=(Query) new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid));
		query.field("version").equal(0);
		query.and(query.or((Criteria) query.criteria("modified").equal(0),(Criteria) query.criteria("modified").notEqual(modified)));
		return super.count((QueryImpl<JSONDB>) query)>0;
	}
	
	public TWPDataModel load(final String site, final String name, final String module)throws WebOSBOException{
		return this.loadByKey(site, name, module);
	}
	
	public TWPDataModel load(final String site, final String uuid)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("_id").equal(BaseDBStore.getId(uuid));
		return super.load((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * The name and module must both match. Site joins the filter only for "_##", so a name from
	 * another site's "_##" module is not found.
	 */
	public TWPDataModel loadByKey(String site,String name, String module)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("name").equal(name);
		query.field("module").equal(module);
		if("_##".equals(module)){
			query.field("site").equal(site);
		}
		return super.load((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Matches every record whose module is in the list. The loadTemplate flag only decides whether
	 * retrievedFields is applied to the template field.
	 */
	public SearchDTO<TWPDataModel> query(final List<String> module,boolean loadTemplate)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("module").in(module);
		if(loadTemplate){
			query.retrievedFields(false,"template");
		}
		return super.query((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Mutates the caller's map: each stored name for the module, or for all modules when module is
	 * empty, is removed as a key. For example, keys {a, b} with a already stored leave {b}. Only
	 * the name field is requested, since nothing else is read.
	 */
	public void newFilesQuery(String site,String module,Map<String,String> newModels)throws WebOSBOException{
		Query query=new QueryImpl().retrievedFields(true,"name");
		if(StringUtils.hasLength(module)){
			query.field("module").equal(module);
			if("_##".equals(module)){
				query.field("site").equal(site);
			}
		}
		SearchDTO<TWPDataModel> existedMagics=super.query((QueryImpl<JSONDB>) query);
		if(existedMagics!=null&&existedMagics.getTotal()>0){
			for(TWPDataModel existedMagic:existedMagics.getItems()){
				newModels.remove(existedMagic.getName());
			}
		}
	}
	
	/**
	 * No module or site filter is applied here. Key becomes a like-match on name, and a null param
	 * map leaves the query unpaged.
	 */
	public SearchDTO<TWPDataModel> query(String site,Map<String,Object> param,boolean loadTemplate)throws WebOSBOException{
		Query query=new QueryImpl();
		if(param!=null){
			String key=XParamUtils.getString("key", param);
			if(StringUtils.hasLength(key)){
				query.field("name").like(key);
			}
			// Paging defaults to page 0 of size 10. For example, pageNumber 2 and pageSize 10 give
			// offset 20, limit 10.
			int pageNumber=XParamUtils.getInteger("pageNumber", param, 0);
			int pageSize=XParamUtils.getInteger("pageSize", param,10);
			query.limit(pageSize).offset(pageNumber*pageSize);
		}
		if(loadTemplate){
			query.retrievedFields(false,"template");
		}
		return super.query((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Same as the previous query, plus an optional module filter, scoped by site for "_##". An
	 * empty module skips both filters.
	 */
	public SearchDTO<TWPDataModel> query(String site,String module,Map<String,Object> param,boolean loadTemplate)throws WebOSBOException{
		Query query=new QueryImpl();
		if(StringUtils.hasLength(module)){
			query.field("module").equal(module);
			if("_##".equals(module)){
				query.field("site").equal(site);
			}
		}
		if(param!=null){
			String key=XParamUtils.getString("key", param);
			if(StringUtils.hasLength(key)){
				query.field("name").like(key);
			}
			int pageNumber=XParamUtils.getInteger("pageNumber", param, 0);
			int pageSize=XParamUtils.getInteger("pageSize", param,10);
			query.limit(pageSize).offset(pageNumber*pageSize);
		}
		if(loadTemplate){
			query.retrievedFields(false,"template");
		}
		return super.query((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * The plugin value is always filtered on the theme field, even when null. The module and
	 * paging rules match the other query overloads.
	 */
	public SearchDTO<TWPDataModel> query(String site,String module,String plugin,Map<String,Object> param,boolean loadTemplate)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("theme").equal(plugin);
		if(StringUtils.hasLength(module)){
			query.field("module").equal(module);
			if("_##".equals(module)){
				query.field("site").equal(site);
			}
		}
		if(param!=null){
			String key=XParamUtils.getString("key", param);
			if(StringUtils.hasLength(key)){
				query.field("name").like(key);
			}
			int pageNumber=XParamUtils.getInteger("pageNumber", param, 0);
			int pageSize=XParamUtils.getInteger("pageSize", param,10);
			query.limit(pageSize).offset(pageNumber*pageSize);
		}
		if(loadTemplate){
			query.retrievedFields(false,"template");
		}
		return super.query((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Deletes records whose theme equals the plugin within the optional module. Like every remove
	 * here, it is skipped under site sharing.
	 */
	public void removeByPlugin(final String site,final String module,final String plugin)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("theme").equal(plugin);
		if(StringUtils.hasLength(module)){
			query.field("module").equal(module);
			if("_##".equals(module)){
				query.field("site").equal(site);
			}
		}
		remove((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Unlike removeByPlugin, an empty plugin here drops the theme filter, so module alone or
	 * nothing at all narrows the result.
	 */
	public SearchDTO<TWPDataModel> queryByPlugin(String site,String module,String plugin)throws WebOSBOException{
		Query query=new QueryImpl();
		if(StringUtils.hasLength(plugin)){
			query.field("theme").equal(plugin);
		}
		if(StringUtils.hasLength(module)){
			query.field("module").equal(module);
			if("_##".equals(module)){
				query.field("site").equal(site);
			}
		}
		return super.query((QueryImpl<JSONDB>) query);
	}
	
	/**
	 * Replaces only the template field of the record identified by object.
	 */
	public void update(String object,String template)throws WebOSBOException{
		UpdateImpl update=(UpdateImpl) new UpdateImpl().set("template", template);
		super.update(object, update);
	}
	
	/**
	 * The site check sits outside the hasLength test, but "_##" is never empty, so the outcome
	 * matches the other methods.
	 */
	public void removeByName(String site,String module,String name)throws WebOSBOException{
		Query query=(Query) new QueryImpl().field("name").equal(name);
		if(StringUtils.hasLength(module)){
			query.field("module").equal(module);
		}
		if("_##".equals(module)){
			query.field("site").equal(site);
		}
		remove((QueryImpl<JSONDB>) query);
	}
	
	public void removeBySite(final String site)throws WebOSBOException{
		remove((QueryImpl<JSONDB>) new QueryImpl());
	}
	
	public void removeBySite(final String site,List<String> excluses)throws WebOSBOException{
		remove((QueryImpl<JSONDB>) (Query) new QueryImpl().field("module").notIn(excluses));
	}

	/**
	 * These three overrides guard every delete path in this class. When siteShare is true they
	 * return silently without removing anything.
	 */
	@Override
	public void removeAll() throws WebOSBOException {
		if(!ConfigureLoader.INSTANCE.siteShare()){
			super.removeAll();
		}
	}

	@Override
	public void remove(String uuid) throws WebOSBOException {
		if(!ConfigureLoader.INSTANCE.siteShare()){
			super.remove(uuid);
		}
	}

	@Override
	public void remove(QueryImpl<JSONDB> query) throws WebOSBOException {
		if(!ConfigureLoader.INSTANCE.siteShare()){
			super.remove(query);
		}
	}

	/**
	 * The compound indexes mirror the filter combinations built above, for example site, module
	 * and name for keyed "_##" lookups, and version with modified for updateEnabled.
	 */
	@Override
	public void init() {
		this.ensureIndex("module");
		this.ensureIndex("site,module");
		this.ensureIndex("theme");
		this.ensureIndex("name");
		this.ensureIndex("module,theme");
		this.ensureIndex("module,name");
		this.ensureIndex("site,module,name");
		this.ensureIndex("module,name,region");
		this.ensureIndex("region");
		this.ensureIndex("theme,region");
		this.ensureIndex("theme,region,module,site");
		this.ensureIndex("version,modified");
	}
}
