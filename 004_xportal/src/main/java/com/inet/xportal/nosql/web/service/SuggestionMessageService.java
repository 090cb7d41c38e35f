/*
 * Forwards a translation suggestion to the remote translation proxy. The message must name two
 * different languages and carry both the original text and the suggested text, and translation
 * must be switched on. The two texts are then packed into one JSON object and passed with the
 * language pair to the proxy's suggestion call.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.message.SuggestionMessage;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.nosql.web.util.TranslateUtil;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

/**
 * Dich vu gui goi y ban dich
 */
@Named(value = "SuggestionMessageService")
@XPortalEvent
public class SuggestionMessageService implements EventProvider<SuggestionMessage> {

    @Override
    public void delivery(SuggestionMessage obj) {
        // A message whose source and target are the same, for example "vi" to "vi", is dropped,
        // since there is nothing to suggest.
        if (!StringUtils.hasLength(obj.getSrclang())
                || !StringUtils.hasLength(obj.getTargetlang())
                || obj.getSrclang().equals(obj.getTargetlang())
                || !StringUtils.hasLength(obj.getText())
                || !StringUtils.hasLength(obj.getSuggestion())) {
            // Khong xac dinh dc noi dung can translation hoac dich
            return;
        }
        if (!TranslateUtil.translation()) {
            return;
        }
        JSONObject json = new JSONObject();
        // noi dung goc
        json.put("text", obj.getText());
        // noi dung goi y dich thuat
        json.put("suggestion", obj.getSuggestion());
        try {
            // Any exception from the proxy is swallowed, so a failed suggestion never reaches the
            // event dispatcher.
            SiteProfileUtil.lotusProxy().suggestion(obj.getSrclang(), obj.getTargetlang(), json);
        } catch (Exception ex) {
        }
    }
}
