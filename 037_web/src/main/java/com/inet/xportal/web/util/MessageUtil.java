package com.inet.xportal.web.util;

import com.google.common.base.CharMatcher;
import com.inet.base.util.IoUtils;
import com.inet.xportal.protocol.util.RequestSecuredUtil;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.StringUtils;

public class MessageUtil {

	private static final String OS = System.getProperty("os.name").toLowerCase();
	private static String PREFIX = "\\u";

	public static String byte2String(byte[] results) {
		try {
			// Every JVM supports UTF-8, so the checked exception cannot happen in practice and is
			// rethrown unchecked.
			return new String(results, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] string2Bytes(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5Hex(String text) {
		return DigestUtils.md5Hex(text);
	}

	public static String encode(String text, String charset) throws UnsupportedEncodingException {
		return RequestSecuredUtil.encode(text, charset);
	}

	public static String singleLine(String message) {
		// If the message spans several lines, the tokens are joined with single spaces, leaving a
		// trailing space: "a\r\nb" gives "a b ". A one-line message is returned unchanged.
		String[] messages = StringUtils.tokenizeToStringArray(message, "\r\n");
		if (messages.length > 1) {
			message = "";
			for (String theMessage : messages) {
				message += theMessage + " ";
			}
		}
		return message;
	}

	public static String truncate(String message, int maxLength) {
		return RequestSecuredUtil.truncate(message, maxLength);
	}

	/**
	 * method to determine if current OS is windows
	 * 
	 * @return true if current OS is windows
	 */
	public static boolean isWindows() {
		return OS.indexOf("win") >= 0;
	}

	/**
	 * return prefix of resource file
	 * 
	 * @param fileName
	 * @return prefix of resource file. E.g. sample_de.properties is "sample".
	 */
	public static String getResourcePrefix(String fileName) {
		// The name is cut at the first dot and then at the last underscore, so
		// "my_file_de.properties" gives "my_file".
		int index = fileName.indexOf(".");
		if (index > 0) {
			fileName = fileName.substring(0, index);
		}
		index = fileName.lastIndexOf("_");
		if (index > 0) {
			return fileName.substring(0, index);
		}
		return fileName;
	}

	/**
	 * return language of resource file
	 * 
	 * @param fileName
	 * @return language of resource file, "en" if none is supported. E.g. sample_de.properties is "de".
	 */
	public static String getResourceLanguage(String fileName) {
		int index = fileName.indexOf(".");
		if (index > 0) {
			fileName = fileName.substring(0, index);
		}
		index = fileName.lastIndexOf("_");
		if (index > 0) {
			String language = fileName.substring(index + 1);
			// The suffix is matched case-insensitively against the configured languages, and the
			// configured spelling is returned, so "sample_DE" gives "de" if "de" is configured.
			// With no underscore after the first character, or no match, the result is "en".
			String[] allLanguages = ConfigureLoader.INSTANCE.ini().getLanguage();
			for (String supportedLanguage : allLanguages) {
				if (language.equalsIgnoreCase(supportedLanguage)) {
					return supportedLanguage;
				}
			}
		}
		return "en";
	}

	public static String native2ascii_bak(String plainText) {
		StringBuilder plainTextBuf = new StringBuilder();
		for (int i = 0; i < plainText.length(); i++) {
			plainTextBuf.append(char2ascii(plainText.charAt(i)));
		}
		return plainTextBuf.toString();
	}

	private static String char2ascii(char ch) {
		// Characters below 0x100 are kept as they are.
		if (ch < 0x100) {
			return Character.toString(ch);
		}
		String ascii = Integer.toHexString(ch);
		if (ascii.length() < 4) {
			ascii = "0" + ascii;
		}
		return PREFIX + ascii;
	}

	public static String ascii2native(String asciicode) {
		// Non-ASCII input is taken to be native already. If parsing as a resource bundle fails,
		// the input is returned unchanged.
		if (!CharMatcher.ASCII.matchesAllOf(asciicode)) {
			return asciicode;
		}
		String result = "";
		String[] asciiLines = prbLines(asciicode);
		if (asciiLines == null) {
			return asciicode;
		}
		for (String asciiLine : asciiLines) {
			// Line breaks inside an unescaped value become spaces, so each entry stays on a single
			// output line.
			result += StringEscapeUtils.unescapeJava(asciiLine).replace("\n", " ").replace("\r", " ") + IoUtils.LINE_SEPARATOR;
		}
		return result;
	}

	public static String ascii2native_line(String asciicode) {
		if (CharMatcher.ASCII.matchesAllOf(asciicode)) {
			return StringEscapeUtils.unescapeJava(asciicode);
		}
		return asciicode;
	}

	public static String native2ascii_line(String asciicode) {
		if (CharMatcher.ASCII.matchesAllOf(asciicode)) {
			return asciicode;
		}
		return StringEscapeUtils.escapeJava(asciicode);
	}

	public static String native2ascii(String asciicode) {
		if (CharMatcher.ASCII.matchesAllOf(asciicode)) {
			return asciicode;
		}
		String result = "";
		// A null result means the text could not be read as properties, so the input is returned
		// unchanged.
		String[] nativeLines = getLines(asciicode);
		if (nativeLines == null) {
			return asciicode;
		}
		for (String nativeLine : nativeLines) {
			result += StringEscapeUtils.escapeJava(nativeLine) + IoUtils.LINE_SEPARATOR;
		}
		return result;
	}

	public static String native2ascii_additional(String asciicode) {
		CharsetEncoder asciiEncoder = Charset.forName("US-ASCII")
				.newEncoder(); // or "ISO-8859-1" for ISO Latin 1
		StringBuilder pureAscii = new StringBuilder();
		for (Character c : asciicode.toCharArray()) {
			if (asciiEncoder.canEncode(c)) {
				pureAscii.append(c);
			} else {
				pureAscii.append("\\u");
				pureAscii.append(Integer.toHexString(0x10000 | c)
						.substring(1)
						.toUpperCase());
			}

		}
		return pureAscii.toString();
	}

	public static String[] getLines(String asciicode) {
		try {
			// Any parse failure gives null, which native2ascii treats as "leave as is".
			Properties props = PropertiesUtil.getProperies(asciicode);
			String[] lines = new String[props.stringPropertyNames()
					.size()];
			int i = 0;
			for (Object key : props.stringPropertyNames()) {
				lines[i++] = key + "=" + props.getProperty((String) key);
			}
			return lines;
		} catch (Exception ex) {
			return null;
		}
	}

	public static String[] prbLines(String asciicode) {
		ResourceBundle rb = null;
		try {
			// The text is encoded as UTF-8 bytes before bundle parsing; any exception is swallowed
			// and null is returned.
			rb = new PropertyResourceBundle(new ByteArrayInputStream(asciicode.getBytes("UTF-8")));
			Set<String> keys = rb.keySet();
			String[] lines = new String[keys.size()];
			int i = 0;
			for (String key : keys) {
				lines[i++] = key + "=" + rb.getString(key);
			}
			return lines;
		} catch (Exception ex) {
		}
		return null;
	}

	public static String getVariable(String string) {
		// The seven characters are stripped wherever they occur, so "my-var_1=" gives "myvar1".
		string = string.replace("-", "");
		string = string.replace("+", "");
		string = string.replace("_", "");
		string = string.replace("=", "");
		string = string.replace("#", "");
		string = string.replace("$", "");
		string = string.replace("@", "");
		return string;
	}

	/**
	 * Swaps each pair of adjacent characters; a trailing odd character stays in place.
	 */
	public static String hash(String source) {
		int length = source.length();
		if (length <= 1) {
			return source;
		}
		char[] sourceArray = new char[length];
		// For example "abcde" gives "badce", since the final "e" has no partner.
		for (int i = 0; i < (length - 1); i += 2) {
			sourceArray[i] = source.charAt(i + 1);
			sourceArray[i + 1] = source.charAt(i);
		}
		if (length % 2 > 0) {
			sourceArray[length - 1] = source.charAt(length - 1);
		}
		return new String(sourceArray);
	}

	/**
	 * Swaps the first two characters only.
	 */
	public static String shift(String source) {
		int length = source.length();
		if (length <= 1) {
			return source;
		}
		char[] sourceArray = new char[length];
		// For example "abc" gives "bac".
		sourceArray[0] = source.charAt(1);
		sourceArray[1] = source.charAt(0);
		for (int i = 2; i < length; i++) {
			sourceArray[i] = source.charAt(i);
		}
		return new String(sourceArray);
	}

	/**
	 * Reloads the message bundles, so changed messages are used from now on.
	 */
	public static void reload() {
		com.inet.xportal.web.cache.ScriptBundleManager.INSTANCE.reload();
	}
}
