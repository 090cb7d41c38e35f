/*
 * Scans an uploaded archive for the first entry that ends in ".json", has text, and parses to a
 * page with a non-empty design, then stores a new design page built from it under the current
 * principal. The stored page is returned with the uuid that pageBO.add gave it. If no entry
 * qualifies, an unsaved blank page is returned instead. Any failure while reading, parsing or
 * storing surfaces as a WebOSBOException.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.File;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Import dataservice - creates a design page from the first JSON entry of an imported archive.
 */
@Named("clouddesignformimport")
@XPortalDataService(roles = "$firm_designer", description = "Cloud Form service")
@XPortalPageRequest(uri = "cloud/designform/import", 
    inherit = true,
    transaction = true, 
    result = "json-xstream")
public class CloudDesignImportDataservice extends MarketplaceAbstraction {

    /** DesignPage BO */
    @Inject
    private DesignPageBO pageBO;

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#loadType()
     */
    @Override
    protected String loadType() {
        // Returns an empty type, unlike the sibling design dataservices, which return
        // "HTML_PAGE_DESIGN".
        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.nosql.web.dataservice.MarketplaceAbstraction#service(java.io.File, com.inet.xportal.web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(File resource, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // Returned as is when no entry qualifies, so the caller can get a page
        // with no uuid.
        DesignPage newPage = new DesignPage();
        try {
            // Entries are visited in the order of this list, so that order decides which
            // qualifying JSON entry is imported.
            List<String> files = ResourceArchive.resourceList(resource, "/**");
            if (!CollectionUtils.isEmpty(files)) {
                for (String file : files) {
                    // The suffix check is case-sensitive, so an entry named "page.JSON" is
                    // skipped.
                    if (file.endsWith(".json")) {
                        StringWriter out = new StringWriter();
                        ResourceArchive.resourceReader(out, resource, file);
                        String content = out.toString();
                        // Empty entries are skipped without parsing, and the loop moves on to the
                        // next entry.
                        if (StringUtils.hasLength(content)) {
                            DesignPage page = JSONUtils.toObject(content, DesignPage.class);
                            // A parsed entry whose design is null or empty is also skipped, so a
                            // JSON file without a design never becomes a page.
                            if (StringUtils.hasLength(page.getDesign())) {
                                newPage.setDesign(page.getDesign());
                                newPage.setName(page.getName());
                                newPage.setAttributes(page.getAttributes());
                                // Only design, name and attributes come from the archive. The
                                // created time and creator come from this request, and the blank
                                // uuid is then replaced by the value returned from add.
                                newPage.setUuid("");
                                newPage.setCreated(System.currentTimeMillis());
                                newPage.setCreator(SecurityUtil.getPrincipal());
                                newPage.setUuid(pageBO.add(newPage));
                                // Returning inside the loop means at most one page is created per
                                // import; later JSON entries are ignored.
                                return new ObjectWebDataservice(newPage);
                            }
                        }
                    }
                }
            } else {
                // With no entries, nothing is stored and execution falls through to return the
                // blank page.
                logger.debug("File import empty!");
            }
        } catch (Throwable t) {
            // Every failure, including JSON parse and store errors, is logged and rethrown so the
            // import is reported as failed.
            logger.warn("File import fail: {}", t);
            // A WebOSBOException is rethrown unchanged to keep its own details; any other
            // Throwable is wrapped.
            if (t instanceof WebOSBOException) {
                throw (WebOSBOException) t;
            }
            throw new WebOSBOException(t);
        }
        // This is reached only when the archive is empty or no entry qualified, so the page
        // carries no stored uuid.
        return new ObjectWebDataservice(newPage);
    }
}
