/*
 * A template tag that turns one JSON parameter describing a drawer object into markup. In openhtml
 * mode it writes an object element whose type comes from the JSON "type" key, and each remaining
 * key becomes a data child that the PDF renderer hands to the matching drawer. Otherwise it builds
 * a URL to the cloud/fsobjectdrawer action with every key as a query parameter, and writes an img
 * element pointing to it. All text written into attributes goes through escapeAttribute.
 */
package com.inet.xportal.openhtml.tag;

import com.inet.xportal.web.annotation.XPortalCloudTag;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.tag.CloudTag;
import com.inet.xportal.web.tag.TagType;
import com.inet.xportal.web.util.PageUtil;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * <p>
 * Object drawer tag: writes an &lt;object&gt; element in openhtml mode,
 * otherwise an image pointing to the object drawer action.
 * </p>
 *
 *
 */
@XPortalCloudTag(name = "fsobject", type = TagType.LINE)
public class FSObjectDrawerTag extends CloudTag {

    /** {@inheritDoc} */
    @Override
    protected boolean render(List<Object> parameters, Writer writer) throws ResourceNotFoundException, ParseErrorException, MethodInvocationException, IOException {
        // Anything other than exactly one parameter writes nothing. render returns false on every
        // path.
        if (parameters == null || parameters.size() != 1) {
            return false;
        } else {
            // JSONObject.fromObject accepts a JSON string as well as a map or bean.
            JSONObject fsobject = JSONObject.fromObject(parameters.get(0));
            if (action.isOpenhtmlMode()) {
                // Missing sizes default to 120 pixels. For example,
                // {"type":"fscloud/qrcode","code":"x"} gives the style
                // width:120px;height:120px;-fs-page-break-min-height:120px, which repeats the
                // height as the minimum space needed before a page break.
                int width = fsobject.has("width") ? fsobject.getInt("width") : 120;
                int height = fsobject.has("height") ? fsobject.getInt("height") : 120;
                String style = String.format(
                    "width:%dpx;height:%dpx;-fs-page-break-min-height:%dpx",
                    width,
                    height,
                    height);
                // remove takes "type" out of the JSON so the loop below does not write it again as
                // data. A missing type returns null, which is written as the text "null". Width
                // and height stay in the JSON and are also written as data.
                writer.write(String.format(
                    "<object type=\"%s\" style=\"%s\">\n",
                    escapeAttribute(fsobject.remove("type")),
                    style));
                for (Object key : fsobject.keySet()) {
                    writer.write(String.format(
                        "<data name=\"%s\" value=\"%s\"/>\n",
                        escapeAttribute(key.toString()),
                        escapeAttribute(fsobject.get(key))));
                }
                writer.write("</object>\n");
            } else {
                // When the firm prefix is the local context, the fixed segment "smartcloud" is
                // used in its place.
                String webContext = WebContext.INSTANCE.cache().localContext(action.getFirmPrefix()) ? "smartcloud" : action
                    .getFirmPrefix();
                String uri = PageUtil.uriBuilder(new String[] {
                    WebContext.INSTANCE.cache().getWebContext(),
                    webContext,
                    "cloud/fsobjectdrawer" + XUriManager.INSTANCE.getExtension() });
                // In this branch "type" is not removed, so it travels as a query parameter along
                // with every other key. Keys and values are URL-encoded as UTF-8.
                for (Object key : fsobject.keySet()) {
                    uri = PageUtil.uriParam(uri, String.format("%s=%s",
                        URLEncoder.encode(key.toString(), "UTF-8"),
                        URLEncoder.encode(String.valueOf(fsobject.get(key)), "UTF-8")));
                }
                // The whole URI is HTML-escaped after URL encoding, so the & between query
                // parameters becomes &amp; inside the attribute. A leading slash makes the path
                // root-relative.
                writer.write(String.format("<img src=\"/%s\"/>\n", escapeAttribute(uri)));
            }
        }
        return false;
    }

    /**
     * Encodes a value for use inside a double-quoted HTML attribute.
     *
     * @param value
     *            The value.
     * @return The encoded text.
     */
    private static String escapeAttribute(Object value) {
        // String.valueOf turns a null value into the text "null", so the method never fails on
        // null.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Five characters are replaced. For example, a"b<c becomes a&quot;b&lt;c, and all
                // other characters are copied as they are.
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
