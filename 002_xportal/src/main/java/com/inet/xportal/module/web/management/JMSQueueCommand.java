package com.inet.xportal.module.web.management;

import com.inet.xportal.module.web.data.CommandResult;

import org.jboss.dmr.ModelNode;

/**
 * Creates a JMS queue on the application server through its HTTP management interface.
 */
public class JMSQueueCommand {

	private final String host;
	private final String port;

	/**
	 * Talks to the management interface of this server (see ManagementHttp.localInterface).
	 */
	public JMSQueueCommand() {
		this(ManagementHttp.localInterface());
	}

	private JMSQueueCommand(String[] hostPort) {
		this(hostPort == null ? null : hostPort[0], hostPort == null ? null : hostPort[1]);
	}

	public JMSQueueCommand(String host, String port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Adds the queue to the default messaging server with the given JNDI entry.
	 */
	public CommandResult queueCreate(String queueName, String jndiName, String username, String password)
			throws Exception {
		ModelNode op = new ModelNode();
		op.get("operation").set("add");
		ModelNode address = op.get("address");
		address.add("subsystem", "messaging-activemq");
		address.add("server", "default");
		address.add("jms-queue", queueName);
		op.get("entries").add(jndiName.startsWith("java:") ? jndiName : "java:/" + jndiName);
		ModelNode answer = ManagementHttp.execute(host, port, username, password, op);
		CommandResult result = new CommandResult();
		result.setOutcome(answer.get("outcome").asString());
		result.setSuccess("success".equals(result.getOutcome()));
		if (answer.hasDefined("result"))
			result.setResult(answer.get("result").toString());
		if (answer.hasDefined("failure-description"))
			result.setDescription(answer.get("failure-description").asString());
		return result;
	}
}
