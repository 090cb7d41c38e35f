package com.inet.xportal.web.action;

import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * The search tile definition.
 *
 */
public class GlobalSearchAction extends RespiratorAbstractAction {

  private static final long serialVersionUID = 3373986373634637736L;

  /**
   * Create a new {@link GlobalSearchAction}.
   * 
   */
  public GlobalSearchAction() {
  }

  /**
   * Create a new {@link GlobalSearchAction}.
   * 
   * @param validate
   *          true if only for validation.
   */
  public GlobalSearchAction(boolean validate) {
    super(validate);
  }

  /**
   * Create a cache key from the user and the requested widget.
   */
  @Override
  public String keyCache() {
    // The "/search/" segment keeps these keys apart from the activity keys of the same user and
    // widget.
    return SecurityUtil.getPrincipal() + "/search/" + getWidget();
  }

  public String getWidget() {
    return XParamUtils.getString("widget", getRequestParams());
  }

  @Override
  protected Map<String, JSONObject> pluginBuilder(Map<String, JSONObject> plugins) {
    // The widget may be a base64 page expression or a plain identifier. base64Decode returns it
    // unchanged when it cannot decode it. No widget leaves plugins as given.
    String widget = getWidget();
    if (StringUtils.hasLength(widget)) {
      widgetBuilder(plugins, base64Decode(widget));
    }
    return plugins;
  }
}
