/*
 * Resolves which widget to render for a virtual tile ID on the current page. getWidget calls
 * getTileID, which first has ctxBuilder register every scanned TilesContext provider under its
 * @Named value. getTileID then builds a cache key from the tile ID, firm prefix, language and a
 * UUID of the request JSON, and asks the provider named under "provider" for a replacement ID.
 * Replacement IDs are kept in the WebContentManager cache, and tileCacheClear removes them. The
 * provider registry and its scanned flag live in the single TilesCtxCacheManager held by INSTANCE.
 */
package com.inet.xportal.web.tiles;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.cache.MemoryCacheManager;
import com.inet.xportal.web.cache.WebContentManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.AnnotationUtil;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.ClassUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * 容器建置管理員
 * 
 * @category TilesCtxManager
 */
public enum TilesCtxManager {
    INSTANCE;

    /**
     * Replacement ID that switches a tile off: getWidget returns null for it, compared without
     * case, and tileCacheClear removes every cache entry holding it.
     */
    public final static String TILE_OFF = "OFF";

    /** 容器建置鎖器 - 負責建置 */
    public class TilesCtxCacheManager extends MemoryCacheManager<Class> {
        private boolean scanned = false;
        private TilesCtxCacheManager() { }
    }

    private final TilesCtxCacheManager instance = new TilesCtxCacheManager();
    public TilesCtxCacheManager ctx() {
        return instance;
    }

    /**
     * 建立物件編號快取索引編號
     * 
     * @param tileID string
     * @param firmPrefix string
     * @param language string
     * @param json 條件物件
     * @return 快取索引編號
     */
    public String tileCacheKey(String tileID, String firmPrefix, String language, JSONObject json) {
        // The JSON is reduced to a UUID by loadTypeUUID, so two requests share a cache entry when
        // their JSON strings, including the application entry, are equal.
        return tileCacheKey(tileID, firmPrefix , language, loadTypeUUID(json).toString());
    }

    /**
     * 建立物件編號快取索引編號
     * 
     * @param tileID string
     * @param firmPrefix string
     * @param language string
     * @param uuid string
     * @return 快取索引編號
     */
    public String tileCacheKey(String tileID, String firmPrefix, String language, String uuid) {
        // For example, tile "news", prefix "f1", language "en" and UUID u give the key
        // "news/f1/en/u".
        return tileID + "/" + firmPrefix + "/" + language + "/" + uuid;
    }

    /**
     * 取回物件快取使用的編號
     * 
     * @param json object
     * @return UUID
     */
    public UUID loadTypeUUID(JSONObject json) {
        // When the JSON has no application entry, the current application from WebContext is added
        // to the object returned by JSONObject.fromObject before hashing, so the key still differs
        // per application.
        if (!JSONUtils.hasKey(json, TilesContext.APPLICATION)) {
            json = JSONObject.fromObject(json);
            json.put(TilesContext.APPLICATION, WebContext.INSTANCE.cache().getApplication());
            return StringUUID.uuid(json.toString());
        } else {
            return StringUUID.uuid(json.toString());
        }
    }

    /**
     * 清除指向該物件編號或 OFF 的快取
     * 
     * @param tileID 物件編號
     */
    public void tileCacheClear(String tileID) {
        // Values in this cache are replacement tile IDs. An entry is removed when it points to the
        // given tile or to TILE_OFF in any case, so both are resolved again on the next request.
        if (WebContentManager.INSTANCE.cache().cacheSize() > 0) {
            for (String uuid : WebContentManager.INSTANCE.cache().getKeys()) {
                String _tileID = WebContentManager.INSTANCE.cache().getItem(uuid);
                if (tileID.equals(_tileID) || TilesCtxManager.TILE_OFF.equalsIgnoreCase(_tileID)) {
                    WebContentManager.INSTANCE.cache().removeItem(uuid);
                }
            }
        }
    }

    /**
     * 取回目前要使用的瓦片物件 . <br>
     * <ul>
     * <li>取回替代編號 ({@link #getTileID}), 有替代時使用替代物件 .</li>
     * <li>替代編號為 {@link #TILE_OFF} 時, 回傳 null .</li>
     * </ul>
     * 
     * @param aba 表單
     * @param tileID sting 虛擬編號
     * @param json 條件物件
     * @return TileDTO 目前的物件
     */
    public TileDTO getWidget(AbstractBaseAction aba, String tileID, JSONObject json) {
        // Without a form or JSON there is nothing to resolve and no widget is returned.
        if (json != null && aba != null) {
            String _tileID = getTileID(aba, tileID, json);
            if (StringUtils.hasLength(_tileID)) {
                // An "OFF" replacement hides the tile. Any other different ID is looked up instead
                // of the default, and an empty or equal ID falls through to the default widget.
                if (TilesCtxManager.TILE_OFF.equalsIgnoreCase(_tileID))
                    return null;
                if (!_tileID.equals(tileID))
                    return WidgetManager.INSTANCE.getItem(_tileID);
            }
            return WidgetManager.INSTANCE.getItem(tileID);
        }
        return null;
    }

