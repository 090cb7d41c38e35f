/*
 * Parses a string that holds properties-format text, not a file name, into Properties, and
 * optionally into a JSON object with one entry per key.
 */
package com.inet.xportal.web.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;

import net.sf.json.JSONObject;

/**
 * Properties Util
 */
public abstract class PropertiesUtil {

	/**
	 * @param resource
	 * @return Properties
	 * @throws IOException
	 */
	public static Properties getProperies(final String resource) throws IOException {
		Properties prop = new Properties();
		// Reading from a StringReader parses the text as characters, so no byte encoding is
		// involved.
		prop.load(new StringReader(resource));
		return prop;
	}

    public static JSONObject getJSONObject(final String resource) throws IOException {
        Properties prop = getProperies(resource);
        // Returns null instead of an empty object when the text defines no keys. Key order follows
        // the Properties table, not the text.
        if(prop.size() > 0) {
            JSONObject json = new JSONObject();
            Enumeration en = prop.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                Object val = prop.get(key);
                json.element(key, val);
            }
            return json;
        }
        return null;
    }
}
