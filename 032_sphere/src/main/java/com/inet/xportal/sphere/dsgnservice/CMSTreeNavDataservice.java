/*
 * Builds the design tree navigator: one menu per published application package that also has a
 * CMSApplication record, each listing that application's pages as sub-menus. Packages come from
 * packageBO, the application record from appBO by package name, and pages from templateBO by the
 * same name. The result is a SearchDTO whose total counts menus, not pages.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.bo.CMSApplicationBO;
import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.data.MenuListDTO;
import com.inet.xportal.sphere.data.PackageType;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.data.SubMenuDTO;
import com.inet.xportal.sphere.model.CMSApplication;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree navigator dataservice class.
 *
 */
@Named("cmsdesigntreenavigator")
@XPortalDataService(roles = "$firm_user", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/tree/navigator", result = "json-xstream")
public class CMSTreeNavDataservice extends DataServiceMarker
{
    /**
     * Logger
     */
    protected static final Logger logger = LoggerFactory.getLogger(CMSTreeNavDataservice.class);

    /**
     * Package handler.
     */
    @Inject
    private CMSPackageBO packageBO;

    /**
     * Template handler.
     */
    @Inject
    private CMSTemplateBO templateBO;

    /**
     * Application.
     */
    @Inject
    private CMSApplicationBO appBO;

    /*
     * (non-Javadoc)
     * @see
     * com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal.web.action.AbstractBaseAction,
     * java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        // Stays empty, giving a result with total 0, when no published application exists.
        List<MenuListDTO> menus = new ArrayList<MenuListDTO>();
        // load published application.
        SearchDTO appPage = packageBO.query(PackageType.APPLICATION, StatusType.PUBLISHED);
        // A null result or a zero total is treated the same as having no applications.
        if (appPage != null && appPage.getTotal() > 0)
        {
            for (CMSPackage cms : (List<CMSPackage>) appPage.getItems())
            {
                List<SubMenuDTO> list = new ArrayList<SubMenuDTO>();
                // Packages without a matching application record get no menu at all, not even an
                // empty one.
                CMSApplication app = appBO.loadByName(cms.getName());
                if (app != null)
                {
                    // application is root if its tree navigator has with value.
                    String appName = StringUtils.hasLength(app.getTreenav()) ? app.getTreenav()
                            : (StringUtils.hasLength(cms.getTreenav()) ? cms.getTreenav() : cms.getName());
                    // load the pages of the application.
                    SearchDTO nav = templateBO.pageOfTheme(cms.getName());
                    // Pages are looked up with the package name as the theme key; a null result or
                    // zero total leaves this application's list empty.
                    if (nav != null && nav.getTotal() > 0)
                    {
                        for (CMSTemplate tp : (List<CMSTemplate>) nav.getItems())
                        {
                            // Each sub-menu carries the page's uuid, the parent label appName, the
                            // page's own treenav, its resource-key flag and its full stored name.
                            list.add(new SubMenuDTO(tp.getUuid(), appName, tp.getTreenav(), tp.isResourceKey(),
                                    tp.getName()));
                        }
                    }
                    // The menu label falls back from the application's treenav to the package's
                    // treenav to the package name; for example, an empty application treenav,
                    // package treenav "Sales" and name "crm" give "Sales". An application with no
                    // pages still gets a menu with an empty list.
                    menus.add(new MenuListDTO(appName, list));
                }
            }
        }
        // The total passed is menus.size(), so packages skipped above are not counted.
        return new ObjectWebDataservice(new SearchDTO(menus, menus.size()));
    }
}