    /**
     * 依 provider 取回替代的瓦片編號 . <br>
     * 
     * @param aba 表單
     * @param tileID 預設的物件id
     * @param json 請求物件 ("page", "provider", "preview" ..)
     * @return 替代的瓦片編號, 否則為 tileID
     */
    public String getTileID(AbstractBaseAction aba, String tileID, JSONObject json) {
        // Resolution needs a non-empty JSON and a form with page data; otherwise the default ID is
        // returned unchanged.
        if (json != null && !json.isEmpty() && aba != null && aba.getPageData() != null) {
            String pageID = aba.getPageData().getKey();
            // A "page" entry limits the provider to that page, so on any other page the default ID
            // is returned. Without one, the current page key is written into the caller's JSON and
            // so also becomes part of the cache key.
            if (JSONUtils.hasKey(json, TilesContext.PAGE)) {
                if (!pageID.equals(json.getString(TilesContext.PAGE)))
                    return tileID;
            } else {
                json.put(TilesContext.PAGE, pageID);
            }
            // The registry must be filled before ctx() is consulted below. The form's
            // tileApplication runs before the key is built, so any change it makes to the JSON
            // enters the key.
            ctxBuilder();
            aba.tileApplication(json);
            String uuid = tileCacheKey(tileID, aba.getFirmPrefix(), aba.getMultilangual(), json);
            // The provider name is removed only after the key is built, so it is part of the key
            // but is not passed to the provider's context method.
            String provider = XParamUtils.getString(json.remove(TilesContext.PROVIDER));

            if (!StringUtils.hasLength(provider))
                return tileID;
            // A cached non-empty ID is returned without calling the provider; an empty cached
            // value is dropped so the provider is asked again.
            if (WebContentManager.INSTANCE.cache().contains(uuid)) {
                String __tileID = WebContentManager.INSTANCE.cache().getItem(uuid);
                if (StringUtils.hasLength(__tileID))
                    return __tileID;
                WebContentManager.INSTANCE.cache().removeItem(uuid);
            }
            // Names not in the registry fall back to the default ID. The provider bean is fetched
            // from WebContext by name and class.
            if (ctx().contains(provider)) {
                String ccTileId = tileID;
                try {
                    TilesContext instance = (TilesContext) WebContext.INSTANCE.cache().getBean(provider,
                            ctx().getItem(provider));
                    if (instance == null)
                        return ccTileId;
                    ccTileId = instance.context(tileID, aba, json);
                    // Only a non-empty result that differs from the default is used. It is cached
                    // unless the JSON has a "preview" key, so preview results are computed on each
                    // request.
                    if (StringUtils.hasLength(ccTileId) && !tileID.equals(ccTileId)) {
                        if (!JSONUtils.hasKey(json, TilesContext.PREVIEW))
                            WebContentManager.INSTANCE.cache().setItem(uuid, ccTileId);
                    } else {
                        return tileID;
                    }
                } catch (Throwable ex) {
                    // 異常或出錯使用系統瓦片
                    return tileID;
                }
                return ccTileId;
            }
            return tileID;
        }
        return tileID;
    }

    /**
     * String container is Defining in key and Class reference in value by container identify .<br>
     * 建立容器索引名稱與該類別物件 . <br>
     * 
     * @return collection 索引名稱
     */
    public Collection<String> ctxBuilder() {
        // Scans the web scan URL for classes carrying @Named and registers those that extend
        // TilesContext under their annotation value. Any exception ends the scan, and scanned is
        // still set, so the scan is not repeated.
        if (!ctx().scanned) {

            try {
                Map finders = AnnotationUtil.classFinder(ConfigureLoader.INSTANCE.ini().getScanWebURL(), Named.class.getName());
                if (!CollectionUtils.isEmpty(finders)) {
                    for (String key : (Set<String>) finders.keySet()) {
                        Class cls = ClassUtils.forName(key);
                        if (ClazzUtils.isExtendedFrom(cls, TilesContext.class)) {
                            Named named = (Named) cls.getAnnotation(Named.class);
                            ctx().setItem(named.value(), cls);
                        }
                    }
                }
            } catch (Throwable th) {
            }
            ctx().scanned = true;

        }
        // Returns the registered provider names, whether or not this call scanned.
        return ctx().getKeys();
    }
}
