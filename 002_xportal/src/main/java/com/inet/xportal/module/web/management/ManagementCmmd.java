package com.inet.xportal.module.web.management;

import com.inet.xportal.module.web.data.CommandResult;

import java.util.HashMap;
import java.util.Map;

import org.jboss.dmr.ModelNode;

/**
 * Deployment commands to the application server through its HTTP management interface. A
 * deployment is named by its web context with ".war". A failed call answers a CommandResult that
 * is not successful, with the reason in its description.
 */
public class ManagementCmmd {

	/**
	 * Deploys the war file (a path on the server's machine) under the web context and enables it.
	 */
	public CommandResult deploy(String host, String port, String fileName, String webContext) {
		ModelNode op = operation("add", webContext);
		ModelNode content = new ModelNode();
		content.get("path").set(fileName);
		content.get("archive").set(true);
		op.get("content").add(content);
		op.get("enabled").set(true);
		return execute(host, port, op);
	}

	public CommandResult undeploy(String host, String port, String webContext) {
		return execute(host, port, operation("remove", webContext));
	}

	/**
	 * Restarts the deployment.
	 */
	public CommandResult start(String host, String port, String webContext) {
		return execute(host, port, operation("redeploy", webContext));
	}

	/**
	 * Enables (deploys) the deployment.
	 */
	public CommandResult enabled(String host, String port, String webContext) {
		return execute(host, port, operation("deploy", webContext));
	}

	/**
	 * Disables (undeploys) the deployment; its content stays on the server.
	 */
	public CommandResult stop(String host, String port, String webContext) {
		return execute(host, port, operation("undeploy", webContext));
	}

	/**
	 * The deployments of this server (its management interface as ManagementHttp.localInterface
	 * reads it) that point at a path: deployment name to path. Empty when the server does not
	 * answer.
	 */
	public Map<String, String> deployPath(String username, String password) {
		Map<String, String> paths = new HashMap<String, String>();
		ModelNode op = new ModelNode();
		op.get("operation").set("read-children-resources");
		op.get("address").setEmptyList();
		op.get("child-type").set("deployment");
		try {
			String[] local = ManagementHttp.localInterface();
			ModelNode answer = ManagementHttp.execute(local == null ? null : local[0], local == null ? null : local[1],
					username, password, op);
			if (answer.hasDefined("result")) {
				for (String name : answer.get("result").keys()) {
					ModelNode contents = answer.get("result", name, "content");
					if (contents.isDefined()) {
						for (ModelNode content : contents.asList()) {
							if (content.hasDefined("path")) {
								paths.put(name, content.get("path").asString());
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// no answer: no deployment known
		}
		return paths;
	}

	private ModelNode operation(String name, String webContext) {
		ModelNode op = new ModelNode();
		op.get("operation").set(name);
		op.get("address").add("deployment", webContext.endsWith(".war") ? webContext : webContext + ".war");
		return op;
	}

	private CommandResult execute(String host, String port, ModelNode op) {
		CommandResult result = new CommandResult();
		try {
			ModelNode answer = ManagementHttp.execute(host, port, null, null, op);
			result.setOutcome(answer.get("outcome").asString());
			result.setSuccess("success".equals(result.getOutcome()));
			if (answer.hasDefined("result"))
				result.setResult(answer.get("result").toString());
			if (answer.hasDefined("failure-description"))
				result.setDescription(answer.get("failure-description").asString());
		} catch (Exception ex) {
			result.setOutcome("failed");
			result.setDescription(ex.getMessage());
		}
		return result;
	}
}
