package com.inet.xportal.web.tiles;

import com.inet.xportal.web.action.AbstractBaseAction;

import net.sf.json.JSONObject;

/**
 * 累積瓦片選用引擎, 取代系統瓦片 . <br>
 * 
 * @category TilesContext
 */
public interface TilesContext {

    /**
     * Key names read from the request JSON passed to TilesContext.context. DESCRIPTION maps to the
     * key "brief", not "description". A provider returning an id other than defaultID selects a
     * replacement tile.
     */
    static final String APPLICATION = "application", THEME = "theme", AREA = "area", PAGE = "page", PREVIEW = "preview", PROVIDER = "provider", DESCRIPTION = "brief";

    /**
     * Return component based on virtual pageElement ID getContent<br>
     * 
     * @param defaultID 預設的物件id
     * @param aba 表單
     * @param json 請求物件 (.. "application":{..}, "theme":{..}, "area":{..}, "page":{..}, "preview":true|false
     *            .. )<br>
     *            <ul>
     *            <li>application - Map, 判定空間參數</li>
     *            <li>theme - Map, 判定主題參數</li>
     *            <li>area - Map, 判定區域參數</li>
     *            <li>page - Map, 判定頁面元件參數</li>
     *            </ul>
     *            <ul>
     *            <li>{"page":"identify"} - 頁面元件編號, 有加入才會啟動, 不相同時不包含識別程式</li>
     *            <li>{"brief":"標記產出目的"} - 某些專屬處理</li>
     *            <li>{"preview":true} - 預覽模式</li>
     *            <ul>
     * @return 結果物件
     */
    public String context(String defaultID, AbstractBaseAction aba, JSONObject json);
}
