/*
 * Renders only the children of a wrapped jsoup element, joined with no separator. Any child whose
 * HTML contains a Velocity marker such as #set, #if or #foreach is entity-unescaped so the
 * template engine can read it, and the other children stay escaped. The super call only copies the
 * tag name; content always comes from the wrapped element.
 */
package com.inet.xportal.web.jsoup;

import java.util.List;

import org.apache.shiro.util.StringUtils;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;

/**
 * 输出子节点HTML，包含Velocity指令的节点做反转义
 *
 */
public class UnscapeBodyRender extends Element{

	private final Element element;
	
	public UnscapeBodyRender(Element body) {
		super(body.tagName());
		this.element = body;
	}

	@Override
	public String html() {
		StringBuilder out = new StringBuilder();
		List<Node> childrens = element.childNodes();
		for(Node ch : childrens){
			String tmpHtml = ch.outerHtml();
			// Children whose outer HTML is empty are dropped.
			if(StringUtils.hasLength(tmpHtml)){
				// A plain substring test, so a marker matches anywhere in the child, plain text
				// included.
				if(tmpHtml.indexOf("#set")>=0
						||tmpHtml.indexOf("#if")>=0
						||tmpHtml.indexOf("#else")>=0
						||tmpHtml.indexOf("#elseif")>=0
						||tmpHtml.indexOf("#end")>=0
						||tmpHtml.indexOf("#include")>=0
						||tmpHtml.indexOf("#foreach")>=0){
					out.append(Entities.unescape(tmpHtml));
					continue;
				}
				out.append(tmpHtml);
			}
		}
		return out.toString();
	}

}
