/*
 * Moves text and objects in and out of compact or structured forms. Strings are gzip-compressed
 * into byte-carrying ISO-8859-1 strings and back. Objects are converted to and from XML with
 * XStream, using a name-to-class alias table. An action's results are written to the HTTP response
 * as JSON: getResult finds the first HashMap on the invocation's value stack, and transform
 * serializes the selected values from it.
 */
package com.inet.xportal.web.util;

import com.opensymphony.xwork2.ActionInvocation;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.json.JsonWriter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Tools to generate xml and json data.
 *
 */
public class XStreamUtil {

	/**
	 * Compress a string
	 * 
	 * @param str
	 * @return the compressed data
	 */
	public static String compress(String str) {
		if (StringUtils.hasLength(str)) {
			GZIPOutputStream gzos = null;
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				gzos = new GZIPOutputStream(baos);
				gzos.write(str.getBytes("UTF-8"));
				gzos.finish();
				// ISO-8859-1 maps every byte 0–255 to exactly one char, so decompress can recover
				// the exact gzip bytes by encoding with the same charset. If anything throws, the
				// catch keeps the input string unchanged.
				str = baos.toString("ISO-8859-1");
			} catch (Throwable t) {
				// NOOP
			} finally {
				IOUtils.closeQuietly(gzos);
				IOUtils.closeQuietly(baos);
			}
		}
		return str;
	}

	/**
	 * Decompress a string
	 * 
	 * @param str
	 * @return the decompressed data
	 */
	public static String decompress(String str) {
		if (StringUtils.hasLength(str)) {
			GZIPInputStream gzis = null;
			ByteArrayInputStream bais = null;
			BufferedReader reader = null;
			try {
				bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
				gzis = new GZIPInputStream(bais);
				reader = new BufferedReader(new InputStreamReader(gzis, "UTF-8"));
				// Once str is reset here, a failure partway through returns only the text read so
				// far, not the compressed input.
				str = "";
				// readLine strips line terminators, so each line is appended with no separator
				// between it and the next.
				for (String line = null; (line = reader.readLine()) != null; str += line);
			} catch (Throwable t) {
				// NOOP
			} finally {
				IOUtils.closeQuietly(gzis);
				IOUtils.closeQuietly(bais);
				IOUtils.closeQuietly(reader);
			}
		}
		return str;
	}

	@SuppressWarnings("unchecked")
	public static <T> T xml2Object(String xml, Hashtable<String, Class<?>> mapper) {
		XStream xstream = new XStream();
		// Default security limits which classes fromXML may build. The allowTypes call below adds
		// the mapper's classes, so aliased types can be read; with a null or empty mapper, only
		// the default-permitted types are accepted.
		XStream.setupDefaultSecurity(xstream);
		if (mapper != null && !mapper.isEmpty()) {
			for (String key : mapper.keySet()) {
				xstream.alias(key, mapper.get(key));
			}
			xstream.allowTypes(mapper.values().toArray(new Class<?>[0]));
		}
		return (T) xstream.fromXML(xml);
	}

	public static <T> String object2XML(T obj, Hashtable<String, Class<?>> mapper) {
		XStream xstream = new XStream();
		if (mapper != null && !mapper.isEmpty()) {
			for (String key : mapper.keySet()) {
				xstream.alias(key, mapper.get(key));
			}
		}
		return xstream.toXML(obj);
	}

	/**
	 * Transform object to json content. If result name is null then transform
	 * all results.
	 *
	 * @param invocation
	 * @param result
	 * @param charset
	 * @return if true then transformation has success
	 * @throws IOException
	 */
	public static boolean transform(ActionInvocation invocation, String result, String charset)
			throws IOException {
		List<Object> results = new ArrayList<Object>();
		Map<String, Object> mapRoot = getResult(invocation);
		if (mapRoot != null && !mapRoot.isEmpty()) {
			if (mapRoot != null && !mapRoot.isEmpty()) {
				for (String key : mapRoot.keySet()) {
					// A null result selects every non-null value. Otherwise keys are matched
					// ignoring case, so any keys that differ only by case all match.
					if (result == null || result.equalsIgnoreCase(key)) {
						Object value = mapRoot.get(key);
						if (value != null) {
							results.add(value);
						}
					}
				}
			}
			if (results != null && !results.isEmpty()) {

				XStream xstream = new XStream(new JettisonMappedXmlDriver() {

					@Override
					public HierarchicalStreamWriter createWriter(Writer writer) {
						// DROP_ROOT_MODE leaves out the outer root element name, so the JSON is
						// the value itself rather than an object wrapping it.
						return new JsonWriter(writer, JsonWriter.DROP_ROOT_MODE);
					}
				});
				// Repeated objects are written in full each time instead of as XStream reference
				// paths.
				xstream.setMode(XStream.NO_REFERENCES);
				xstream.autodetectAnnotations(true);
				HttpServletResponse response = (HttpServletResponse) invocation
						.getInvocationContext().get(
								"com.opensymphony.xwork2.dispatcher.HttpServletResponse");
				response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
				response.addHeader("Cache-Control", "post-check=0, pre-check=0"); //$NON-NLS-1$ //$NON-NLS-2$
				response.setHeader("Pragma", "no-cache");
				response.setContentType("text/html");
				if (StringUtils.hasLength(charset)) {
					response.setCharacterEncoding(charset);
				} else {
					response.setCharacterEncoding("UTF-8");
				}
				ServletOutputStream writer = response.getOutputStream();
				// With two matching values, the output is one array aliased "xjson". With one
				// value, that value is written unwrapped.
				if (results.size() > 1) {
					xstream.alias("xjson", Object[].class);
					int i = 0;
					Object[] ret = new Object[results.size()];
					for (Object res : results) {
						ret[i++] = res;
					}
					// The bytes use the charset set just above, which is UTF-8 when charset is
					// empty.
					writer.write(xstream.toXML(ret).getBytes(response.getCharacterEncoding()));
				} else {
					writer.write(xstream.toXML(results.get(0)).getBytes(response.getCharacterEncoding()));
				}
				try {
					writer.flush();
				} finally {
					writer.close();
				}
				return true;
			}
		}
		// False means there was no HashMap or no non-null matching value, and nothing was written
		// to the response.
		return false;
	}

	// returns the first HashMap found on the value stack root
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Map<String, Object> getResult(ActionInvocation invocation) {
		// Only HashMap instances and their subclasses match; any other Map type on the root is
		// skipped.
		for (int i = 0; i < invocation.getStack().getRoot().size(); i++) {
			Object obj = invocation.getStack().getRoot().get(i);
			if (obj instanceof HashMap) {
				return (HashMap) obj;
			}
		}
		return null;
	}
}
