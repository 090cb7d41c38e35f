package com.inet.xportal.web.bo.system;

import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

/**
 * This is a BO for data services.
 * 
 */
@Named( "DataServiceBO" )
public class DataServiceBO
{
    /**
     * Query data services from the cache.
     * 
     * @return List of {@link DataServiceDTO} data services
     */
    public List<DataServiceDTO> query()
    {
        // Always returns a new list, empty when the cache holds nothing. Order follows the cache's
        // key iteration.
        List<DataServiceDTO> dataServices = new ArrayList<DataServiceDTO>();
        if ( DataServiceManager.INSTANCE.cache().cacheSize() > 0 )
        {
            for ( String key : DataServiceManager.INSTANCE.cache().getKeys() )
            {
                DataServiceDTO dataService = DataServiceManager.INSTANCE.cache().getItem( key );
                dataServices.add( dataService );
            }
        }
        return dataServices;

    }
}
