/*
 * Reads database connection settings from a configuration section chosen by a reference and a
 * configure name. Each getter falls back to a MongoDB default when its setting is absent. The
 * password is decrypted before it is returned.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.AbstractBaseConfigBO;
import com.inet.xportal.nosql.web.bo.AbstractPairValueBO;
import com.inet.xportal.xdb.MongoDBConstant;

import java.util.Properties;

public abstract class CloudConfigAbstraction extends AbstractBaseConfigBO{
	protected final String configure;
	protected final String reference;
	public CloudConfigAbstraction(AbstractPairValueBO pairValueBO,String reference,String configure) {
		super(pairValueBO);
		this.reference=reference;
		this.configure=configure;
		// init gets the same two values that were just stored in the fields, so later property
		// reads use the section it set up.
		init(reference,configure);
	}
	public String getDbHost() {
		return getProperty("database.host",MongoDBConstant.SERVER_NAME);
	}
	public int getDbPort() {
		// A non-numeric port value makes parseInt throw NumberFormatException.
		return Integer.parseInt(getProperty("database.port","" + MongoDBConstant.PORT_DEFAULT));
	}
	public String getDbUsername() {
		return getProperty("database.username","");
	}
	public String getDbPassword() {
		// The stored value goes through decryptData before it is returned; the default is an empty
		// string.
		return decryptData(getProperty("database.password",""));
    }
	protected String getProperty(String name,String defaultValue) {
		return super.getProperty(reference,name,defaultValue);
	}
	protected final Properties propertyBuilder() {
		return super.propertyBuilder(reference, configure);
	}
}
