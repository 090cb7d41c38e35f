/*
 * Registers the cloud tag named "flutter" and serialises its parameters into a single JSON object
 * on the writer.
 */
package com.inet.xportal.design.tag;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.tag.CloudTag;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

/**
 * Writes the first parameter as JSON, adding the second one as "data" when given.
 * */
@XPortalCloudTag(name = "flutter")
public class FlutterTag extends CloudTag {

	@Override
	protected boolean render(List<Object> parameters, Writer writer) throws ResourceNotFoundException,
			ParseErrorException, MethodInvocationException, IOException {
		// A null or empty parameter list writes nothing, yet the method still returns true.
		if(!CollectionUtils.isEmpty(parameters)) {
			// JSONObject.fromObject accepts a bean, a map or a JSON string. For example,
			// parameters ("{\"a\":1}", 5) are written as {"a":1,"data":5}. Parameters after the
			// second are ignored.
			JSONObject json = JSONObject.fromObject(parameters.get(0));
			if(parameters.size()>1)json.put("data", parameters.get(1));
			json.write(writer);
		}
		return true;
	}

    
}
