/*
 * Saves edited content for a template or plugin item resolved by CMSTemplateAbstraction. Both
 * overloads require a non-empty "content" parameter. A plugin item stores the content directly. If
 * its package is PUBLISHED, a CMSTemplateMessage goes to the cluster and is also handled on this
 * node by broadcast, which redeploys the item into every site. A template of type "page" is run
 * through CMSLayoutParserImpl with the content, and other templates take the content as is.
 * Template edits send no message.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.sphere.data.StatusType;
import com.inet.xportal.sphere.deployer.impl.CMSPluginPageDeployHandler;
import com.inet.xportal.sphere.deployer.impl.CMSPluginWidgetDeployHandler;
import com.inet.xportal.sphere.design.CMSLayoutParserImpl;
import com.inet.xportal.sphere.message.CMSTemplateMessage;
import com.inet.xportal.sphere.model.CMSPackage;
import com.inet.xportal.sphere.model.CMSPlugin;
import com.inet.xportal.sphere.model.CMSTemplate;
import com.inet.xportal.sphere.utils.ZipModule;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultWidgetDeployHandler;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 对于模板内容的编辑
 */
@Named("cmsdesigntemplateupdate")
@XPortalDataService(roles = { "$firm_designer" }, description = "CMS Template service")
@XPortalPageRequest(uri = "cmsdesign/template/update", transaction = true, xssLevel = -1, result = "json-xstream")
public class CMSTemplateEditDataservice extends CMSTemplateAbstraction implements BroadcastInvoke {

	// Deploy handler that broadcast uses for "page" items. It is also passed as the handler for
	// static-page metadata compilation.
	@Inject
	private CMSPluginPageDeployHandler pluginPage;

	// Deploy handler for non-page items. broadcast casts it to DefaultWidgetDeployHandler to reach
	// pageMetaCompile.
	@Inject
	private CMSPluginWidgetDeployHandler pluginWidget;

	// Supplies the list of sites that broadcast deploys into.
	@Inject
	private SiteBO siteBO;

	/*
	 * #############################################################################
	 * ##################### 处理对于模块的内容编辑
	 * ############################################################################# ######################
	 */

	@Override
	protected WebDataService service(CMSPlugin model, CMSPackage pkg, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String content = XParamUtils.getString("content", params);
		if (!StringUtils.hasLength(content)) {
			logger.error("The template content is required");
			action.getViolation().add(new ViolationDTO("TEMPLATE", "TEMPLATE", 1, "TEMPLATE_EMPTY"));
			throw new WebOSBOException("Bad request!");
		}
		model.setContent(content);
		// The plugin is saved before the status check, so the edit is stored whatever state its
		// package is in.
		pluginBO.update(model.getUuid(), model);

		// Only PUBLISHED packages propagate. For any other status the content is stored, but no
		// site is redeployed.
		if (StatusType.PUBLISHED.name().equals(pkg.getStatus())) {
			CMSTemplateMessage message = new CMSTemplateMessage(model.getUuid(), pkg.getName(), model.getName(),
					model.getType());
			// The cluster message is tagged with this class, which implements BroadcastInvoke. The
			// direct broadcast call below does the redeploy on this node.
			MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage(CMSTemplateEditDataservice.class, message));

			// 本地进行广播
			broadcast(message);
		}
		return new ObjectWebDataservice(model);
	}

	/*
	 * #############################################################################
	 * ##################### 处理对于模板的内容编辑
	 * ############################################################################# ######################
	 */

	@Override
	protected WebDataService service(CMSTemplate model, CMSPackage pkg, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String content = XParamUtils.getString("content", params);
		if (!StringUtils.hasLength(content)) {
			logger.error("The template content is required");
			action.getViolation().add(new ViolationDTO("TEMPLATE", "TEMPLATE", 1, "TEMPLATE_EMPTY"));
			throw new WebOSBOException("Bad request!");
		}

		// Page templates go through the layout parser instead of setContent. The parser's writer
		// is a throwaway StringWriter, so update stores whatever the parser set on the model.
		if ("page".equals(model.getType())) {
			CMSLayoutParserImpl productor = new CMSLayoutParserImpl();
			productor.parser(model, new StringWriter(), content);
		} else {
			model.setContent(content);
		}
		templateBO.update(model.getUuid(), model);

		return new ObjectWebDataservice(model);
	}

	@Override
	public void broadcast(Object object) {
		logger.debug("CMS Template message {}", object);
		// Any object that is not a CMSTemplateMessage is ignored. If the site query returns null
		// or a total of 0, nothing is deployed and no metadata is compiled.
		if (object instanceof CMSTemplateMessage) {
			CMSTemplateMessage message = (CMSTemplateMessage) object;
			// 检索所有的站点
			SearchDTO sites = siteBO.query();
			if (sites != null && sites.getTotal() > 0) {
				logger.debug("Message type {}", message.getType());
				// 进行对于页面的广播发布
				if ("page".equals(message.getType())) {
					// Each site gets its own execute call with the same item ID, module and
					// resource name from ZipModule.getResourceName(module, name); only the site
					// uuid differs.
					for (SiteDataModel site : (List<SiteDataModel>) sites.getItems())
						pluginPage.execute(null, message.getItemID(), site.getUuid(), message.getModule(),
								ZipModule.getResourceName(message.getModule(), message.getName()),
								"INETCLOUD-REQUESTED");
				} else {
					// Non-page items are deployed into every site first. pageMetaCompile then runs
					// once rather than per site: first with the configured site page handler, then
					// with pluginPage for static pages.
					for (SiteDataModel site : (List<SiteDataModel>) sites.getItems())
						pluginWidget.execute(null, message.getItemID(), site.getUuid(), message.getModule(),
								ZipModule.getResourceName(message.getModule(), message.getName()),
								"INETCLOUD-REQUESTED");

					// 本地进行页面的元数据编译
					((DefaultWidgetDeployHandler) pluginWidget).pageMetaCompile(message.getItemID(),
							ConfigureLoader.INSTANCE.ini().getSiteHandler().getPageHandler());
					// 进行静态页面的元数据编译
					((DefaultWidgetDeployHandler) pluginWidget).pageMetaCompile(message.getItemID(), pluginPage);
				}
			}
		}
	}
}
