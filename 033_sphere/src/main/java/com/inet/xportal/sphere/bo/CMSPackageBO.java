/*
 * Keeps package records for plugins, themes and applications in "cms-design-package", told apart
 * by the type field and filtered by status, name, publisher, areas and pluginTypes. add treats the
 * name as a natural key: it overwrites an existing package, and for plugins it pushes plugin types
 * to the dynamic and area stores and starts a background update thread. The overridden update ties
 * plugin asset registrations to publish status unless the deployment is a marketplace, and
 * registration also creates dynamic property definitions from pluginModels. remove clears
 * dependent templates, plugin records, custom page entries, binaries and module files before the
 * record itself. init creates indexes, fills in missing indexID values and registers published
 * plugins.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.module.web.bo.PluginAssetBO;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.FirmDynProppertyBO;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.bo.PagePluginCustomBO;
import com.inet.xportal.nosql.web.data.DynPrimitive;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FirmDynPropperty;
import com.inet.xportal.sphere.admservice.CMSPluginDynamicUpdateProcess;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.utils.CMSDeployUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named( "CMSDesignPackageBO" )
public class CMSPackageBO extends MagicContentBO<CMSPackage> implements BeanInitiateInvoke
{

	@Inject
	private CMSTemplateBO themeBO;

	@Inject
	private CMSPluginBO pluginBO;

	@Inject
	private CMSBinaryBO binaryBO;

	@Inject
	private PagePluginCustomBO customBO;
	
	@Inject
	private PluginAssetBO assetBO;
	
	@Inject
	private FirmDynProppertyBO dynPropBO;
	
	/**
	 * Names the stored fields that are converted to JSONObject when documents are mapped to
	 * CMSPackage; childrenConvertMap hands this shared map to the base store.
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static
	{
		childrenConvert.put( "pluginKeys", JSONObject.class );
		childrenConvert.put( "pluginModels", JSONObject.class );

	}

	@Inject
	protected CMSPackageBO( @ContentContext( context = "CloudSphere" ) MagicContentBF bf )
	{
		super( bf, "cms-design-package" );
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap()
	{
		return childrenConvert;
	}

	/**
	 * Looks up the plugin ids registered as assets for this organisation and category, then
	 * returns the published plugins whose indexID is among them. It returns null, not an empty
	 * result, when nothing is registered.
	 */
	public SearchDTO<CMSPackage> pluginAvailable( String organId, String category )
	{
		List<String> pluginIds = assetBO.query( organId, category );
		if ( org.apache.shiro.util.CollectionUtils.isEmpty( pluginIds ) )
		{
			return null;
		}
		else
		{
			return publishedPluginIds( pluginIds );
		}
	}

	@Override
	public String add( CMSPackage cmsp ) throws WebOSBOException
	{
		// This uses super.update, not the override below, so replacing an existing package leaves
		// its asset registrations unchanged.
		CMSPackage source = loadByName( cmsp.getName() );
		if ( source == null )
		{
			return super.add( cmsp );
		}
		// an existing package with the same name is overwritten instead of duplicated
		super.update( source.getUuid(), cmsp );
		// Only plugin packages propagate their plugin types and keys to the dynamic and area
		// stores after being replaced.
		if ( PackageType.PLUGIN.name().equals( cmsp.getType() ) )
		{
			WebContext.INSTANCE.cache()
					.getBean( CMSPluginDynamicBO.class )
					.pluginTypeUpdate( cmsp.getName(), cmsp.getPluginTypes(),
							cmsp.getPluginKeys() );
			WebContext.INSTANCE.cache()
					.getBean( CMSPluginAreaBO.class )
					.pluginTypeUpdate( cmsp.getName(), cmsp.getPluginTypes(), cmsp.getPluginKeys() );
			// The update process runs on a new thread, so add returns without waiting for it to
			// finish.
			new Thread( new CMSPluginDynamicUpdateProcess( cmsp.getName() ) ).start();
		}

		// The stored record keeps its original uuid, which is returned instead of a new one.
		return source.getUuid();
	}

	public void updateNavByPublisher( String publisher, CMSPackage pkg ) throws WebOSBOException
	{
		// Sets treenav on every application package of the publisher, not just one.
		QueryImpl query = new QueryImpl().field( "publisher" ).equal( publisher )
				.field( "type" ).equal( PackageType.APPLICATION.name() );
		super.update( (UpdateImpl) new UpdateImpl().set( "treenav", pkg.getTreenav() ), query );
	}

	public boolean existed( String name ) throws WebOSBOException
	{
		return super.count( new QueryImpl().field( "name" ).equal( name ) ) > 0;
	}

	/**
	 * Returns true when no package has this name or when the existing one is flagged as a system
	 * widget.
	 */
	public boolean systemWidget( String name ) throws WebOSBOException
	{
		CMSPackage old = loadByName( name );
		return old == null || old.isSystemWidget();
	}

	public CMSPackage loadByName( String name ) throws WebOSBOException
	{
		return super.load( new QueryImpl().field( "name" ).equal( name ) );
	}

	public SearchDTO<CMSPackage> query( PackageType type, String keyword, int currentPage, int pageSize )
			throws WebOSBOException
	{
		return this.query( type, null, keyword, currentPage, pageSize );
	}

	/**
	 * Results come newest first. The status argument is matched against the "areas" field and
	 * keyword as a like pattern on name. currentPage is passed to offset unchanged, a negative
	 * value skips the offset, and a pageSize of 0 or less means no limit.
	 */
	public SearchDTO<CMSPackage> query( PackageType type, String status, String keyword, int currentPage, int pageSize )
			throws WebOSBOException
	{
		Query query = new QueryImpl().field( "type" ).equal( type.name() ).order( "-createdTime" );
		if ( StringUtils.hasLength( status ) )
		{
			query.field( "areas" ).equal( status );
		}
		if ( StringUtils.hasLength( keyword ) )
		{
			query.field( "name" ).like( keyword );
		}
		if ( currentPage >= 0 )
		{
			query.offset( currentPage );
		}
		if ( pageSize > 0 )
		{
			query.limit( pageSize );
		}
		return super.query( (QueryImpl) query );
	}

	public SearchDTO<CMSPackage> query( PackageType type, StatusType status ) throws WebOSBOException
	{
		return super.query( (QueryImpl) new QueryImpl().field( "type" ).equal( type.name() )
				.field( "status" ).equal( status.name() ).order( "-createdTime" ) );
	}

	public long statusCount( PackageType type, StatusType status ) throws WebOSBOException
	{
		return super.count( (QueryImpl) new QueryImpl().field( "type" ).equal( type.name() )
				.field( "status" ).equal( status.name() ) );
	}

	/**
	 * Matches plugins by name, whereas publishedPluginIds matches them by indexID.
	 */
	public SearchDTO<CMSPackage> publishedPlugin( List<String> pluginIds ) throws WebOSBOException
	{
		return super.query( (QueryImpl) new QueryImpl().field( "name" ).in( pluginIds )
				.field( "status" ).equal( StatusType.PUBLISHED.name() ).field( "type" )
				.equal( PackageType.PLUGIN.name() ) );
	}

	public SearchDTO<CMSPackage> publishedPluginIds( List<String> pluginIds ) throws WebOSBOException
	{
		// An empty type skips the pluginTypes filter in the overload below.
		return publishedPluginIds( pluginIds, "" );
	}

	public SearchDTO<CMSPackage> publishedPluginIds( List<String> pluginIds, String type ) throws WebOSBOException
	{
		QueryImpl query = (QueryImpl) new QueryImpl().field( "indexID" ).in( pluginIds )
				.field( "status" ).equal( StatusType.PUBLISHED.name() ).field( "type" )
				.equal( PackageType.PLUGIN.name() );
		if ( StringUtils.hasLength( type ) )
		{
			// packages without plugin types apply to every type
			query.and(
					query.or( query.criteria( "pluginTypes" ).doesNotExist(),
							query.criteria( "pluginTypes" ).sizeEq( 0 ),
							query.criteria( "pluginTypes" ).equal( type ) ) );
		}
		return super.query( query );
	}

	public CMSPackage loadPluginByName( String name ) throws WebOSBOException
	{
		return super.load( new QueryImpl().field( "name" ).equal( name ).field( "type" )
				.equal( PackageType.PLUGIN.name() ) );
	}

	public SearchDTO<CMSPackage> queryPluginByNames( Collection<String> names ) throws WebOSBOException
	{
		return super.query( (QueryImpl) new QueryImpl().field( "name" ).in( names ).field( "type" )
				.equal( PackageType.PLUGIN.name() ) );
	}

	public CMSPackage publishedPluginByName( String name ) throws WebOSBOException
	{
		return super.load( new QueryImpl().field( "name" ).equal( name ).field( "status" ).equal( StatusType.PUBLISHED.name() )
				.field( "type" ).equal( PackageType.PLUGIN.name() ) );
	}

	public CMSPackage loadPlugin( String id ) throws WebOSBOException
	{
		// The type clause means an id that belongs to a package of another type does not match.
		return super.load( (QueryImpl) new QueryImpl().field( "_id" ).equal( BaseDBStore.getId( id ) ).field( "type" )
				.equal( PackageType.PLUGIN.name() ) );
	}

	public CMSPackage loadTheme( String id ) throws WebOSBOException
	{
		return super.load( (QueryImpl) new QueryImpl().field( "_id" ).equal( BaseDBStore.getId( id ) ).field( "type" )
				.equal( PackageType.THEME.name() ) );
	}

	public CMSPackage loadApplication( String id ) throws WebOSBOException
	{
		return super.load( (QueryImpl) new QueryImpl().field( "_id" ).equal( BaseDBStore.getId( id ) ).field( "type" )
				.equal( PackageType.APPLICATION.name() ) );
	}

	public CMSPackage loadByPublisher( String publisher ) throws WebOSBOException
	{
		return super.load( new QueryImpl().field( "publisher" ).equal( publisher ).field( "type" )
				.equal( PackageType.APPLICATION.name() ) );
	}

	public void remove( CMSPackage cmsp ) throws WebOSBOException
	{
		// A system widget keeps its dependent data, and only its asset registration and its own
		// record are removed.
		if ( !cmsp.isSystemWidget() )
		{
			if ( PackageType.THEME.name().equalsIgnoreCase( cmsp.getType() ) )
			{
				themeBO.removeByTheme( cmsp.getName() );
				customBO.removeByTheme( "SphereTilesContext", cmsp.getName() );
			}
			else if ( PackageType.PLUGIN.name().equalsIgnoreCase( cmsp.getType() ) )
			{
				pluginBO.removeByPlugin( cmsp.getName() );
				customBO.removeByArea( "SphereTilesContext", cmsp.getName() );
			}
			// For any non-system type, the binaries stored under the package uuid and the module
			// files named after the package are removed.
			binaryBO.removeByFolder( cmsp.getUuid() );
			ConfigureLoader.INSTANCE.getFsHandler().moduleRemove( cmsp.getName() );
		}
		if ( StringUtils.hasLength( cmsp.getIndexID() ) )
		{
			assetBO.removeByPluginID( cmsp.getIndexID() );
		}
		// The record is removed last, after its dependents.
		super.remove( cmsp.getUuid() );
	}

	public void removeByApplication( String publisher ) throws WebOSBOException
	{
		SearchDTO<CMSPackage> sps = queryByApplication( publisher );
		if ( sps != null && sps.getTotal() > 0 )
		{
			for ( CMSPackage sp : sps.getItems() )
			{
				// Each package goes through remove so that it gets the same clean-up of dependent
				// data.
				remove( sp );
			}
		}
	}

	public void publsihedByApplication( String publisher ) throws WebOSBOException
	{
		QueryImpl query = new QueryImpl().field( "type" ).equal( PackageType.APPLICATION.name() )
				.field( "publisher" ).equal( publisher );
		// Marks every application package of the publisher as published with one bulk update.
		super.update( (UpdateImpl) new UpdateImpl().set( "status", StatusType.PUBLISHED.name() ), query );
	}

	public SearchDTO<CMSPackage> queryByApplication( String publisher ) throws WebOSBOException
	{
		return super.query( (QueryImpl) new QueryImpl().field( "type" ).equal( PackageType.APPLICATION.name() )
				.field( "publisher" ).equal( publisher ) );
	}

	public SearchDTO<CMSPackage> queryDefArea() throws WebOSBOException
	{
		List<String> mapA = areaMapList();
		if ( CollectionUtils.isEmpty( mapA ) )
		{
			// Returns an empty result when no plugin claims any area, instead of running an "in"
			// query with an empty list.
			return new SearchDTO<CMSPackage>();
		}
		return super
				.query( new QueryImpl().field( "type" ).equal( PackageType.PLUGIN.name() ).field( "areas" ).in( mapA ) );
	}

	public List<String> areaMapList() throws WebOSBOException
	{
		// Lists the distinct area names claimed by plugin packages.
		return super.distinct( "areas",
				(QueryImpl) new QueryImpl().field( "type" ).equal( PackageType.PLUGIN.name() ).field( "areas" )
						.exists() );
	}

	/**
	 * Maps each area to a plugin name. When two plugins claim the same area, for example P1 with
	 * [header] and P2 with [header, footer], header maps to whichever of them is iterated last.
	 */
	public Map<String, String> areaDefMap() throws WebOSBOException
	{

		Map<String, String> defMap = new HashMap<String, String>();
		SearchDTO<CMSPackage> pkgs = queryDefArea();
		if ( pkgs != null && pkgs.getTotal() > 0 )
		{
			for ( CMSPackage pkg : pkgs.getItems() )
			{
				for ( String area : pkg.getAreas() )
				{
					defMap.put( area, pkg.getName() );
				}
			}
		}
		return defMap;
	}

	public boolean defAreaMap( String area ) throws WebOSBOException
	{
		// Returns true when any plugin package claims this area.
		return super.count( new QueryImpl().field( "type" ).equal( PackageType.PLUGIN.name() ).field( "areas" )
				.equal( area ) ) > 0;
	}

	public void removeDefMapByArea( String area ) throws WebOSBOException
	{
		SearchDTO<CMSPackage> packages = super.query( (QueryImpl) new QueryImpl().field( "areas" ).equal( area ).field( "type" )
				.equal( PackageType.PLUGIN.name() ) );
		if ( packages != null && packages.getTotal() > 0 )
		{
			for ( CMSPackage pkg : packages.getItems() )
			{
				// Drops the area from the package's list and saves the package through
				// super.update, so asset registrations are left unchanged.
				pkg.getAreas().remove( area );
				super.update( pkg.getUuid(), pkg );
			}
		}
		return;
	}

	public List<String> pluginAreaMap( List<String> area )
	{
		// Returns the names of plugin packages that claim any of the given areas.
		return super.distinct( "name", (QueryImpl) new QueryImpl().field( "areas" ).in( area ).field( "type" )
				.equal( PackageType.PLUGIN.name() ) );
	}

	public SearchDTO<CMSPackage> pluginScope( String type ) throws WebOSBOException
	{
		QueryImpl query = (QueryImpl) new QueryImpl().field( "type" ).equal( PackageType.PLUGIN.name() )
				.field( "status" ).equal( StatusType.PUBLISHED.name() );
		if ( StringUtils.hasLength( type ) )
		{
			query.and(
					query.or( query.criteria( "pluginTypes" ).doesNotExist(),
							query.criteria( "pluginTypes" ).sizeEq( 0 ),
							query.criteria( "pluginTypes" ).equal( type ) ) );
		}
		return super.query( query );
	}

	public SearchDTO<CMSPackage> themeScope( String type ) throws WebOSBOException
	{
		QueryImpl query = (QueryImpl) new QueryImpl().field( "type" ).equal( PackageType.THEME.name() )
				.field( "status" ).equal( StatusType.PUBLISHED.name() );
		// Themes are filtered on the same pluginTypes rule as plugins: no types, an empty list, or
		// a list containing the given type.
		if ( StringUtils.hasLength( type ) )
		{
			query.and(
					query.or( query.criteria( "pluginTypes" ).doesNotExist(),
							query.criteria( "pluginTypes" ).sizeEq( 0 ),
							query.criteria( "pluginTypes" ).equal( type ) ) );
		}
		return super.query( query );
	}
	
	public void assetRegister( String organId, String assetCategory, String identityKey, Map<String, String> pluginAssetMap )
	{
		// Only the map keys that name an existing plugin package are registered; each map value
		// becomes that package's attach description.
		if ( !org.apache.shiro.util.CollectionUtils.isEmpty( pluginAssetMap ) )
		{
			SearchDTO<CMSPackage> searchDTO = queryPluginByNames( pluginAssetMap.keySet() );
			if ( searchDTO != null && searchDTO.getTotal() > 0 )
			{
				for ( CMSPackage pkg : searchDTO.getItems() )
				{
					assetRegister( pkg, organId, assetCategory, identityKey, pluginAssetMap.get( pkg.getName() ) );
				}
			}
		}
	}
	
	public void assetRegister( CMSPackage pkg, String organId )
	{
		// This registers for the shared "CLOUD-MNGM" organisation, with the given id (init passes the
		// application) as category and an empty identity key and description.
		assetRegister( pkg, "CLOUD-MNGM", organId, "", "" );
	}
	
	public void assetRegister( CMSPackage pkg, String organId, String assetCategory, String identityKey, String attachDesc )
	{
		// A blank category falls back to "CLOUD-MNGM", and after the asset is added the package's
		// dynamic properties are registered for the same organisation.
		assetBO.add( organId, StringUtils.hasLength( assetCategory ) ? assetCategory : "CLOUD-MNGM",
				identityKey, attachDesc, pkg.getIndexID(), pkg.getName() );
		dynPropertyRegister( pkg, organId );
	}
	
	public void dynPropertyRegister( CMSPackage pkg, String organId )
	{
		// Nothing is registered without a pluginModels object that has a "modelName" key.
		if ( pkg == null || pkg.getPluginModels() == null || pkg.getPluginModels().isEmpty() ||
				!JSONUtils.hasKey( pkg.getPluginModels(), "modelName" ) )
		{
			return;
		}
		// remaining entries map field names to DynPrimitive type names
		String modelName = XParamUtils.getString( pkg.getPluginModels().get( "modelName" ) );
		for ( Object fieldName : pkg.getPluginModels().keySet() )
		{
			if ( "modelName".equals( fieldName.toString() ) )
			{
				continue;
			}
			String fieldType = pkg.getPluginModels().getString( fieldName.toString() );
			try
			{
				// A field type that does not resolve makes this throw; the warning below is logged
				// and the loop moves on to the next field.
				DynPrimitive primitive = DynPrimitive.valueOf( fieldType );
				if ( primitive == null )
				{
					continue;
				}
				FirmDynPropperty pp = new FirmDynPropperty();
				pp.setOrganId( organId );
				pp.setModelName( modelName );
				pp.setFieldName( fieldName.toString() );
				pp.setFieldType( primitive.name() );
				// Creates one FirmDynPropperty per field, for example
				// {"modelName":"Order","total":T} gives field total of model Order with type T.
				dynPropBO.add( pp );
			}
			catch ( Throwable e )
			{
				logger.warn( "Model {} is defined bad format.", pkg.getPluginModels(), e );
			}
		}
	}
	
	@Override
	public void update( String id, CMSPackage data ) throws WebOSBOException
	{
		// Outside a marketplace, saving a plugin that has an indexID registers its asset under
		// "CLOUD-MNGM" when its status is published, and removes its asset registration for any
		// other status. This sync runs before the record is written.
		if ( PackageType.PLUGIN.name().equals( data.getType() ) && StringUtils.hasLength( data.getIndexID() ) &&
				!CMSDeployUtil.marketplace() )
		{
			if ( StatusType.PUBLISHED.name().equals( data.getStatus() ) )
			{
				assetRegister( data, "CLOUD-MNGM" );
			}
			else
			{
				assetBO.removeByPluginID( data.getIndexID() );
			}
		}
		super.update( id, data );
	}

	@Override
	protected Class<CMSPackage> getClassConvetor()
	{
		return CMSPackage.class;
	}

	public void init()
	{
		// These indexes match the type, status, areas, pluginTypes, publisher and indexID filters
		// used by the queries in this class.
		ensureIndex( "name" );
		ensureIndex( "type" );
		ensureIndex( "type,areas" );
		ensureIndex( "type,status,pluginTypes" );
		ensureIndex( "type,status,areas" );
		ensureIndex( "type,publisher" );
		ensureIndex( "type,status" );
		ensureIndex( "type,indexID" );
		ensureIndex( "type,indexID,status" );
		// fill in indexID for plugin packages that lack it
		SearchDTO<CMSPackage> pkgs = super.query( (QueryImpl) new QueryImpl().field( "type" ).equal( PackageType.PLUGIN.name() )
				.field( "indexID" ).doesNotExist() );
		if ( pkgs != null && pkgs.getTotal() > 0 )
		{
			for ( CMSPackage tmp : pkgs.getItems() )
			{
				// The indexID starts as an empty string and is replaced by the uuid of the plugin
				// named by index when one is found. The field then exists either way, so this
				// backfill does not pick up the same package again.
				tmp.setIndexID( "" );
				if ( StringUtils.hasLength( tmp.getIndex() ) )
				{
					CMSPlugin newPlugin = pluginBO.loadByName( tmp.getIndex() );
					if ( newPlugin != null )
					{
						tmp.setIndexID( newPlugin.getUuid() );
					}
				}
				super.update( tmp.getUuid(), tmp );
			}
		}
		if ( !CMSDeployUtil.marketplace() )
		{
			pkgs = query( PackageType.PLUGIN, StatusType.PUBLISHED );
			if ( pkgs != null && pkgs.getTotal() > 0 )
			{
				for ( CMSPackage pkg : pkgs.getItems() )
				{
					// Each published plugin is registered under "CLOUD-MNGM" with the application
					// name as its asset category.
					assetRegister( pkg, CMSDeployUtil.application() );
				}
			}
		}
	}
}
