/*
 * Serves a paged, filtered list of message-key entries in one language to firm admins at
 * messagekey/list, falling back to "vi" when no language is given. For any other language with
 * results, a second query fetches the Vietnamese entries for the same keys, and each page item is
 * returned wrapped in a MessageKeyDTO with that text. In every other case the query result is
 * returned as it is, or an empty SearchDTO when the query gives null.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.MessageKeyBO;
import com.inet.xportal.nosql.web.data.MessageKeyDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.MessageKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("messagekeylist")
@XPortalDataService(roles = "$firm_admin", description = "Resource Message service")
@XPortalPageRequest(uri = "messagekey/list", result = "json-xstream")
public class MessageKeyDataservice extends DataServiceMarker {

  @Inject
  private MessageKeyBO messageBO;

  @Override
  protected WebDataService service(AbstractBaseAction action, Map<String, Object> data) throws WebOSBOException {
    String language = XParamUtils.getString("language", data);
    if (!StringUtils.hasLength(language)) {
      language = "vi";
    }
    int pageSize = getPageSize(data);
    // The query takes an offset, not a page index: the page number times the page size, so page 2
    // with size 20 gives 40.
    int page = (getPageNumber(data) * pageSize);
    SearchDTO<MessageKey> dto = messageBO.query(language, XParamUtils.getString("group", data), XParamUtils.getString("keyword", data), page, pageSize);
    if (!"vi".equalsIgnoreCase(language) && dto != null && dto.getTotal() > 0) {
      // pair each translated message with its Vietnamese source text
      Map<String, MessageKey> cache = new LinkedHashMap<>();
      for (MessageKey key : dto.getItems()) {
        // Keyed by message key, so a key that appears twice on the page keeps only its last entry.
        // The LinkedHashMap keeps page order for the output.
        cache.put(key.getMessageKey(), key);
      }
      // The second query asks for the Vietnamese entries of exactly the keys on this page.
      SearchDTO<MessageKey> vi = messageBO.query("vi", cache.keySet());
      // When no Vietnamese entry is found at all, control falls through and the plain page is
      // returned unchanged.
      if (vi != null && vi.getTotal() > 0) {
        List<MessageKeyDTO> dtoList = new ArrayList<>();
        // The output follows the order of the page and keeps the original total; a key with no
        // Vietnamese entry is kept without source text.
        Map<String, String> viText = new HashMap<>();
        for (MessageKey key : vi.getItems()) {
          viText.put(key.getMessageKey(), key.getText());
        }
        for (MessageKey key : cache.values()) {
          dtoList.add(new MessageKeyDTO(key, viText.get(key.getMessageKey())));
        }
        return new ObjectWebDataservice(new SearchDTO<MessageKeyDTO>(dtoList, dto.getTotal()));
      }
    }
    // A null query result becomes an empty SearchDTO, so callers always get an
    // ObjectWebDataservice.
    return dto != null ? new ObjectWebDataservice(dto) : new ObjectWebDataservice(new SearchDTO<MessageKeyDTO>());
  }
}
