package com.inet.xportal.protocol.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class QueryStringParser {

	private static final String DEFAULT_ENCODING_SCHEME = "UTF-8";
	private static final char QP_SEP_A = '&';
	private static final char QP_SEP_S = ';';
	private static final String NAME_VALUE_SEPARATOR = "=";
	private static final char[] QP_SEPS = { QP_SEP_A, QP_SEP_S };
	private static final String QP_SEP_PATTERN = "[" + new String(QP_SEPS)
			+ "]";

	public static Map<String, Object> urlToMap(String url)
			throws UnsupportedEncodingException, URISyntaxException {
		return queryToMap(parse(new URI(url), DEFAULT_ENCODING_SCHEME));
	}

	public static Map<String, Object> queryToMap(String query) {

		if (StringUtils.hasLength(query)) {
			List<NameValuePair> params = new ArrayList<>();
			QueryStringParser.parse(params, new Scanner(query),
					QueryStringParser.QP_SEP_PATTERN, DEFAULT_ENCODING_SCHEME);
			return queryToMap(params);
		} else {
			return new HashMap<>();
		}
	}

	private static Map<String, Object> queryToMap(List<NameValuePair> params) {
		Map<String, Object> vars = new HashMap<>();

		if (CollectionUtils.isEmpty(params)) {
			return vars;
		}
		for (NameValuePair pair : params) {
			vars.put(
					pair.getName(),
					handleMultiValuedQueryParam(vars, pair.getName(),
							pair.getValue()));// It also supports multi-valued
			// parameter
		}
		return vars;
	}

	/**
	 * Parses the {@link URI#getRawQuery() raw query} of the URI into a list of
	 * {@link NameValuePair} values.
	 * 
	 * @param uri
	 *            the URI to parse, must not be null.
	 * @param charset
	 *            charset passed on to the content parser.
	 * 
	 * @return a list of name value pairs, empty if none.
	 */
	public static List<NameValuePair> parse(final URI uri, final String charset) {
		final String query = uri.getRawQuery();
		if (query != null && query.length() > 0) {
			final List<NameValuePair> result = new ArrayList<NameValuePair>();
			parse(result, new Scanner(query), QueryStringParser.QP_SEP_PATTERN,
					charset);
			return result;
		}
		return Collections.emptyList();
	}

	/**
	 * <p>
	 * Parses some content, returning a list of {@link NameValuePair} values.
	 * </p>
	 * <p>
	 * Please note the content is scanning using a specified {@code separator}
	 * pattern. The pattern allows parsing content having various separator
	 * used, like {@code & or ;}.
	 * </p>
	 * 
	 * @param params
	 *            List pairs to be filled by parsing
	 */
	public static void parse(final List<NameValuePair> params,
			Scanner content, String separatorPattern, final String charset) {

		content.useDelimiter(separatorPattern);
		while (content.hasNext()) {
			String name = null;
			String value = null;
			String token = content.next();
			int i = token.indexOf(QueryStringParser.NAME_VALUE_SEPARATOR);
			if (i != -1) {
				name = token.substring(0, i).trim();
				value = token.substring(i + 1).trim();
			} else {
				name = token.trim();
			}
			params.add(new BasicNameValuePair(name, value));
		}
	}

	private static Object handleMultiValuedQueryParam(Map<String, ?> vars,
			String name, String value) {
		if (!StringUtils.hasLength(value)) {
			return vars.containsKey(name) ? vars.get(name) : value;
		} else if (!vars.containsKey(name)) {// if not exists
			return value.contains(",") ? new HashSet<String>(
					Arrays.asList((value.split(","))))
					: value;
		} else {
			Set<String> values = vars.get(name) instanceof Set<?> ? (Set<String>) vars
					.get(name) : new HashSet<String>();
			if (vars.get(name) instanceof String) {
				values.add((String) vars.get(name));
			}
			if (value.contains(",")) {
				values.addAll(Arrays.asList(value.split(",")));
			} else {
				values.add(value);
			}
			return values;
		}
	}
}
