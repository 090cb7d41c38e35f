/*
 * Mutable bean for one push variant: its name, type, owning application, provider credentials and
 * a production flag. Each new instance draws two independent random UUID strings for variantID and
 * secret when its fields are initialized. Every other field starts null or false. Setters
 * overwrite any value, including the generated pair, so a value set afterward replaces it.
 */
package com.inet.xportal.module.web.model;

import java.util.UUID;

/**
 * Push variant (Android, iOS, ...) and its credentials. A new variant gets a random variantID and
 * secret, which devices quote when they register.
 */
public class Variant {

	private String uuid;
	private String name;
	/**
	 * Generated per instance by UUID.randomUUID, a random version 4 UUID in its 36-character text
	 * form.
	 */
	private String variantID = UUID.randomUUID().toString();
	private String secret = UUID.randomUUID().toString();
	private String type;
	private String applicationID;
	private String googleKey;
	private String projectNumber;
	private String endpoint;
	private String passphrase;
	/**
	 * Raw certificate bytes. The array is stored and returned as the same object, not copied, so
	 * changing the array a caller holds changes this bean.
	 */
	private byte[] certificate;
	private boolean production;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVariantID() {
		return variantID;
	}

	/**
	 * Overwrites the value generated at construction.
	 */
	public void setVariantID(String variantID) {
		this.variantID = variantID;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getGoogleKey() {
		return googleKey;
	}

	public void setGoogleKey(String googleKey) {
		this.googleKey = googleKey;
	}

	public String getProjectNumber() {
		return projectNumber;
	}

	public void setProjectNumber(String projectNumber) {
		this.projectNumber = projectNumber;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public boolean isProduction() {
		return production;
	}

	public void setProduction(boolean production) {
		this.production = production;
	}

}
