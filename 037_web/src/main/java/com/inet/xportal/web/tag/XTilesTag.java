/*
 * Directive "xtiles" that extends the tiles directive. It can render resolved content as inline
 * Velocity source instead of loading it as a template path. It can also ask a named dynamic widget
 * handler for markup before falling back to the inherited tile lookup.
 */
package com.inet.xportal.web.tag;

import com.inet.xportal.web.data.TileDefinitionDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.impl.DefaultSiteDeployHandler;

import java.io.IOException;
import java.io.Writer;

import org.apache.shiro.util.StringUtils;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.directive.StopCommand;
import org.apache.velocity.runtime.log.Log;
import org.apache.velocity.runtime.parser.node.Node;

public class XTilesTag extends TilesTag {
	@Override
	public String getName() {
		return "xtiles";
	}

	@Override
	protected boolean render(InternalContextAdapter context, Writer writer, Node node, String tilesContent, String parent)
		throws IOException, ResourceNotFoundException, ParseErrorException, MethodInvocationException {
		// 构造Website Widget EX动态构造提供
		if (!parent.startsWith("/") && !tilesContent.startsWith("/")) {
			// Reached when neither the original argument nor the resolved content starts with "/",
			// such as markup from a dynamic handler; the depth limit is checked first, as it is
			// for path includes.
			if (maxDepthExceed(context)) {
                return false;
            }

			try {
	            // The content is evaluated directly as template source, using itself as the log
	            // tag, and postRender runs in finally whatever the outcome.
	            preRender(context);
	            // 对于非/开头的内容,直接作为模板内容解析
	            this.rsvc.evaluate(context, writer, tilesContent, tilesContent);
			} catch (StopCommand stop) {
	            if (!stop.isFor(this)) {
	                throw stop;
	            }
	        } catch (RuntimeException e) {
	        	if (ConfigureLoader.INSTANCE.production()) {
	        	    logger.error("#xtiles(" + parent + "): template rendering failed.", e);
	        	    return true;
	        	}

	        	throw e;
	        } catch (Exception e) {
	        	if (ConfigureLoader.INSTANCE.production()) {
	        	    logger.error("#xtiles(" + parent + "): template rendering failed.", e);
	        	    return true;
	        	}

	        	String msg = "Exception rendering #xtiles("+parent+") at " + Log.formatFileString(this);
	        	throw new VelocityException(msg, e);
	        } finally {
	            postRender(context);
	        }
	        return true;
		} else {
			// Content that is a path goes through the inherited template loading and macro library
			// registration.
			return super.render(context, writer, node, tilesContent, parent);
		}
	}

	@Override
	protected String getTileAttribute(InternalContextAdapter context, TileDefinitionDTO definitionDTO, String site, String pattern,
		String key, Object params) {
		// Keys starting with "/" always use the inherited lookup, so dynamic handlers apply only
		// to keys without a leading "/".
		if (key.startsWith("/")) {
			return super.getTileAttribute(context, definitionDTO, site, pattern, key, params);
		}

		// 通过参数指定的动态组件处理器直接生成内容
		DefaultSiteDeployHandler siteHandler = ConfigureLoader.INSTANCE.ini().getSiteHandler();
		// Only a String param that names a registered dynamic handler is used here; JSON params
		// never match, and empty markup falls back to the inherited lookup.
		if (null != params && params instanceof String
			&& siteHandler.getWidgetDynamicHandler().containsKey(String.valueOf(params))) {
			String markup =
				siteHandler.getWidgetDynamicHandler().get(String.valueOf(params))
					.widgetMakeup(this.language, key);
			if (StringUtils.hasLength(markup)) {
				return markup;
			}
		}

		return super.getTileAttribute(context, definitionDTO, site, pattern, key, params);
	}
}
