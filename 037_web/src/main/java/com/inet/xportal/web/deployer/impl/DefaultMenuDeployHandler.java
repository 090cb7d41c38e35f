package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.cache.MenuManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.DeployHandler;
import com.inet.xportal.web.template.GraphMenuContext;
import com.inet.xportal.web.util.StringUUID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.shiro.util.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The default menu handler. Convert the xml-based data and persist into memory as a GraphMenuContext object.
 *
 */
public class DefaultMenuDeployHandler extends DeployHandler {

	public static final String DEPLOY_HANDLE_KEY = "graph";

	@Override
	public final String getHandleName() {

		return DEPLOY_HANDLE_KEY;
	}

	/**
	 * The site is ignored, so one firm and name give the same key on every site. For example, firm
	 * "a" and name "m" both hash as "a:m".
	 */
	@Override
	protected String keyGenerator(String firm, String site, String name) {
		// To identify the uniqueness of the object based on the firm & name.
		return StringUUID.uuid(firm + ":" + name).toString();
	}

	@Override
	protected final String parser(ServletContext context, String site, String name, String firm, String status,
			String graph) {
		// create the menu context...
		logger.debug("Menu building..." + status);

		SiteDTO sdto = SiteManager.INSTANCE.cache().getItem(site);
		// With no cached site or an empty graph, nothing is cached, but the name is still
		// returned.
		if (sdto == null || !StringUtils.hasLength(graph)) {
			logger.debug("The site OR content of menu is empty.");
		} else {
			try {
				// Using JDOM
				Element root = new SAXBuilder().build(new ByteArrayInputStream(graph.getBytes())).getRootElement();
				String rootname = root.getName();

				// Leaf values, flattened by dotted path, are copied onto the context after it is
				// built.
				HashMap<String, String> leafValues = new HashMap<String, String>();
				getPairValue(leafValues, "", root);

				XMLSerializer xs = new XMLSerializer();
				JSON read = xs.read(graph);
				// A root whose children all share one name reads as an array. It is put under that
				// name, where it stands when the root has other children too: {"item":["A","B"]}.
				JSONObject json = read instanceof JSONArray ? new JSONObject().element(((Element) root.getChildren().get(0)).getName(), read) : JSONObject.fromObject(read);
				// The bean always carries "mactive", because it is set before toBean.
				json.put("mactive", "#"); // Base mactive...
				Object bean = JSONObject.toBean(json);

				GraphMenuContext mcontext = new GraphMenuContext(name, status,
						site /* menu's site is belong to this one */, rootname, bean);
				// Empty leaf values are skipped and never set on the context.
				for (String k : leafValues.keySet()) {
					String value = leafValues.get(k);
					if (StringUtils.hasLength(value)) {
						mcontext.setValue(k, value);
					}
				}
				// Cached by name alone, so a later deploy with the same name replaces it. The
				// remove parser drops it by that same name.
				MenuManager.INSTANCE.cache().setItem(name, mcontext);
			} catch (IOException e) {
				logger.error("Error of parsing content:" + graph, e);
			} catch (JDOMException e) {
				logger.error("Error of parsing content:" + graph, e);
			}
		}
		return name;
	}

	@Override
	protected final void parser(ServletContext context, String name, String status, String content) {
		MenuManager.INSTANCE.cache().removeItem(name);
	}

	/**
	 * Each leaf is keyed by its ancestors' names joined with dots. For example,
	 * <menu><item><label>Home</label></item></menu> gives "menu.item.label" -> "Home". Siblings
	 * with the same path overwrite each other, and the last one wins.
	 */
	protected void getPairValue(HashMap<String, String> map, String prefix, Element element) {
		if (element != null) {
			List<Element> children = element.getChildren();
			if (children != null && !children.isEmpty()) {
				for (Element ele : children) {
					getPairValue(map, prefix + element.getName() + ".", ele);
				}
			} else {
				map.put(prefix + element.getName(), element.getValue());
			}
		}
	}
}
