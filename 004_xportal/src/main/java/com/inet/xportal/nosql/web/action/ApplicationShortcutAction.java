package com.inet.xportal.nosql.web.action;

import com.inet.xportal.nosql.web.model.ApplicationShortcut;
import com.inet.xportal.web.action.AbstractBaseAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Place holding the Application shortcut module
 */
public class ApplicationShortcutAction extends AbstractBaseAction {
    private static final long serialVersionUID = -6628012502922506881L;
    
    /** Place holding for dynamic tile */
    private final List<String> dynamicTileID = new ArrayList<String>();

    public ApplicationShortcutAction(){
    }
 
    public ApplicationShortcutAction(boolean checkToken){
        super(checkToken);
    }
    
    /**
     * dynamic tiles, registered by getWidgetPlugins method
     * 
     * @return dynamic tiles
     */
    public List<String> getDynamicTiles(){
        return dynamicTileID;
    }
    
    /**
     * return true if the tileID was registered for dynamic tile
     * @param tileID record the dynamic tile identity
     * @return
     */
    public boolean dynamicTile(String tileID){
        return dynamicTileID.contains(tileID);
    }

    @Override
    protected Map<String, JSONObject> getWidgetPlugins() {
        final ApplicationShortcut shortcut= (ApplicationShortcut)this.serviceExecute("appshortcutform", true);
        if( shortcut != null && StringUtils.hasLength(shortcut.getWidgetID())){
            final Map<String, JSONObject> widgets= super.getWidgetPlugins();
            this.getRequestParams().put("application", getApplication());
            final Map<String, JSONObject> tileWidgets= widgets == null? new HashMap<String, JSONObject>() :widgets;
            //register widget which needs to be initiated
            if( !tileWidgets.containsKey(shortcut.getWidgetID())) {
                tileWidgets.put(shortcut.getWidgetID(), new JSONObject());
                dynamicTileID.add(shortcut.getWidgetID());
            }            
            return tileWidgets;
        }
        return super.getWidgetPlugins();
    }
}
