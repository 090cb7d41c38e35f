/*
 * Base for design services that work on one template or plugin chosen by the "template" request
 * parameter. The final service method first looks the ID up as a template and only then as a
 * plugin. It loads the owning package by name and passes both to the matching abstract overload,
 * which a subclass implements. Subclasses therefore always receive an item that was found and a
 * package that exists and is not a system widget. Every rejection adds a violation to the action
 * and throws WebOSBOException.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSPackageBO;
import com.inet.xportal.sphere.bo.CMSPluginBO;
import com.inet.xportal.sphere.bo.CMSTemplateBO;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于请求CMS模板的抽象类
 * 
 * 
 */
public abstract class CMSTemplateAbstraction extends DataServiceMarker {

	protected static final Logger logger = LoggerFactory.getLogger(CMSThemeImportAbstraction.class);

	@Inject
	protected CMSTemplateBO templateBO;

	@Inject
	protected CMSPluginBO pluginBO;

	@Inject
	private CMSPackageBO packageBO;

	/**
	 * 在ID匹配模板时进行的实际数据处理过程
	 * 
	 * @throws WebOSBOException
	 */
	protected abstract WebDataService service(CMSTemplate model, CMSPackage pkg, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException;

	/**
	 * 在ID匹配模块时进行的实际数据处理过程
	 * 
	 * @throws WebOSBOException
	 */
	protected abstract WebDataService service(CMSPlugin model, CMSPackage pkg, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException;

	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> params)
			throws WebOSBOException {
		// An empty or absent ID is rejected before any lookup, with TEMPLATE_ID_MISSED.
		String templateId = XParamUtils.getString("template", params);
		if (!StringUtils.hasLength(templateId)) {
			logger.error("The template ID is required.");
			action.getViolation().add(
					new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// A template match wins, and the plugin store is queried only when no template has this
		// ID. If neither exists, the request fails with TEMPLATE_NOT_FOUND.
		CMSTemplate template = templateBO.load(templateId);
		if (template == null) {
			CMSPlugin plugin = pluginBO.load(templateId);
			if (plugin == null) {
				logger.error("The template {} is not found.", templateId);
				action.getViolation().add(
						new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_NOT_FOUND"));
				throw new WebOSBOException("Bad request!");
			}
			// For a plugin, the owning package name comes from getPlugin(). For a template, on the
			// return below, it comes from getTheme().
			return service(plugin, loadPackage(plugin.getPlugin(), action), action, params);
		}

		return service(template, loadPackage(template.getTheme(), action), action, params);
	}

	/**
	 * 加载模板所对应的主题
	 * 
	 * @throws WebOSBOException
	 */
	private CMSPackage loadPackage(String packager, AbstractBaseAction action) throws WebOSBOException {
		// A missing package and a system-widget package are both rejected with the same
		// TEMPLATE_IS_LOCKED code, so a caller cannot tell the two cases apart from the violation.
		CMSPackage pkg = packageBO.loadByName(packager);
		// 判断了名称加载不到的情况或者是系统化的模块都统一认定为错误的请求
		if (pkg == null || pkg.isSystemWidget()) {
			logger.error("The template {} is not supported for edit.", packager);
			action.getViolation().add(
					new ViolationDTO("TEMPLATE_ID", "TEMPLATE_ID", 1, "TEMPLATE_IS_LOCKED"));
			throw new WebOSBOException("Bad request!");
		}

		return pkg;
	}
}
