/*
 * Static helpers for HTML and header text. They map digit strings to fixed character entities per
 * locale code, append an HTML attribute only when its value is non-blank, and reduce HTML to plain
 * text with jsoup. They also build ASCII-only filenames for headers: encodeField percent-encodes
 * every byte that isRFC5987AttrChar rejects, and dispositionFilename keeps only ASCII characters.
 * No state is shared between methods.
 */
package com.inet.xportal.web.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.jsoup.Jsoup;

/**
 * Description : HtmlUtil <br>
 * 
 */
public class HtmlUtil {
	
	/**
	 * Maps a digit to its emoji HTML entity for the given locale
	 * @param strEmoji
	 * @param local
	 * @return
	 */
	public static String getEmoji(String strEmoji, String local){
		// Only the locale codes "eu" and "ja" map digits. Any other locale, and any input other
		// than a single digit, falls through and returns strEmoji unchanged. A null local throws
		// NullPointerException.
		if(local.equals("eu")){
			if(strEmoji.equals("0")){
				return "&#59115;";
			}else if(strEmoji.equals("1")){
				return "&#59106;";
			}else if(strEmoji.equals("2")){
				return "&#59107;";
			}else if(strEmoji.equals("3")){
				return "&#59108;";
			}else if(strEmoji.equals("4")){
				return "&#59109;";
			}else if(strEmoji.equals("5")){
				return "&#59110;";
			}else if(strEmoji.equals("6")){
				return "&#59111;";
			}else if(strEmoji.equals("7")){
				return "&#59112;";
			}else if(strEmoji.equals("8")){
				return "&#59113;";
			}else if(strEmoji.equals("9")){
				return "&#59114;";
			}
		}
		
		if(local.equals("ja")){
			if(strEmoji.equals("1")){
				return "&#63879;";
			}else if(strEmoji.equals("2")){
				return "&#63880;";
			}else if(strEmoji.equals("3")){
				return "&#63881;";
			}else if(strEmoji.equals("4")){
				return "&#63882;";
			}else if(strEmoji.equals("5")){
				return "&#63883;";
			}else if(strEmoji.equals("6")){
				return "&#63884;";
			}else if(strEmoji.equals("7")){
				return "&#63885;";
			}else if(strEmoji.equals("8")){
				return "&#63886;";
			}else if(strEmoji.equals("9")){
				return "&#63887;";
			}else if(strEmoji.equals("0")){
				return "&#63888;";
			}
		}
		return strEmoji;
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param builder
	 * @param key
	 * @param value
	 * @return
	 */
	public static StrBuilder appendAttribute(StrBuilder builder, String key, Object value) {
		// ObjectUtils.toString turns null into an empty string, so null, empty and whitespace-only
		// values add nothing. For example, key "class" with value "x" appends  class="x".
		if (StringUtils.isNotBlank(ObjectUtils.toString(value))) {
			builder.append(" ").append(key).append("=\"").append(value).append("\"");
		}
		return builder;
	}

	/**
	 * 
	 * <br>
	 * 
	 * @param htmlText
	 * @return
	 */
	public static String html2Text(String htmlText) {
		// jsoup's text() joins the text of all elements with whitespace normalized, so every tag
		// is dropped.
		org.jsoup.nodes.Document document = Jsoup.parse(htmlText);
		return document.text();
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param htmlText
	 * @param size
	 * @return
	 */
	public static String html2Text(String htmlText, int size) {
		String text = html2Text(htmlText);
		// A size of zero or less skips truncation and returns the full text.
		if (size > 0) {
			text = MessageUtil.truncate(text, size);
		}
		return text;
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isRFC5987AttrChar(byte c) {
		// Any other byte, including space, '%' and '?', returns false and is percent-encoded by
		// encodeField.
		return ((c >= '0' && c <= '9') ||
				(c >= 'a' && c <= 'z') ||
				(c >= 'A' && c <= 'Z') ||
				c == '!' || c == '#' || c == '$' || c == '&' || c == '+' ||
				c == '-' || c == '.' || c == '^' || c == '_' || c == '`' ||
				c == '|' || c == '~');
	}
	

	/**
	 * 
	 * <br>
	 * 
	 * @param s
	 * @return
	 */
	public static String encodeField(String s) {
		// Characters US-ASCII cannot represent become the replacement byte '?', so they reach the
		// output as %3F rather than being dropped.
		byte[] bytes = s.getBytes(Charsets.US_ASCII);
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) { 
			if (isRFC5987AttrChar(b)) {
				builder.append((char)b);
			} else {
				builder.append('%');
				// Each escaped byte becomes two upper-case hex digits. For example, a space (0x20)
				// gives '2' and '0', so "a b" becomes "a%20b".
				char hex1 = Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16));
				char hex2 = Character.toUpperCase(Character.forDigit(b & 0xF, 16));
				builder.append(hex1);
				builder.append(hex2);
			}
		}
		return builder.toString();
	}
	
	
	/**
	 * 
	 * <br>
	 * 
	 * @param filename
	 * @return
	 */
	public static String dispositionFilename(String filename) {
		CharsetEncoder enc = Charsets.US_ASCII.newEncoder();
		boolean canEncode = enc.canEncode(filename);
		if (canEncode) {
			return filename;
		} else {
			try {
				// Non-ASCII names go through PageUtil.vn2Latin and are then encoded with any
				// remaining unmappable characters silently dropped.
				enc.onMalformedInput(CodingErrorAction.IGNORE);
				enc.onUnmappableCharacter(CodingErrorAction.IGNORE);
				String latin = PageUtil.vn2Latin(filename);
				CharBuffer cb = CharBuffer.wrap(latin);
				ByteBuffer bb;
				try {
					bb = enc.encode(cb);
				} catch (Throwable t) {
					// A failed encode yields an empty buffer, so the result is an empty string
					// rather than the original name.
					bb = ByteBuffer.allocate(0);
				}
				// Position is 0 after encode, so limit serves as the byte count; the backing array
				// can be longer than the encoded data.
				return new String(bb.array(), bb.position(), bb.limit(), Charsets.US_ASCII);
			} catch (Throwable e) {
				// Any other failure, such as one from vn2Latin, falls back to the original,
				// possibly non-ASCII, filename.
				return filename;
			}
		}
	}
}
