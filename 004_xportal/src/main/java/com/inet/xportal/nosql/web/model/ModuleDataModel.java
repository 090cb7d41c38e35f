/*
 * Extends ModuleProfileDTO with two numeric values read through getters and written through
 * setters. It also tells Jackson to ignore unknown JSON properties.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.nosql.web.data.ModuleProfileDTO;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ModuleDataModel extends ModuleProfileDTO{
    
    /**
     * Starts at -1, so an unset value stands apart from any non-negative one; _dbSize starts at 0.
     */
    private long marketModified = -1;
    private int _dbSize = 0;

    public long getMarketModified() {
        return marketModified;
    }

    public void setMarketModified( long marketModified ) {
        this.marketModified = marketModified;
    }

    public int get_dbSize() {
        return _dbSize;
    }

    public void set_dbSize( int _dbSize ) {
        this._dbSize = _dbSize;
    }


}
