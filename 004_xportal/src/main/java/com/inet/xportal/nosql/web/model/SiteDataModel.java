/*
 * Extends FirmProfileDTO with site-level data: firmContext, orgDomain, theme and script strings, a
 * _dbSize count, a list of links and a list of ClusterMember entries. firmSubDomain picks the
 * first non-empty value from share domain, firm context and prefix. profile copies the inherited
 * profile values into a fresh FirmProfileDTO and leaves out every field this class adds.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.data.ClusterMember;
import com.inet.xportal.nosql.web.data.FirmProfileDTO;
import com.inet.xportal.web.annotation.XPortalModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.util.StringUtils;

@XPortalModel( name = "sitemodel", result = "json-xstream" )
public class SiteDataModel extends FirmProfileDTO {

    private String firmContext;
    private String orgDomain;
    private String themes;
    private String scripts;
    private int _dbSize = 0;

    /**
     * Both lists start empty, and their getters return the stored lists, so callers can append
     * without a setter. The setters replace each list with the caller's own instance.
     */
    private List<String> links = new ArrayList<String>();
    private List<ClusterMember> clusterMembers = new ArrayList<>();

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext( String firmContext ) {
        this.firmContext = firmContext;
    }

    public String getOrgDomain() {
        return orgDomain;
    }

    public void setOrgDomain( String orgDomain ) {
        this.orgDomain = orgDomain;
    }

    public String getThemes() {
        return themes;
    }

    public void setThemes( String themes ) {
        this.themes = themes;
    }

    public String getScripts() {
        return scripts;
    }

    public void setScripts( String scripts ) {
        this.scripts = scripts;
    }

    public List<String> getLinks() {
        return links;
    }

    public void setLinks( List<String> links ) {
        this.links = links;
    }

    public List<ClusterMember> getClusterMembers() {
        return clusterMembers;
    }

    public void setClusterMembers( List<ClusterMember> clusterMembers ) {
        this.clusterMembers = clusterMembers;
    }

    /**
     * firstly to check shareDomain
     * then firmContext
     * then prefix
     * 
     * @return sub-domain ( that part before main domain )
     */
    public String firmSubDomain() {
        String subDomain = getShareDomain();
        // Shiro's StringUtils.hasLength is false for null and for an empty string, so either falls
        // through to the next candidate, while a string of spaces counts as present. Example:
        // shareDomain null, firmContext "shop" and prefix "p1" give "shop". If firmContext is also
        // empty the result is "p1". When all three are empty, the prefix is returned as it stands.
        if( !StringUtils.hasLength( subDomain ) ) {
            subDomain = getFirmContext();
            if( !StringUtils.hasLength( subDomain ) ) {
                subDomain = getPrefix();
            }
        }
        return subDomain;
    }

    public int get_dbSize() {
        return _dbSize;
    }

    public void set_dbSize( int _dbSize ) {
        this._dbSize = _dbSize;
    }
    
    public FirmProfileDTO profile() {
        // Builds a separate object rather than returning this, so the result carries none of
        // firmContext, orgDomain, themes, scripts, _dbSize, links or clusterMembers. Each value
        // passes straight from a getter to the matching setter with no defaulting applied here.
        FirmProfileDTO firmProfile = new FirmProfileDTO();
        firmProfile.setUuid( getUuid() );
        
        firmProfile.setShareDomain( getShareDomain() );
        firmProfile.setCloudDomain( getCloudDomain() );
        firmProfile.setAccountPrefix( isAccountPrefix() );
        firmProfile.setAcctPrxDomain( getAcctPrxDomain() );
        
        firmProfile.setSubdomain( isSubdomain() );
        firmProfile.setLanguageUsed( getLanguageUsed() );
        
        firmProfile.setOrganiId( getOrganiId() );
        firmProfile.setName( getName() );
        firmProfile.setMngmcenter( getMngmcenter() );
        firmProfile.setPrefix( getPrefix());
        firmProfile.setAddress1( getAddress1() );
        firmProfile.setAddress2( getAddress2() );
        firmProfile.setBrief( getBrief() );
        firmProfile.setCity( getCity());
        firmProfile.setState( getState() );
        firmProfile.setCountry( getCountry() );
        firmProfile.setEmail( getEmail() );
        firmProfile.setFax( getFax() );
        firmProfile.setIndustry( getIndustry() );
        firmProfile.setLogo( getLogo() );
        firmProfile.setPhone( getPhone() );
        firmProfile.setSize( getSize() );
        firmProfile.setContactor( getContactor() );
        
        return firmProfile;
    }
}
