/*
 * Renders one activity tile chosen by the widget request parameter, which is base64-decoded when
 * possible and resolved to a tile registered for dynamic rendering; rendered output is cached per
 * principal and widget.
 */
package com.inet.xportal.web.action;

import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * The activity tile definition.
 *
 */
public class StreamActivityAction extends RespiratorAbstractAction {

  private static final long serialVersionUID = 7111282305508875362L;

  /**
   * Create a new {@link StreamActivityAction}.
   * 
   */
  public StreamActivityAction() {
  }

  /**
   * Create a new {@link StreamActivityAction}.
   * 
   * @param validate
   *          true if only for validation.
   */
  public StreamActivityAction(boolean validate) {
    super(validate);
  }

  @Override
  public String keyCache() {
    // The activity segment keeps these cache entries apart from search entries for the same user
    // and widget.
    return SecurityUtil.getPrincipal() + "/activity/" + getWidget();
  }

  public String getWidget() {
    return XParamUtils.getString("widget", getRequestParams());
  }

  @Override
  protected Map<String, JSONObject> pluginBuilder(Map<String, JSONObject> plugins) {
    String widget = getWidget();
    // With no widget parameter no tile is added and the map returns unchanged.
    if (StringUtils.hasLength(widget)) {
      widgetBuilder(plugins, base64Decode(widget));
    }
    return plugins;
  }
}
