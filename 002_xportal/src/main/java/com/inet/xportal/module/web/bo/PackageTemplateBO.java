/*
 * Stores package templates in the "cloudms-package-template" collection of the CloudMngm content
 * context, through the generic MagicContentBO base. Adding passes "name" as the field list to the
 * base add, and init asks for an index on that same field.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.PackageTemplate;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudMngmPackageTemplateBO")
public class PackageTemplateBO extends MagicContentBO<PackageTemplate> implements BeanInitiateInvoke {

	@Inject
	public PackageTemplateBO(@ContentContext(context = "CloudMngm") MagicContentBF packageTemplateBF) {
		super(packageTemplateBF, "cloudms-package-template");
	}

	/**
	 * Any add of a single template goes through the base overload that also takes the "name" field
	 * list.
	 */
	@Override
	public String add(PackageTemplate packageTemplate) throws WebOSBOException {
		return super.add(packageTemplate, new String[] { "name" });
	}

	@Override
	protected Class<PackageTemplate> getClassConvetor() {
		return PackageTemplate.class;
	}

	@Override
	public void init() {
		ensureIndex("name");
	}

}
