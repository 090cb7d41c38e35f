/*
 * Copies every cached data-service entry from DataServiceManager into a newly built list, so
 * callers receive a list of their own rather than the cache.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.data.DataServiceDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Named;

@Named("DataServiceBO")
public class DataServiceBO {

    public List<DataServiceDTO> query() {
        List<DataServiceDTO> list = new ArrayList<DataServiceDTO>();
        // When the cache is empty the loop is skipped, and an empty list is returned rather than
        // null.
        if (DataServiceManager.INSTANCE.cache().cacheSize() > 0) {
            Iterator<String> iterator = DataServiceManager.INSTANCE.cache().getKeys().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                list.add(DataServiceManager.INSTANCE.cache().getItem(key));
            }

        }
        return list;
    }
}
