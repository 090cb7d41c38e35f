/*
 * Builds the list of cached applications that the current user may open. An application is skipped
 * when its name is in the comma-separated denied list from SecurityUtil, when it has no homepage,
 * or when PageAccessTag.pageAccess refuses its homepage page. The survivors are wrapped in a
 * ListWebDataservice. An empty application cache yields an empty list.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.ApplicationManager;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.security.tag.PageAccessTag;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * This is a implement for calling Application LIST.
 * 
 */
@Named( "applicationlist" )
@XPortalDataService( description = "Application service", roles = "$community" )
@XPortalPageRequest( uri = "system/application/list", result = "json-xstream", inherit = true )
public class ApplicationListDataservice
    extends DataServiceMarker
{

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings( "unchecked" )
    protected WebDataService service( AbstractBaseAction action, Map<String, Object> extraParams )
        throws WebOSBOException
    {
        List<ApplicationDTO> webos = new ArrayList<ApplicationDTO>();
        if ( ApplicationManager.INSTANCE.application().cacheSize() > 0 )
        {
            List<String> denieds = new ArrayList<String>();
            // The denied list is split on "," without trimming. For "a, b" the entries are "a" and
            // " b", so an application named "b" is not denied.
            String denied = SecurityUtil.deniedAppliactions();

            if ( StringUtils.hasLength( denied ) )
            {
                denieds.addAll( CollectionUtils.asList( denied.split( "," ) ) );
            }

            for ( String str : ApplicationManager.INSTANCE.application().getKeys() )
            {
                ApplicationDTO os = ApplicationManager.INSTANCE.application().getItem( str );
                // An application passes this filter when no names are denied or its own name is
                // absent from the list, and it also has a non-empty homepage.
                if ( ( CollectionUtils.isEmpty( denieds ) || !denieds.contains( os.getName() ) )
                    && StringUtils.hasLength( os.getHomepage() ) )
                {
                    // The homepage page is looked up in the action context from the URI that
                    // PageUtil.uriBuilder makes from module and homepage. Access is then checked
                    // against the action's context path and its firm and site prefixes.
                    if ( PageAccessTag.pageAccess( action.getContextDTO().page( PageUtil.uriBuilder( os.getModule(),
                                                                                                     os.getHomepage() ) ),
                                                   action.getCtxPath(), action.getFirmPrefix(),
                                                   action.getSitePrefix() ) )
                    {
                        webos.add( os );
                    }
                }
            }
        }
        // The result is never null; it may be an empty list.
        return new ListWebDataservice<ApplicationDTO>( webos );
    }
}
