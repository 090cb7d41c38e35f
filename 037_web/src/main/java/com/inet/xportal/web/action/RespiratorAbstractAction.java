package com.inet.xportal.web.action;

import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.PageUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.tika.io.IOUtils;

/**
 * The abstract definition of a {@link com.inet.xportal.web.action.AbstractBaseAction}, which renders dynamically registered tiles.
 *
 */
public abstract class RespiratorAbstractAction extends AbstractBaseAction {

  private static final long       serialVersionUID = -3337076742801651932L;

  // the container for buffering the dynamically registered tiles
  private final List<String>      dynamicTileID    = new ArrayList<String>();

  /**
   * Create a new {@link RespiratorAbstractAction}.
   * 
   */
  public RespiratorAbstractAction() {
  }

  /**
   * Create a new {@link RespiratorAbstractAction}.
   * 
   * @param validate
   *          true if only for validation.
   */
  public RespiratorAbstractAction(boolean validate) {
    super(validate);
  }

  /**
   * Get the registered tiles for the current pages.
   * 
   * @return the list of the tiles or empty.
   */
  public final List<String> getDynamicTiles() {
    // Returns the live list, not a copy, so changes by callers affect dynamicTile.
    return dynamicTileID;
  }

  /**
   * Check whether the tile is dynamic.
   * 
   * @param tileID
   *          the unique tile id.
   * @return true if the tile can be loaded dynamically.
   */
  @Override
  public final boolean dynamicTile(String tileID) {
    return getDynamicTiles().contains(tileID);
  }

  @Override
  protected final Map<String, JSONObject> getWidgetPlugins() {
    // Tiles are always built, so windowRender can render them even when cached text has expired.
    Map<String, JSONObject> plugins = super.getWidgetPlugins();
    // A null map is replaced so pluginBuilder always has a map to add to.
    if (plugins == null) {
      plugins = new HashMap<String, JSONObject>();
    }
    return pluginBuilder(plugins);
  }

  /**
   * Prepare the plugin with the base64 expression as encoded param connected to the search or a builder expression.
   * 
   * @param plugins
   *          the plugin cache.
   * @return the resolved plugins.
   */
  protected abstract Map<String, JSONObject> pluginBuilder(Map<String, JSONObject> plugins);

  /**
   * Base64 decode the string if base64 is valid.
   * 
   * @param base64
   *          the HTTP encoded exptression.
   * @return the decoded expression.
   */
  protected final String base64Decode(final String base64) {
    // isBase64 only checks the character set, so a plain identifier like "abc" is also tried. If
    // decoding gives no first element, the input comes back unchanged.
    if (Base64.isBase64(base64.getBytes())) {
      final Object[] decode = PageUtil.page64Decode(base64);
      if (decode != null && StringUtils.hasLength((String) decode[0])) {
        // An optional third element holds parameters merged into the redirect params. putAll
        // overwrites existing keys.
        if (decode.length > 2 && decode[2] != null) {
          getRedirectParams().putAll((Map) decode[2]);
        }
        return (String) decode[0];
      }
    }
    return base64;
  }

  /**
   * Render the dynamic tiles of the current page.
   * 
   * @return the rendered content or the empty string
   */
  public final String windowRender() {
    final String keyCache = keyCache();
    // Cached output is returned without rendering again.
    final String cached = WebContentManager.INSTANCE.cache().contains(keyCache)
        ? WebContentManager.INSTANCE.cache().getItem(keyCache) : null;
    if (cached != null) {
      return cached;
    }
    List<String> tiles = getDynamicTiles();
    if (!CollectionUtils.isEmpty(tiles)) {
      final StringBuffer sb = new StringBuffer();
      for (String tileID : tiles) {
        // Each tile becomes one template line. For example, tiles a and b give
        // "#tiles(\"a\")\n#tiles(\"b\")\n".
        sb.append(String.format("#tiles(\"%s\")\n", tileID));
      }
      logger.debug(sb.toString());
      final StringWriter writer = new StringWriter();
      try {
        evaluation(writer, sb.toString());
        // keep the rendered content cached for a short time
        WebContentManager.INSTANCE.cache().setItem(keyCache, writer.toString(), 5L);
        return writer.toString();
      } finally {
        IOUtils.closeQuietly(writer);
      }
    }
    // No dynamic tiles yields an empty string, and nothing is cached.
    return "";
  }

  /**
   * The cache key for manage the dynamic content.
   * 
   * @return the unique identifier for the current call of the action.
   */
  public abstract String keyCache();

  /**
   * Prepare the widget if available.
   * 
   * @param plugins
   *          the standard cache plugin.
   * @param buffer
   *          the param connected to the search resp. the tile identifier as the last part of the page name.
   */
  protected final void widgetBuilder(Map<String, JSONObject> plugins, String buffer) {
    // The lookup tries the identifier first, then the name within the current site.
    String tileID = WidgetManager.INSTANCE.getKeyByIdentifier(buffer);
    if (!StringUtils.hasLength(tileID)) {
      tileID = WidgetManager.INSTANCE.getKeyByName(getSiteID(), buffer);
    }
    logger.debug("Widget {} is found : {}", buffer, tileID);
    // A tile is registered once. An id already in plugins is neither overwritten nor added to
    // dynamicTileID, so duplicates are ignored.
    if (StringUtils.hasLength(tileID) && !plugins.containsKey(tileID)) {
      plugins.put(tileID, new JSONObject());
      dynamicTileID.add(tileID);
    }
  }

  /**
   * Register the system tiles configured in the widgets setting.
   * 
   * @param plugins
   *          the standard cache plugin.
   */
  protected final void systemTiles(Map<String, JSONObject> plugins) {
    if (StringUtils.hasLength(ConfigureLoader.INSTANCE.ini().getWidgets())) {
      // Entries are used exactly as split, so surrounding spaces stay part of the name.
      final String[] tiles = ConfigureLoader.INSTANCE.ini().getWidgets().split(",");
      for (final String buffer : tiles) {
        widgetBuilder(plugins, buffer);
      }
    }
  }
}
