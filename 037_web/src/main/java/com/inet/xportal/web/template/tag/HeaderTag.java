/*
 * Holds the template fragments used to build a page head, plus the checks that classify tag names
 * and device environments. htmlHeaderTag and htmlTitleTag test a name against fixed sets.
 * environmentTag accepts a single device name or a comma-separated list that contains one, and
 * deviceMatched compares a device name with a Browser. deviceTagBuilder turns a device list into
 * an #anydevice(...) directive, which the script tags write before a script element and close with
 * #end.
 */
package com.inet.xportal.web.template.tag;

import com.inet.xportal.web.data.Browser;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class HeaderTag {

	public static final String HEAD5_OPEN = "<head>\n"
			+ "<meta charset=\"utf-8\"></meta>\n";

	public static final String HEAD4_OPEN = "<head>\n"
			+ "<meta charset=\"utf-8\"></meta>\n";

	public static final String HEADX_CLOSED = "</head>\n<body>\n";

	/**
	 * Formatted with the body attributes, unlike HEADX_CLOSED, which opens a bare body.
	 */
	public static final String HBODY_CLOSED = "</head>\n<body %s>\n";

	/**
	 * Formatted with one device name: "phone" gives "#phone()", and a matching "#end" must close
	 * it.
	 */
	public static final String ENVIRONMENT_TAG = "#%s()\n";

	/**
	 * Takes the directive name and a quoted list: "anydevice" with "\"phone\",\"tablet\"" gives
	 * #anydevice("phone","tablet").
	 */
	public static final String ANYDEVICE_TAG = "#%s(%s)\n";

	public static final String META_OPENGRAPH = "#foreach($meta in "
			+ "$themes.openGraph)\n"
			+ "<meta property=\"$meta.nsProperty()\" content=\"$meta.content\"></meta>\n#end\n";

	public static final String CSS_DEFAULT = "#foreach($style in "
			+ "$themes.styles)\n"
			+ "<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\" type=\"text/css\"></link>\n"
			+ "#end\n";

	public static final String CSS_DNSPREFETCH = "#foreach($dnsUrl in $themes.dnsPrefetch)"
			+ "\n<link rel=\"dns-prefetch\" href=\"$dnsUrl\"></link>\n#end\n";

	public static final String CSS_ZONE = "#foreach($style in $themes.zoneStyles)"
			+ "\n<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\" type=\"text/css\"></link>"
			+ "\n#end\n";

	public static final String CSS_EXTENSION = "#foreach($style in $themes.cssExtension)"
			+ "\n<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\" type=\"text/css\"></link>"
			+ "\n#end\n";

	public static final String LESS_ZONE = "#foreach($style in $themes.zoneLesses)"
			+ "\n<link rel=\"stylesheet\" href=\"$style.webfile\" media=\"$style.media\" type=\"text/css\"></link>"
			+ "\n#end\n";

	/**
	 * The style block is emitted only when $inlines is set, and each inline entry goes on its own
	 * line.
	 */
	public static final String CSS_INLINE = "#if(!!$inlines)\n<style type=\"text/css\">\n#foreach($inline in $inlines)"
			+ "\n$inline \n#end\n</style>\n#end\n";

	/**
	 * A script gets a src attribute only when $js.path is set, and inline content only when
	 * $js.inline is set, so one entry can carry either or both.
	 */
	public static final String JS_DEFAULT = "#foreach($js in $themes.scripts)"
			+ "\n<script type=\"text/javascript\" #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n#end\n"
			+ "</script>\n#end\n";

	public static final String JS_EXTENSION = "#foreach($js in $themes.jsExtension)"
			+ "\n<script type=\"text/javascript\" #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n#end\n"
			+ "</script>\n#end\n";

	public static final String JS_ZONE = "#foreach($js in $themes.zoneScripts)"
			+ "\n<script type=\"text/javascript\" #if(!!$js.path)src=\"$js.path\"#end>\n#if(!!$js.inline)\n$js.inline\n"
			+ "#end\n</script>\n#end\n";

	/**
	 * Names are matched exactly and case-sensitively, and a null tag gives false.
	 */
	public static final boolean htmlHeaderTag(String tag) {
		return "zone".equals(tag) || "mobile".equals(tag)
				|| "keywords".equals(tag) || "keyworks".equals(tag)
				|| "meta".equals(tag) || "theme".equals(tag)
				|| "xtheme".equals(tag) || "script".equals(tag)
				|| "html".equals(tag) || "xhtml".equals(tag)
				|| "less".equals(tag);
	}

	public static final boolean htmlTitleTag(String tag) {
		return "keywords".equals(tag) || "keyworks".equals(tag)
				|| "meta".equals(tag);
	}

	/**
	 * Case-sensitive, unlike isComputer, isTablet and isMobile, which ignore case.
	 */
	public static final boolean deviceTag(String tag) {
		return "phone".equals(tag) || "tablet".equals(tag)
				|| "computer".equals(tag);
	}

	public static final boolean environmentTag(String tag) {
		if (!StringUtils.hasLength(tag)) {
			return false;
		}
		// A single device name is accepted without splitting.
		if (deviceTag(tag))
			return true;
		// Items are not trimmed, so "phone, tablet" matches only through "phone", and " tablet"
		// alone gives false.
		List<String> tags = CollectionUtils.asList(tag.split(","));
		return tags.contains("phone") || tags.contains("tablet")
				|| tags.contains("computer");
	}

	public static final boolean isComputer(String device) {
		return "computer".equalsIgnoreCase(device);
	}

	public static final boolean isTablet(String device) {
		return "tablet".equalsIgnoreCase(device);
	}

	public static final boolean isMobile(String device) {
		return "phone".equalsIgnoreCase(device);
	}

	/**
	 * A null browser gives false, and a browser that is neither mobile nor tablet counts as a
	 * computer.
	 */
	public static final boolean deviceMatched(Browser browser, String tag) {
		return browser != null && ((browser.isMobile() && isMobile(tag))
				|| (browser.isTablet() && isTablet(tag))
				|| ((!browser.isMobile() && !browser.isTablet()) && isComputer(tag)));
	}

	public static final boolean deviceTagBuilder(Writer outer, String tag)
			throws IOException {
		if (!StringUtils.hasLength(tag)) {
			return false;
		}
		List<String> tags = CollectionUtils.asList(tag.split(","));
		// Devices are added in the fixed order phone, tablet, computer, whatever the input order,
		// and fix inserts the comma from the second item on; "computer,phone" gives
		// "phone","computer".
		String devices = "";
		String fix = "";
		if (tags.contains("phone")) {
			devices += fix + "\"phone\"";
			fix = ",";
		}
		if (tags.contains("tablet")) {
			devices += fix + "\"tablet\"";
			fix = ",";
		}
		if (tags.contains("computer")) {
			devices += fix + "\"computer\"";
		}
		// When no item is a device name, nothing is written and the result is false.
		if (StringUtils.hasLength(devices)) {
			outer.write(String.format(ANYDEVICE_TAG,
					"anydevice", devices));
			return true;
		}
		return false;
	}
}
