package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.web.cache.KeyResourceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.struts.StrutsTextProvider;

import java.util.List;

import javax.inject.Named;

@Named("SphereTextProvider")
public class SphereTextProvider implements StrutsTextProvider {
	@SuppressWarnings("unchecked")
	@Override
	public String getText(String organId, String key, String languageCode) {
		String itemKey=KeyResourceManager.INSTANCE.getKey(key, organId, languageCode);
		// A cached message is returned directly.
		if(KeyResourceManager.INSTANCE.keys().contains(itemKey)) {
			return KeyResourceManager.INSTANCE.keys().getItem(itemKey);
		}
		String keyGroup=KeyResourceManager.INSTANCE.keyGroup(organId, languageCode);
		if(!KeyResourceManager.INSTANCE.keys().contains(keyGroup)) {
			// The group is marked as loaded once its messages are stored, so each organ and language
			// pair is not queried again after its first load, even when it has no messages. After
			// that, any missing key returns "".
			
			MessageKeyBO bo=WebContext.INSTANCE.cache().getBean(MessageKeyBO.class);
			SearchDTO dto=bo.query(languageCode,organId);
			if(dto!=null && dto.getTotal()>0) {
				for(MessageKey m:(List<MessageKey>)dto.getItems()) {
					KeyResourceManager.INSTANCE.keys().setItem(KeyResourceManager.INSTANCE.getKey(m.getMessageKey(),
							organId, languageCode), m.getText());
				}
				KeyResourceManager.INSTANCE.keys().setItem(keyGroup,keyGroup);
				return KeyResourceManager.INSTANCE.keys().getItem(itemKey);
			}
			KeyResourceManager.INSTANCE.keys().setItem(keyGroup,keyGroup);
		}
		return "";
	}
}
