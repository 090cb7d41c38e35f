/*
 * Filled by the management commands from a server answer. The success flag mirrors an outcome of
 * "success", while result and description carry the raw result and any failure text.
 */
package com.inet.xportal.module.web.data;

/**
 * Outcome of one application-server management operation.
 */
public class CommandResult {

	/**
	 * Defaults to false, so a result that nothing sets counts as a failure.
	 */
	private boolean success;
	private String outcome;
	private String result;
	private String description;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getOutcome() {
		return outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Success is left out of the text; the outcome string shows it.
		return "CommandResult [outcome=" + outcome + ", result=" + result + ", description=" + description + "]";
	}

}
