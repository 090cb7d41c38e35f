/*
 * Renders the "shortcut" cloud tag: when the current action is an ApplicationShortcutAction, it
 * turns that action's dynamic tile names into a Velocity script of #tiles directives, evaluates it
 * against the tag's context and writes the output.
 */
package com.inet.xportal.nosql.web.tag;

import com.inet.xportal.nosql.web.action.ApplicationShortcutAction;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

@XPortalCloudTag(name = "shortcut")
public class ShortcutFormTag extends CloudTag{

	@Override
	protected boolean render(List<Object> params, Writer writer) throws ResourceNotFoundException, ParseErrorException,
			MethodInvocationException, IOException {
		if(action instanceof ApplicationShortcutAction){
			List<String> tiles = ((ApplicationShortcutAction) action).getDynamicTiles();
			// A null or empty tile list writes nothing.
			if(!CollectionUtils.isEmpty(tiles)){
				StringBuffer sBuildder = new StringBuffer();
				for (String tile : tiles) {
					// Each tile gets its own line, so tiles "a" and "b" give #tiles("a") then
					// #tiles("b"), evaluated together in one pass below.
					sBuildder.append(String.format("#tiles(\"%s\")\n", tile));
				}
				logger.debug(sBuildder.toString());
				writer.write(evaluate(context, sBuildder.toString()));	
			}
		}
		return false;
	}

}
