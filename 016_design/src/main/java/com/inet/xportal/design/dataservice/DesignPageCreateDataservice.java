/*
 * Creates a design page from the DesignPage model on the action, with the creator set to the
 * current principal. It rejects a name that existsByName reports for that creator and replaces
 * null content, mcontent and design with empty strings. It also copies every non-null request
 * parameter whose name starts with an underscore into the page's attributes without that prefix,
 * then stores the page through DesignPageBO's add.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.DesignPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create page.
 * 
 *
 */
@Named("designpagecreate")
@XPortalDataService(roles = "$firm_designer", description = "Page design service")
@XPortalPageRequest(uri = "design/page/create", inherit = true, transaction = true, xssLevel = -1, result = "json-xstream")
public class DesignPageCreateDataservice extends DataServiceMarker {

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DesignPageCreateDataservice.class);

	/**
	 * Dao for DesignPage
	 */
	@Inject
	private DesignPageBO pageBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
		throws WebOSBOException {
		/* Check name exists. */
		DesignPage page = action.getModel(DesignPage.class);
		// The creator is set before the name check, so existsByName uses the principal, and any
		// creator sent in the request is overwritten.
		page.setCreator(SecurityUtil.getPrincipal());
		if (pageBO.existsByName(page.getName(), page.getCreator())) {
			logger.error("Page name {} is exists.", page.getName());
			action.getViolation().add(new ViolationDTO("PAGE", "PAGE_NAME", 1, "PAGE_NAME_EXISTS"));
			throw new WebOSBOException("Bad request!");
		}
		if (page.getContent() == null) {
		    page.setContent("");
		}
		if (page.getMcontent() == null) {
            page.setMcontent("");
        }
		if (page.getDesign() == null) {
		    page.setDesign("");
		}
		/* copy the attribute. */
		for (String name : params.keySet()) {
            // For example, a parameter _color=red becomes attribute color=red. Null values are
            // skipped, and a value that is not a String fails the cast with ClassCastException.
            if (name.startsWith("_") && params.get(name) != null) {
                page.getAttributes().put(name.substring(1), (String) params.get(name));
            }
		}
		logger.debug("Design html content {}", page.getDesign());
        // The id returned by add is stored as the page's uuid, so the response carries it.
        page.setUuid(pageBO.add(page));
		return new ObjectWebDataservice(page);
	}
}
