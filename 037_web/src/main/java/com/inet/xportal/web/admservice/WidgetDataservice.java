/*
 * Lists widgets for the caller's site. service first hands the request parameters to the widget
 * handler's query and returns whatever non-null object that gives. Otherwise it filters the widget
 * cache by site, and also by module when a "module" parameter is present, and returns the matches
 * as a list.
 */
package com.inet.xportal.web.admservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named( "widgetlist" )
@XPortalDataService( description = "Widgets service", roles = "$firm_admin" )
@XPortalPageRequest( uri = "system/widget/list", result = "json-xstream" )
public class WidgetDataservice extends DataServiceMarker
{
	@Override
	protected WebDataService service( final AbstractBaseAction action, final Map<String, Object> parameters )
			throws WebOSBOException
	{
		final Object object = ConfigureLoader.INSTANCE.ini().getSiteHandler().getWidgetHandler()
				.query( action.getSiteID(), parameters );
		if( object != null )
		{
			return new ObjectWebDataservice<Object>( object );
		}

		final String module = XParamUtils.getString( "module", parameters );
		if( StringUtils.hasLength( module ) )
		{
			// A blank module parameter counts as absent and lists the whole site instead.
			return new ListWebDataservice<TileDTO>( webpart( action.getSiteID(), module ) );
		}

		return new ListWebDataservice<TileDTO>( webpart( action.getSiteID() ) );
	}

	private List<TileDTO> webpart( final String site )
	{
		// An empty cache yields null rather than an empty list, and that null is what gets wrapped
		// in the list result.
		if( WidgetManager.INSTANCE.cache( false ).cacheSize() <= 0 )
		{
			return null;
		}

		final List<TileDTO> items = new ArrayList<TileDTO>();
		for( final String input : WidgetManager.INSTANCE.cache( false ).getKeys() )
		{
			final TileDTO item = WidgetManager.INSTANCE.cache( false ).getItem( input );
			// Only the site must match: with widgets a (site S1), b (S1) and c (S2) and site S1,
			// the list is a and b.
			if( site.equals( item.getSite() ) )
			{
				items.add( item );
			}
		}

		return items;
	}

	private List<TileDTO> webpart( final String site, final String module )
	{
		if( WidgetManager.INSTANCE.cache( false ).cacheSize() <= 0 )
		{
			return null;
		}

		final List<TileDTO> items = new ArrayList<TileDTO>();
		for( final String input : WidgetManager.INSTANCE.cache( false ).getKeys() )
		{
			final TileDTO item = WidgetManager.INSTANCE.cache( false ).getItem( input );
			// Both must match: with a (S1, module M), b (S1, module N) and c (S2, module M), site
			// S1 and module M give only a.
			if( site.equals( item.getSite() ) && module.equals( item.getModule() ) )
			{
				items.add( item );
			}
		}

		return items;
	}
}
