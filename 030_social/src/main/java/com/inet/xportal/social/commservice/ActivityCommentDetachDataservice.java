/*
 * Detaches one file from a comment at social/comment/detach, inside a transaction. Only the
 * creator is served. The "file" parameter is matched against the comment's attachments, and on a
 * match createComment is called with that attachment's gridfs uuid and attachment false, which
 * saves the comment and activity. A blank file, no match or a non-creator leaves storage
 * untouched, and the comment is returned either way.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@XPortalDataService(roles = "$community", description = "Social Comment service")
@XPortalPageRequest(uri = "social/comment/detach", inherit = true, transaction = true, result = "json-xstream")
@Named("socialcommentdetach")
public class ActivityCommentDetachDataservice extends ActivityCommentAbstraction {

	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile company, 
			String organId, Map<String, String> departments, String principal,
			ActivityStream activity, ActivityComment comment, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		if (comment != null) {
			if (principal.equals(comment.getCreator())) {
				String gridfsUUID = XParamUtils.getString("file", params);
				if(StringUtils.hasLength(gridfsUUID)){
					// indexOf matches through FileDTO.equals against a probe that carries the file
					// id and this comment's uuid as folder.
					FileDTO file = new FileDTO(); file.setFile(gridfsUUID); file.setFolder(comment.getUuid());
					int index = comment.getAttachments().indexOf(file);
					if(index >= 0){
						// The stored entry, not the probe, supplies the gridfs uuid, since the
						// probe never sets one.
						file = comment.getAttachments().get(index);
						this.createComment(activity, comment, file.getGridfsUUID(), false, null);
					}
				}
			}
			return new ObjectWebDataservice(comment);
		}
		return new ObjectWebDataservice(new ActivityComment());
	}
}
