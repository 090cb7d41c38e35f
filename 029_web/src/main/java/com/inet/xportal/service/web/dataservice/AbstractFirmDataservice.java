/*
 * Gives data services a base class with helpers that find the firm names registered under a gate's
 * category. Each lookup first loads the category with loadOneGate. It then queries the pair-value
 * BO by the category uuid and reads the PairValueModel items of the returned SearchDTO.
 * getServiceID maps one firm name to its pair-value uuid, and the list overload collects every
 * value. The two filtering overloads narrow a caller's firm down to that firm only when it is
 * registered.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.service.web.model.ServiceCategoryModel;
import com.inet.xportal.web.interfaces.DataServiceMarker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFirmDataservice extends DataServiceMarker
{
    /**
     * Matching ignores case, so "ABC" finds a value stored as "abc". The first match in query
     * order wins. Null comes back when the gate has no category, no values are stored or no value
     * matches.
     */
    protected final String getServiceID(ServiceCategoryBO categoryBO, String gateName, String serviceName)
    {
        ServiceCategoryModel catalog = categoryBO.loadOneGate(gateName);
        if (catalog == null)
        {
            return null;
        }
        SearchDTO finds = categoryBO.getPvalueBO().query(catalog.getUuid());
        if (finds != null && finds.getTotal() > 0)
        {
            @SuppressWarnings("rawtypes")
            List items = finds.getItems();
            for (@SuppressWarnings("unchecked")
            Iterator<PairValueModel> it = items.iterator(); it.hasNext();)
            {
                PairValueModel model = it.next();
                if (model.getValue().equalsIgnoreCase(serviceName))
                {
                    return model.getUuid();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null when the gate has no category, but an empty list when the category exists with
     * no values, so callers can tell the two cases apart.
     */
    protected final List<String> getAvailableFirms(ServiceCategoryBO categoryBO, String gateName)
    {
        ServiceCategoryModel catalog = categoryBO.loadOneGate(gateName);
        if (catalog == null)
        {
            return null;
        }
        List<String> serviceFirms = new ArrayList<>();
        SearchDTO finds = categoryBO.getPvalueBO().query(catalog.getUuid());
        if (finds != null && finds.getTotal() > 0)
        {
            @SuppressWarnings("rawtypes")
            List items = finds.getItems();
            for (@SuppressWarnings("unchecked")
            Iterator<PairValueModel> it = items.iterator(); it.hasNext();)
            {
                serviceFirms.add(it.next().getValue());
            }
        }
        return serviceFirms;
    }
    
    /**
     * Unlike getServiceID, this check is case-sensitive through List.contains, so the firm must
     * equal a stored value exactly. A null or empty firm returns null before any query runs.
     */
    protected final String getAvailableFirms(ServiceCategoryBO categoryBO, String gateName, String firm)
    {
        if (!StringUtils.hasLength(firm))
        {
            return null;
        }
        
        List<String> firms = getAvailableFirms(categoryBO, gateName);
        return firms != null && firms.contains(firm) ? firm : null;
    }
    
    /**
     * Keeps only the given firm in the list if it was present; otherwise empties the list.
     * Leaves the list untouched when no firm is given.
     */
    protected final void getAvailableFirms(List<String> firms, String firmosString)
    {
        boolean hasFirmOS = false;
        if (StringUtils.hasLength(firmosString))
        {
            // Membership is read before the clear, because clearing first would always make it
            // false. For example, [a, b] with b becomes [b], and [a, b] with c becomes [].
            hasFirmOS = firms.contains(firmosString);
            firms.clear();
        }
        if (hasFirmOS)
        {
            firms.add(firmosString);
        }
    }
    
}
