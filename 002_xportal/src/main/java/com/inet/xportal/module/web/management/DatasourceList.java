package com.inet.xportal.module.web.management;

import java.util.ArrayList;
import java.util.List;

import org.jboss.dmr.ModelNode;

/**
 * Lists the data sources of an application server through its HTTP management interface.
 */
public class DatasourceList {

	/**
	 * One node per data source: a property whose value (get(0)) holds its attributes, such as
	 * "jndi-name". An unsuccessful answer gives an empty list.
	 */
	public List<ModelNode> list(String host, String port) throws Exception {
		ModelNode op = new ModelNode();
		op.get("operation").set("read-children-resources");
		op.get("address").add("subsystem", "datasources");
		op.get("child-type").set("data-source");
		ModelNode answer = ManagementHttp.execute(host, port, null, null, op);
		if (!"success".equals(answer.get("outcome").asString()) || !answer.hasDefined("result"))
			return new ArrayList<ModelNode>();
		return answer.get("result").asList();
	}
}
