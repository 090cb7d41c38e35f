/*
 * Converts designer-authored HTML fragments, parsed with Jsoup, into template text for several
 * renderers: an #xhtml page with widget references, a JSON tree for Flutter pages, an XML form
 * tree, and "zform" desktop and mobile templates with generated jQuery script. Every method is
 * static, and the only shared state is constants and the two parameter lists read from Html5Tag
 * when the class loads. On the zform path, htmlCompile rewrites named controls in place, and
 * functionMakeup records each control's id and any event definition into a map. Once every control
 * is registered, functionBuilder and expresionBuilder turn those definitions into script, checking
 * each reference against the map's key set.
 */
package com.inet.xportal.design.utils;

import com.inet.xportal.design.bo.FlutterPageBO;
import com.inet.xportal.design.model.DesignPage;
import com.inet.xportal.design.model.FlutterPage;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.datatype.DtTypeBuilder;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.template.tag.Html5Tag;
import com.inet.xportal.web.util.XParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesignPageUtil {

	private final static Logger logger = LoggerFactory.getLogger(DesignPageUtil.class);

	/**
	 * Keys found here go into the second brace group of attributeMakeup. Html5Tag.cacheParams must
	 * hold a "cache" entry, or the contains call there throws NullPointerException.
	 */
	private final static List<String> cacheParam = Html5Tag.cacheParams.get("cache");

	/**
	 * Keys found here go into the first brace group. The "html" entry must exist for the same
	 * reason as above.
	 */
	private final static List<String> htmlParam = Html5Tag.cacheParams.get("html");

	/**
	 * Splits an event attribute such as "change:$1 = 1+2" into a leading run of letters, group 1
	 * ("change"), and everything after it, group 2 (":$1 = 1+2"). DOTALL lets the body span
	 * several lines.
	 */
	private final static Pattern funcPattern = Pattern.compile("^([a-zA-Z]*)(.*?)$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final static String ATTR_MATH_FUNC = "mthfunc";

	private final static String ATTR_TEXT_FUNC = "txtfunc";

	/**
	 * Event name used when no event prefix can be parsed from an attribute.
	 */
	private final static String EVEN_DEFAULT = "change";
	
	private final static String ATTR_MASK = "mask";
	
	private final static String CLOUD_ELEMENT_TAG = "\"%s\":\"%s\"";
	
	/**
	 * For control "total", event "change" and body B this yields $("#total").change(function(){
	 * followed by B and });.
	 */
	private final static String FUNCTION_PATTERN = "$(\"#%s\").%s(function(){\n%s});\n";
	
	private final static String MASK_PATTERN = "$(\"#%s\").mask('%s');\n";

	private final static String EXPRESION_PATTERN = "$(\"#%s\").val(%s);\n";

	/**
	 * Wraps a control's value in a converter, for example smartNumber($("#qty").val()) for control
	 * "qty".
	 */
	private final static String GETVAL_PATTERN = "%s($(\"#%s\").val())";

	private final static String GETVAL_NAPATTERN = "$(\"#%s\").val()";

	/**
	 * Emitted once ahead of all math handlers so that each GETVAL_PATTERN call can use it. A null
	 * value becomes 0 and anything else goes through Number.
	 */
	private final static String SIMPLE_JQUERY_MATH =
			"function smartNumber(val){\nif (val == null) {return 0;}\nreturn Number(val);\n};\n";

	/**
	 * Finds each div with class icloud-refid. If its id is registered in WidgetManager, the body
	 * is replaced by a #widget("name") directive and the marker id and class are stripped. Divs
	 * whose id is unknown are removed. Divs with an empty id are left untouched. The content must
	 * be non-null, since its length is logged first.
	 */
	private static String parser(final String content) {
		logger.debug("Page design content length {}", content.length());
		final Document doc = Jsoup.parseBodyFragment(content);
		doc.outputSettings().charset("UTF-8");
		final Element body = doc.body();
		final Elements elements = body.select("div.icloud-refid");
		if (elements != null) {
			for (final Element e : elements) {
				final String id = e.attr("id");
				logger.debug("The widget ID {}", id);
				if (StringUtils.hasLength(id)) {
					final TileDTO tdto = WidgetManager.INSTANCE.getItem(id);
					if (tdto != null) {
						e.html("#widget(\"" + tdto.getName() + "\")");
						e.removeAttr("id");
						e.removeClass("icloud-refid");
					} else {
						e.remove();
					}
				}
			}
		}
		// Jsoup escapes entities when it serialises. Unescaping returns them to raw characters so
		// the template engine reads the directives and markup literally.
		return StringEscapeUtils.unescapeHtml(body.html());
	}

	/**
	 * Appends a parenthesised argument list built from the attributes. For example, {title:"Home",
	 * foo:"x"} with title in htmlParam gives ({"title":"Home"}) on one line and
	 * #keywords({"foo":"x"}) on the next. Values are inserted as they are. Pairs follow the map's
	 * iteration order.
	 */
	public static void attributeMakeup(final StringBuffer sb, final Map<String, String> attrs) {
		sb.append("(");
		String htmls = "", html_split = "";
		String caches = "", caches_split = "";
		String keywords = "", keywords_split = "";
		if (!CollectionUtils.isEmpty(attrs)) {
			for (final String key : attrs.keySet()) {
				// Keys are lowercased before lookup, so the parameter lists must hold lowercase
				// names to match.
				final String skey = key.toLowerCase(), value = attrs.get(key);
				if (htmlParam.contains(skey)) {
					htmls += html_split + String.format("\"%s\":\"%s\"", skey, value);
					html_split = ",";
				} else if (cacheParam.contains(skey)) {
					caches += caches_split + String.format("\"%s\":\"%s\"", skey, value);
					caches_split = ",";
				} else {
					keywords += keywords_split + String.format("\"%s\":\"%s\"", skey, value);
					keywords_split = ",";
				}
			}
			// The cache object is placed after the html object. When there are no html params, the
			// cache object takes the first slot alone.
			if (StringUtils.hasLength(htmls)) {
				sb.append("{" + htmls + "}");
				if (StringUtils.hasLength(caches))
					sb.append(",{" + caches + "}");
			} else if (StringUtils.hasLength(caches)) {
				sb.append("{" + caches + "}");
			}
			sb.append(")\n");
			if (StringUtils.hasLength(keywords))
				sb.append("#keywords({" + keywords + "})\n");
		} else {
			sb.append(")\n");
		}
	}

	/**
	 * Produces #xhtml(args), then the optional raw javascript, then the parsed body, then #end.
	 * page.getContent() must not be null because parser reads its length.
	 */
	public static String pageMakeup(final DesignPage page, final String javascript) throws WebOSBOException {
		final StringBuffer sb = new StringBuffer("#xhtml");
		attributeMakeup(sb, page.getAttributes());
		if (StringUtils.hasLength(javascript))
			sb.append(javascript);
		final String body = parser(page.getContent());
		if (StringUtils.hasLength(body))
			sb.append(body);
		sb.append("\n#end\n");
		return sb.toString();
	}

	// this method to extract the resource name from full path
	public static String getResourceName(final String application, final String fullpath) {
		// With application "crm": "/crm/pages/a" and "crm/pages/a" both give "pages/a", and "/x/a"
		// gives "x/a". Any other path is returned unchanged. The +2 skips both slashes around the
		// application name.
		String name = fullpath;
		if (name.startsWith("/" + application + "/")) {
			name = name.substring(application.length() + 2);
		} else if (name.startsWith(application + "/")) {
			name = name.substring(application.length() + 1);
		} else if (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}

	// this method to get the widget name from full path
	public static String getWidgetName(final String application, final String fullpath) {
		// The result always begins with "/". Paths already under the application are kept. Other
		// paths are joined to the application by FileUtil.pathBuilder.
		if (fullpath.startsWith("/" + application + "/")) {
			return fullpath;
		} else if (fullpath.startsWith(application + "/")) {
			return "/" + fullpath;
		} else {
			return "/" + FileUtil.pathBuilder(application, fullpath);
		}
	}

	/**
	 * Rewrites the page content into a {"body":...} JSON string and stores it back on the page.
	 * Script collected from embedded widgets is placed before the page's own script, and the
	 * combined text is saved as the page script. Non-widget pages also carry the dataservices and
	 * javascript fields. Empty content becomes "" and leaves the script untouched.
	 */
	public static void flutterMakeup(final FlutterPageBO pageBO, final FlutterPage page) throws WebOSBOException {
		if (StringUtils.hasLength(page.getContent())) {
			final Document doc = Jsoup.parseBodyFragment(page.getContent());
			doc.outputSettings().charset("UTF-8");
			final Element body = doc.body();
			final StringBuffer script = new StringBuffer();
			final StringBuffer sb = new StringBuffer("{\"body\":");
			boolean multiple = false;
			// Only the first child that yields JSON is called with haveBrother false, so it wraps
			// itself in braces. Later children are joined with commas.
			for (final Element child : body.children()) {
				final String json = flutterMakeup(pageBO, page.getApplication(), script, child, multiple);
				if (StringUtils.hasLength(json)) {
					sb.append((multiple ? "," : "") + json);
					multiple = true;
				}
			}
			if (StringUtils.hasLength(page.getScript())) {
				script.append(page.getScript());
			}
			page.setScript(script.toString());
			if (!page.isWidget()) {
				if (StringUtils.hasLength(page.getDataservices())) {
					sb.append(String.format(",\"dataservices\":\"%s\"", page.getDataservices()));
				}
				if (StringUtils.hasLength(page.getScript())) {
					// The script is placed inside the #base64()…#end directive in the javascript
					// field without JSON escaping.
					sb.append(String.format(",\"javascript\":\"#base64()%s#end\"", page.getScript()));
				}
			}
			sb.append("}");
			page.setContent(sb.toString());
		} else {
			page.setContent("");
		}
	}

	/**
	 * Handles only divs carrying a type attribute of "element", "widget" or "layout" (any case).
	 * Every other element, along with its subtree, yields "". The class attribute is removed
	 * first, so the attribute-copy loops never emit it. haveBrother decides whether the fragment
	 * wraps itself in its own braces.
	 */
	public static String flutterMakeup(final FlutterPageBO pageBO, final String application, final StringBuffer footJS, final Element element,
			final boolean haveBrother) {
		// remove all class first
		element.removeAttr("class");
		if ("div".equals(element.tagName()) && element.hasAttr("type")) {
			if ("element".equalsIgnoreCase(element.attr("type"))) {
				// Runs before the name attribute is removed, because arrayElement reads name.
				final boolean isArray = arrayElement(element);
				element.removeAttr("type");
				String ctrlName = "";
				if (element.hasAttr("name")) {
					ctrlName = element.attr("name");
					element.removeAttr("name");
				}
				String container = null;
				// Builds the object's fields from control, then optional controlId, then every
				// remaining attribute except secure. Type, name, control and controlId are already
				// removed, so they are not repeated. For example, control="Text" data="hi" gives
				// "type":"Text","data":"hi".
				if (element.hasAttr("control")) {
					container = "\"type\":\"" + element.attr("control").trim() + "\"";
					element.removeAttr("control");
					if (element.hasAttr("controlId")) {
						container += ",\"controlId\":\"" + element.attr("controlId").trim() + "\"";
						element.removeAttr("controlId");
					}
					for (final Attribute attr : element.attributes()) {
						if (!"secure".equalsIgnoreCase(attr.getKey())) {
							container += String.format(",\"%s\":\"%s\"", attr.getKey(), attr.getValue().trim());
						}
					}
				}
				// With a name, children are emitted as that key's value, each called with
				// haveBrother false so each wraps itself in braces. For example, control="Column"
				// name="children" gives {"type":"Column","children":[{…},{…}]}.
				if (StringUtils.hasLength(ctrlName)) {
					String firstElem = "";
					if (!haveBrother) {
						firstElem = "{";
					}
					if (isArray) {
						if (StringUtils.hasLength(container)) {
							firstElem += String.format("%s,\"%s\":[", container, ctrlName);
						} else {
							firstElem += String.format("\"%s\":[", ctrlName);
						}
					} else {
						if (StringUtils.hasLength(container)) {
							firstElem += String.format("%s,\"%s\":", container, ctrlName);
						} else {
							firstElem += String.format("\"%s\":", ctrlName);
						}
					}
					boolean multiple = false;
					for (final Element child : element.children()) {
						final String json = flutterMakeup(pageBO, application, footJS, child, false);
						if (StringUtils.hasLength(json)) {
							firstElem += ((multiple ? "," : "") + json);
							multiple = true;
						}
					}
					if (isArray)
						firstElem += "]";
					if (!haveBrother)
						firstElem += "}\n";
					else
						firstElem += "\n";
					return secureTag(element, firstElem);
				} else if (StringUtils.hasLength(container)) {
					if (!haveBrother) {
						container = "{" + container + "}";
					}
					return secureTag(element, container);
				}
			} else if ("widget".equalsIgnoreCase(element.attr("type"))) {
				// The referenced page is looked up in the application given by the element, or
				// else in the current one. Its script is appended to footJS so that the top-level
				// call places it before the page script.
				if (element.hasAttr("name")) {
					FlutterPage flpage;
					if (element.hasAttr("application"))
						flpage = pageBO.loadByName(element.attr("application"), element.attr("name"));
					else
						flpage = pageBO.loadByName(application, element.attr("name"));
					// Pages that are missing or not marked as widgets produce "", which removes
					// the reference from the output.
					if (flpage != null && flpage.isWidget()) {
						if (StringUtils.hasLength(flpage.getScript())) {
							footJS.append("\n" + flpage.getScript() + "\n");
						}
						// element.attr("type") is read before it is removed, so the type keeps the
						// designer's casing.
						String container = "\"type\":\"" + element.attr("type") + "\",\"container\":"
								+ String.format("#widget(\"%s\")\n", getWidgetName(flpage.getApplication(), flpage.getName()));
						element.removeAttr("type");
						element.removeAttr("name");
						element.removeAttr("application");
						// Extra attributes are copied only when a control attribute is present,
						// and the control value itself is discarded.
						if (element.hasAttr("control")) {
							element.removeAttr("control");
							if (element.hasAttr("controlId")) {
								container += ",\"controlId\":\"" + element.attr("controlId").trim() + "\"";
								element.removeAttr("controlId");
							}
							for (final Attribute attr : element.attributes()) {
								if (!"secure".equalsIgnoreCase(attr.getKey())) {
									container += String.format(",\"%s\":\"%s\"", attr.getKey(), attr.getValue().trim());
								}
							}
						}
						if (!haveBrother) {
							container = "{" + container + "}";
						}
						return secureTag(element, container);
					}
				}
			} else if ("layout".equalsIgnoreCase(element.attr("type"))) {
				// Layouts require a control attribute. Children are called with haveBrother true,
				// so they emit bare key/value pairs. Each pair follows ",\n" inside the layout's
				// own braces, right after its type field.
				if (element.hasAttr("control")) {
					final boolean isArray = arrayElement(element);
					String json;
					if (element.hasAttr("name")) {
						if (isArray)
							json = String.format(
									"\"%s\":[{\n\"type\":\"%s\"", element.attr("name"),
									element.attr("control"));
						else
							json = String.format("\"%s\":{\n\"type\":\"%s\"", element.attr("name"),
									element.attr("control"));
						for (Element child : element.children()) {
							json += (",\n" + flutterMakeup(pageBO, application, footJS, child, true));
						}
						if (isArray)
							return secureTag(element, json += "}]\n");
						return secureTag(element, json += "}\n");
					} else {
						if (isArray)
							json = String.format("[{\n\"type\":\"%s\"", element.attr("control"));
						else
							json = String.format("{\n\"type\":\"%s\"", element.attr("control"));
						for (Element child : element.children()) {
							json += (",\n" + flutterMakeup(pageBO, application, footJS, child, true));
						}
						if (isArray)
							return secureTag(element, json += "}]\n");
						return secureTag(element, json += "}\n");
					}
				}
			}
		}
		return "";
	}

	/**
	 * && binds tighter than ||. The result is true when name equals "children" in any case, or
	 * when the array attribute parses as true through XParamUtils.
	 */
	private static boolean arrayElement(Element element) {
		return element.hasAttr("name")
				&& "children".equalsIgnoreCase(element.attr("name"))
				|| (element.hasAttr("array")
				&& XParamUtils.getBoolean(element.attr("array")));
	}

	/**
	 * The secure attribute is excluded from every attribute copy, so its value appears only here,
	 * in the #hasRole directive around the fragment.
	 */
	private static String secureTag(Element element, String json) {
		if (element.hasAttr("secure")) {
			return String.format("\n#hasRole(\"%s\")\n%s#end\n", element.attr("secure"), json);
		}
		return json;
	}

	/**
	 * Joins the conversion of each top-level node of the content with no indentation.
	 */
	public static String xformMakeup(final DesignPage page) throws WebOSBOException {
		logger.debug("Xform design content {}", page.getContent());
		final Document doc = Jsoup.parseBodyFragment(page.getContent());
		doc.outputSettings().charset("UTF-8");
		final Element body = doc.body();
		String values = "";
		for (final Node child : body.childNodes()) {
			values += xformMakeup(child, "");
		}
		return values;
	}

	/**
	 * Text nodes produce nothing at this level. Tag text reaches the output only through the
	 * content that controlMakeup reads with html(). The child prefix grows by one tab per nesting
	 * level.
	 */
	public static String xformMakeup(Node node, String tag) {
		if ("#text".equalsIgnoreCase(node.nodeName())) {
			return "";
		}
		String type = "", attributes = "";
		// The type attribute is pulled out and used only for input tags. An option with a value
		// copies none of its other attributes, because its label and value are emitted as content
		// instead.
		for (final Attribute attr : node.attributes()) {
			if ("type".equalsIgnoreCase(attr.getKey())) {
				type = attr.getValue();
			} else if (node.hasAttr("value") && "option".equals(node.nodeName())) {
				// an option with a value is written as label/value content instead of attributes
			} else {
				attributes += attr.getKey() + "=\"" + attr.getValue() + "\" ";
			}
		}
		final String[] markup = controlMakeup(node, type, attributes);
		String values = "";
		// An empty start tag means the tag is unrecognised, so the node and its whole subtree are
		// skipped.
		if (StringUtils.hasLength(markup[0])) {
			values = tag + markup[0] + "\n";
			if (StringUtils.hasLength(markup[2])) {
				values += (tag + markup[2] + "\n");
			}
			if (node.childNodeSize() > 0) {
				for (final Node child : node.childNodes()) {
					values += xformMakeup(child, tag + "\t");
				}
			}
			values += (tag + markup[1] + "\n");
		}
		return values;
	}

	/**
	 * Returns a start tag, an end tag and unescaped content. Headings, p and span become typed
	 * labels. Input keeps its type, defaulting to "text". Select becomes select1, option becomes
	 * item and div becomes group. Any other tag gets an empty start, which the caller treats as
	 * "skip".
	 */
	private static String[] controlMakeup(Node node, String type, String attributes) {
		String start = "", end = "", content = "";
		final String name = node.nodeName();
		if ("p".equalsIgnoreCase(name)) {
			start = "<label type=\"p\"";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("h1".equalsIgnoreCase(name)) {
			start = "<label type=\"h1\"";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("h2".equalsIgnoreCase(name)) {
			start = "<label type=\"h2\"";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("h3".equalsIgnoreCase(name)) {
			start = "<label type=\"h3\"";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("h4".equalsIgnoreCase(name)) {
			start = "<label type=\"h4\"";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("h5".equalsIgnoreCase(name)) {
			start = "<label type=\"h5\"";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("span".equalsIgnoreCase(name)) {
			start = "<label type=\"span\"";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("label".equalsIgnoreCase(name)) {
			start = "<label";
			end = "</label>";
			content = ((Element) node).html();
		} else if ("input".equalsIgnoreCase(name)) {
			if (StringUtils.hasLength(type)) {
				start = "<input type=\"" + type + "\"";
			} else {
				start = "<input type=\"text\"";
			}
			end = "</input>";
		} else if ("textarea".equalsIgnoreCase(name)) {
			start = "<textarea type=\"text\"";
			end = "</textarea>";
		} else if ("select".equalsIgnoreCase(name)) {
			start = "<select1";
			end = "</select1>";
		} else if ("option".equalsIgnoreCase(name)) {
			start = "<item";
			end = "</item>";
			if (node.hasAttr("value")) {
				content = "<label>" + ((Element) node).html() + "</label>\n";
				content += ("<value>" + node.attr("value") + "</value>\n");
			}
		} else if ("div".equalsIgnoreCase(name)) {
			start = "<group";
			end = "</group>";
		}
		// Every copied attribute already ends with a space, so the start tag ends like name="x" >.
		if (StringUtils.hasLength(attributes)) {
			start += " " + attributes;
		}
		if (StringUtils.hasLength(start)) {
			start += ">";
		}
		return new String[] { start, end, StringEscapeUtils.unescapeHtml(content) };
	}

	public static boolean attachmentEnabled(DesignPage page) {
		return attachmentEnabled(page.getContent());
	}

	/**
	 * Returns true as soon as a named input has type file in any case. Unnamed file inputs and
	 * null or empty content give false.
	 */
	public static boolean attachmentEnabled(String content) {
		if (StringUtils.hasLength(content)) {
			final Document doc = Jsoup.parseBodyFragment(content);
			doc.outputSettings().charset("UTF-8");
			final Element body = doc.body();
			final Elements inputs = body.select("input[name]");
			for (int i = 0; i < inputs.size(); i++) {
				final Element e = inputs.get(i);
				if ("FILE".equalsIgnoreCase(e.attr("type"))) {
					return true;
				}
			}
		}
		return false;
	}

	public static String[] zformMakeup(final DesignPage page, Map<String, String> inputs, String beanKey, String visiblekey)
			throws WebOSBOException {
		return zformMakeup(page, inputs, null, beanKey, visiblekey);
	}

	/**
	 * Returns five strings: the desktop template built from content, the mobile template from
	 * mcontent, the generated event script, the mask script, and "Y" or "N" from the desktop
	 * content's mobile check. Only the desktop pass fills inputs, functions and masks. Both passes
	 * add widgets to includes.
	 */
	public static String[] zformMakeup(final DesignPage page, Map<String, String> inputs, List<TileDTO> includes, String beanKey,
			String visiblekey) throws WebOSBOException {
		logger.debug("design page {}: {}", page.getUuid(), page.getName());
		// A null content or mcontent is replaced with "" on the page object itself, so callers see
		// the change.
		if (page.getContent() == null || page.getMcontent() == null) {
			page.setContent((page.getContent() == null ? "" : page.getContent()));
			page.setMcontent((page.getMcontent() == null ? "" : page.getMcontent()));
		}
		final HashMap<String, String[]> functions = new HashMap<String, String[]>();
		final StringBuffer mask = new StringBuffer();
		String pmobile = "";
		String pdesktop = "";
		if (StringUtils.hasLength(page.getContent())) {
			final Document doc = Jsoup.parseBodyFragment(page.getContent());
			doc.outputSettings().charset("UTF-8");
			final Element body = doc.body();
			// htmlCompile rewrites the parsed tree in place, so body.html() must be read
			// afterwards to get the template.
			pmobile = htmlCompile(body, beanKey, visiblekey, inputs, includes, functions, mask);
			pdesktop = body.html();
		}
		String mobtest = "";
		if (StringUtils.hasLength(page.getMcontent())) {
			final Document doc = Jsoup.parseBodyFragment(page.getMcontent());
			doc.outputSettings().charset("UTF-8");
			final Element body = doc.body();
			htmlCompile(body, beanKey, visiblekey, includes);
			mobtest = body.html();
		}
		final StringBuffer simpl = new StringBuffer();
		// functions holds every processed control id, with an empty array when the control has no
		// event. Its key set is therefore the list of ids that expressions may reference. The
		// smartNumber helper is emitted whenever at least one control exists.
		if (!CollectionUtils.isEmpty(functions)) {
			simpl.append(SIMPLE_JQUERY_MATH);
			for (final String control : functions.keySet()) {
				final String[] func = functions.get(control);
				if (func.length > 0) {
					if (ATTR_MATH_FUNC.equals(func[0])) {
						simpl.append(functionBuilder(control, func[1], func[2], "smartNumber", functions.keySet()));
					} else if (ATTR_TEXT_FUNC.equals(func[0])) {
						simpl.append(functionBuilder(control, func[1], func[2], null, functions.keySet()));
					}
				}
			}
		}
		return new String[] { StringEscapeUtils.unescapeHtml(pdesktop), StringEscapeUtils.unescapeHtml(mobtest), simpl.toString(),
				mask.toString(), pmobile };
	}

	/**
	 * Used for the mobile pass, so no input types, event functions or masks are collected.
	 */
	private static String htmlCompile(final Element body, String beanKey, String visiblekey, List<TileDTO> includes) {
		return htmlCompile(body, beanKey, visiblekey, null, includes, null, null);
	}

	/**
	 * Steps run in a fixed order: remove named buttons, check for mobile="false", then rewrite
	 * inputs, selects, textareas and widget divs. It returns "N" when any element carries
	 * mobile="false", and "Y" otherwise.
	 */
	private static String htmlCompile(final Element body, String beanKey, String visiblekey, Map<String, String> inputs,
			List<TileDTO> includes, final HashMap<String, String[]> functions, StringBuffer maskSB) {
		logger.debug("Elements button[name]");
		Elements btnCtrls = body.select("button[name]");
		if (btnCtrls != null)
			btnCtrls.remove();
		logger.debug("Elements [mobile=false]");
		String mobile = "Y";
		Elements mobileElems = body.select("[mobile=false]");
		if (mobileElems != null && mobileElems.size() > 0)
			mobile = "N";
		// add the velocity basic identifier
		if (!beanKey.startsWith("$"))
			beanKey = "$" + beanKey + ".";
		logger.debug("Elements input[name]");
		try {
			Elements inputCtrls = body.select("input[name]");
			if (inputCtrls != null && inputCtrls.size() > 0) {
				logger.debug("Elements input[name] controls size {}", inputCtrls.size());
				for (final Element elem : inputCtrls) {
					final String val = elem.val();
					final String key = elem.attr("name");
					final String type = elem.attr("type");
					final String arg = beanKey + key;
					String dtype = elem.attr("dttype");
					// File inputs record "FILE", or "FILE:<title>" when a title is set. Other
					// inputs use dttype, defaulting to STRING. A later control with the same name
					// overwrites the earlier entry in inputs.
					if ("FILE".equalsIgnoreCase(type)) {
						dtype = "FILE";
						final String actionName = elem.attr("title");
						if (StringUtils.hasLength(actionName)) {
							dtype += (":" + actionName);
						}
					} else if (!StringUtils.hasLength(dtype)) {
						dtype = "STRING";
					}
					if (inputs != null) {
						inputs.put(key, dtype);
					}
					// Runs before outerHtml is captured, so the fallback copy includes any id that
					// was added and lacks the removed event attributes.
					functionMakeup(functions, maskSB, elem, key);
					// rebuild the control html
					String elemHTML = elem.outerHtml();
					// For name "g", value "a" and key "$form.": #if(!!$form.g && $form.g == "a")
					// shows a checked copy, #else shows the original, then #end.
					if ("RADIO".equalsIgnoreCase(type) || "CHECKBOX".equalsIgnoreCase(type)) {
						elem.before("\n#if(!!" + arg + " && " + arg + " == \"" + val + "\")\n");
						elem.attr("checked", "true");
						elem.after("\n#else\n" + elemHTML + "\n#end\n");
					} else if (StringUtils.hasLength(type) && !"TEXT".equalsIgnoreCase(type) && !"NUMBER".equalsIgnoreCase(type)
							&& !"HIDDEN".equalsIgnoreCase(type)) {
						elem.before("\n#if(!!$" + visiblekey + " && $" + visiblekey + " == true)\n");
						elem.after("\n#end\n");
					} else if (DtTypeBuilder.DATE.name().equalsIgnoreCase(dtype)) {
						elem.before("\n#if(!!" + arg + ")\n");
						elem.attr("value", "$ctx.date(" + arg + ")");
						elem.after("\n#else\n" + elemHTML + "\n#end\n");
					} else if (DtTypeBuilder.DOUBLE.name().equalsIgnoreCase(dtype)
							|| DtTypeBuilder.FLOAT.name().equalsIgnoreCase(dtype)
							|| DtTypeBuilder.DECIMAL.name().equalsIgnoreCase(dtype)) {
						elem.before("\n#if(!!" + arg + ")\n");
						elem.attr("value", "$ctx.precision(" + arg + ")");
						elem.after("\n#else\n" + elemHTML + "\n#end\n");
					} else {
						elem.before("\n#if(!!" + arg + ")\n");
						elem.attr("value", arg);
						elem.after("\n#else\n" + elemHTML + "\n#end\n");
					}
				}
			}
		} catch (Throwable e) {
			logger.error("Elements input[name] error {}", e);
		}
		logger.debug("Elements select[name]");
		final Elements selectCtrls = body.select("select[name]");
		if (selectCtrls != null && selectCtrls.size() > 0) {
			for (final Element elem : selectCtrls) {
				final String name = elem.attr("name");
				final String bind = beanKey + name;
				String dtype = elem.attr("dttype");
				if (!StringUtils.hasLength(dtype)) {
					dtype = "STRING";
				}
				if (inputs != null) {
					inputs.put(name, dtype);
				}
				// Selects and textareas are registered for events with no mask buffer, so their
				// mask attribute is ignored.
				functionMakeup(functions, null, elem, name);
				// Only direct children are wrapped. For value "VN": #if(!!$form.country &&
				// $ctx.cmpEquals($form.country,"VN")) shows a selected copy, #else shows the
				// original, then #end.
				Elements optCtrls = elem.children();
				for (final Element opt : optCtrls) {
					final String optv = opt.val();
					String optHTML = opt.outerHtml();
					opt.before("\n#if(!!" + bind + " && $ctx.cmpEquals(" + bind + ",\"" + optv + "\"))\n");
					opt.attr("selected", "true");
					opt.after("\n#else\n" + optHTML + "\n#end\n");
				}
			}
		}
		logger.debug("Elements textarea[name]");
		try {
			Elements txtareaCtrls = body.select("textarea[name]");
			if (txtareaCtrls != null && txtareaCtrls.size() > 0) {
				for (final Element elem : txtareaCtrls) {
					final String name = elem.attr("name");
					final String bind = beanKey + name;
					if (inputs != null)
						inputs.put(name, "STRING");
					functionMakeup(functions, null, elem, name);
					String txtvalHTML = elem.outerHtml();
					elem.before("\n#if(!!" + bind + ")\n");
					// The textarea body is replaced by the bound reference, for example
					// $form.note.
					elem.html(bind);
					elem.after("\n#else\n" + txtvalHTML + "\n#end\n");
				}
			}
		} catch (Throwable e) {
			logger.error("Elements textarea[name] error {}", e);
		}
		logger.debug("Elements div[name=widget]");
		// The widget attribute names a tile. Known tiles are added to includes and become
		// #tiles("name"). The div is removed when the tile is unknown or includes is null, as it
		// is in the four-argument zformMakeup overload.
		Elements widgetCtrls = body.select("div[name=widget]");
		try {
			if (widgetCtrls != null && widgetCtrls.size() > 0) {
				for (final Element widget : widgetCtrls) {
					final String name = widget.attr("widget");
					if (includes != null && StringUtils.hasLength(name)) {
						final TileDTO tdto = WidgetManager.INSTANCE.getItem(name);
						if (tdto != null) {
							includes.add(tdto);
							widget.removeAttr("name");
							widget.removeAttr("widget");
							widget.html(String.format("#tiles(\"%s\")\n", name));
						} else {
							widget.remove();
						}
					} else {
						widget.remove();
					}
				}
			}
		} catch (Throwable e) {
			logger.error("Elements div[name=widget] error: {}", e);
		}
		return mobile;
	}

	/**
	 * Gives the element an id, defaulting to the control name, and returns it. The id is
	 * registered with an empty definition. The method also appends a mask call and stores a
	 * definition array of kind, event and body, where mthfunc takes precedence over txtfunc. When
	 * functions is null, only the id is set.
	 */
	private static String functionMakeup(final HashMap<String, String[]> functions, final StringBuffer maskSB, final Element elem, String control) {
		logger.debug("functionMakeup Element control name {}", control);
		String id = elem.attr("id");
		if (!StringUtils.hasLength(id)) {
			// modifying the id as control
			elem.attr("id", control);
			id = control;
		}
		if (functions != null) {
			functions.put(id, new String[0]);
			if (maskSB != null) {
				final String mask = elem.attr(ATTR_MASK);
				if (StringUtils.hasLength(mask)) {
					// $('#date').mask('00/00/0000');
					maskSB.append(String.format(MASK_PATTERN, id, mask));
				}
			}
			// check and pick up the event information from attributes
			// {mthfunc="change:$1 = 1+2;$2 = {field1} + {field2}"}
			String mathFunction = elem.attr(ATTR_MATH_FUNC);
			if (StringUtils.hasLength(mathFunction)) {
				Matcher matcher = funcPattern.matcher(mathFunction);
				if (matcher.find()) {
					// For mthfunc="change:$1 = 1+2", group 1 is "change" and group 2 is ":$1 =
					// 1+2". substring(1) drops the separator and leaves "$1 = 1+2". The attribute
					// needs text after the event name, because an empty group 2 makes substring
					// throw.
					String function = matcher.group(1).trim(), bodyFunc = matcher.group(2).trim();
					functions.put(id,
							new String[] {
									ATTR_MATH_FUNC, function,
									bodyFunc.substring(1).trim() });
				} else {
					functions.put(id, new String[] { ATTR_MATH_FUNC, EVEN_DEFAULT, mathFunction });
				}
				elem.removeAttr(ATTR_MATH_FUNC);
			} else {
				// txtfunc="change:
				// jQuery('{pop}').text({address})
				// jQuery('{oijk}').val({city})
				// jQuery('{sfd}').val({defined})
				// "
				String textFunction = elem.attr(ATTR_TEXT_FUNC);
				if (StringUtils.hasLength(textFunction)) {
					Matcher matcher = funcPattern.matcher(textFunction);
					if (matcher.find()) {
						String function = matcher.group(1).trim(), bodyFunc = matcher.group(2).trim();
						functions.put(id,
								new String[] {
										ATTR_TEXT_FUNC, function,
										bodyFunc.substring(1) });
					} else {
						functions.put(id, new String[] { ATTR_TEXT_FUNC, EVEN_DEFAULT, textFunction });
					}
					elem.removeAttr(ATTR_TEXT_FUNC);
				}
			}
		}
		return id;
	}

	/**
	 * @return eventBind function pattern script
	 */
	private static String functionBuilder(String control, String function, String functionBody, String mathFunc, Set<String> injects) {
		if (!StringUtils.hasLength(function)) {
			return functionBody;
		}
		// invalid injection
		if (!injects.contains(control.trim()))
			return functionBody;
		if (StringUtils.hasLength(functionBody)) {
			final StringBuffer sb = new StringBuffer();
			// split drops a trailing empty piece after the final ";". A piece with no "=" is
			// passed through as written.
			String[] fexs = functionBody.split(";");
			for (final String fex : fexs) {
				sb.append(expresionBuilder(control, fex, mathFunc, injects));
			}
			return String.format(FUNCTION_PATTERN, control.trim(), function, sb.toString());
		}
		return functionBody;
	}

	/**
	 * Handles only "dest = arg" with exactly one "=", so "a == b" splits into three parts and is
	 * returned verbatim. "this" means the current control. For control "total", " this = {qty} *
	 * {price}" and smartNumber, it yields $("#total").val( smartNumber($("#qty").val()) *
	 * smartNumber($("#price").val()));.
	 */
	private static String expresionBuilder(String control, String expresion, String mathFunc, Set<String> injects) {
		String[] arr = expresion.split("=");
		if (arr.length == 2) {
			String arg = arr[1];
			String dest = arr[0];
			if ("this".equalsIgnoreCase(dest.trim())) {
				dest = control;
			} else {
				dest = dest.trim();
			}
			// The destination must be a registered id, otherwise the statement is returned
			// unchanged.
			if (!injects.contains(dest))
				return expresion;
			for (final String inject : injects) {
				String ijs = "{" + inject + "}";
				if (arg.contains(ijs)) {
					if (StringUtils.hasLength(mathFunc)) {
						arg = arg.replace(ijs, String.format(GETVAL_PATTERN, mathFunc, inject.trim()));
					} else {
						arg = arg.replace(ijs, String.format(GETVAL_NAPATTERN, inject.trim()));
					}
				}
			}
			return String.format(EXPRESION_PATTERN, dest, arg);
		}
		// invalid expresion
		return expresion;
	}

}
