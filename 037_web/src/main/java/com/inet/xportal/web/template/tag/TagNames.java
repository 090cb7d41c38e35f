/*
 * Holds the string constants that serve as tag names and, in several tags, as keys in the parser
 * variable maps.
 */
package com.inet.xportal.web.template.tag;

/**
 * <p>
 * Contain all the tag names and parameters key
 * </p>
 */
public interface TagNames {

    /** tag widget. */
    String WIDGET = "widget";

    /** tag zone. */
    String ZONE = "zone";

    String FLUTTER = "fzone";

    String TABLET = "tablet";

    String COMPUTER = "computer";

    String ANYDEVICE = "anydevice";

    String PHONE = "phone";

    /**
     * MobilityTag uses this as its tag name and also as the key under which it looks up the page
     * context.
     */
    String MOBILE = "mobile";

    String BODY = "body";

    String MOBILEACTION = "command";

    String VARIABLE = "variable";

    String XVARIABLE = "xvariable";

    String KEYWORD = "keywords";

    /**
     * KEYWORD and KEYWORK are separate constants with different values, "keywords" and "keyworks",
     * so each one matches only its own spelling.
     */
    String KEYWORK = "keyworks";

    String META = "meta";

    String DATASERVICE = "dataservice";

    String CAPTCHAVISIBLE = "captchaVisible";

    String IDENTIFIER = "identifier";

    /**
     * ThemeTag uses this both as a tag name and as the parser variable group that holds theme
     * links.
     */
    String THEME = "theme";

    String THEMEPATH = "xtheme";

    /** tag content zone. */
    String CONTENTZONE = "contentzone";

    /** tag css inline */
    String CSSINLINE = "inline";

    /** tag inline */
    String BLOCKINLINE = "block";

    String SCRIPT = "script";

    String SCRIPTINLINE = "xscript";

    String HTML = "html";

    String HTML5 = "xhtml";

    String HTMLO = "ohtml";

    String TEMPLATE = "template";

    String MENU = "menu";

    String MGRAPH = "mgraph";

    String CACHE = "cache";

    String ANALYTIC = "track";

    String ERRORS = "errors";

    /**
     * StyleMediaTag stores its parameter under this same value in the parser variables.
     */
    String STYLEMEDIA = "media";

    String CSSCOMPILE = "less";

    String DISPATCH = "dispatch";

    String ESCAPE = "escape";

    /**
     * RedirectTag's tag name.
     */
    String REDIRECT = "redirect";

    /**
     * UserDefineTag's tag name.
     */
    String USERDEFINED = "defined";

    String BASE64 = "base64";

	String DESIGNELEMENT = "design-element";
}
