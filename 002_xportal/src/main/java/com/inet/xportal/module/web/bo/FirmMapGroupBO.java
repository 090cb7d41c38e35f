/*
 * Stores records that tie a username to a group under a prefix, in the
 * "icloudplatform-firm-mapgroup" collection of the CloudFirm content context. add first looks the
 * triple up through loadByName and hands back the stored uuid when a match exists, so repeated
 * adds of the same prefix, group and username do not write a second record. The other methods read
 * or delete by prefix, prefix plus username, codeGroup or organId, and the two organId methods are
 * tagged for the firmReplaceOrganId and firmRemoveOrganId action types.
 */
package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.model.FirmMapGroup;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.annotation.ActionDependAnnotation;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import com.inet.xportal.xdb.persistence.JSONDB;
@Named("FirmMapGroupBO")
public class FirmMapGroupBO extends MagicContentBO<FirmMapGroup> implements BeanInitiateInvoke {

	@Inject
	protected FirmMapGroupBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-firm-mapgroup");
	}

	@Override
	public String add(FirmMapGroup value) throws WebOSBOException {

		// When a record already matches, its uuid is returned and nothing in value is written, so
		// fields of value other than these three are dropped on a repeated add.
		FirmMapGroup firmMapGroup = this.loadByName(value.getPrefix(), value.getGroup(), value.getUsername());
		if (firmMapGroup != null) {
			return firmMapGroup.getUuid();
		}
		return super.add(value);
	}

	public FirmMapGroup loadByName(String prefix, String group, String username) {

		// All three equality conditions are combined, which the prefix,username,group index from
		// init covers.
		Query q = new QueryImpl().field("prefix").equal(prefix).field("group").equal(group).field("username")
				.equal(username);
		return super.load((QueryImpl<JSONDB>) q);
	}

	public SearchDTO<FirmMapGroup> query(String prefix) {
		Query query = new QueryImpl().field("prefix").equal(prefix);
		return super.query((QueryImpl<JSONDB>) query);
	}

	public SearchDTO<FirmMapGroup> query(String prefix, String username) {
		Query query = new QueryImpl().field("prefix").equal(prefix).field("username").equal(username);
		return super.query((QueryImpl<JSONDB>) query);
	}

	@ActionDependAnnotation(type = "firmReplaceOrganId")
	public void replaceOrganId(String oldOrganId, String newOrganId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(oldOrganId);
		// Every record carrying the old organId is rewritten in one bulk update instead of being
		// loaded one by one.
		UpdateImpl update = (UpdateImpl) new UpdateImpl().set("organId", newOrganId);
		super.update((UpdateImpl<JSONDB>) update, (QueryImpl<JSONDB>) query);
	}

	@ActionDependAnnotation(type = "firmRemoveOrganId")
	public void removeOrganId(String organId) throws WebOSBOException {
		Query query = new QueryImpl().field("organId").equal(organId);
		super.remove((QueryImpl<JSONDB>) query);
	}

	public void removeUsers(String prefix, String user) throws WebOSBOException {
		Query query = new QueryImpl().field("prefix").equal(prefix).field("username").equal(user);
		super.remove((QueryImpl<JSONDB>) query);
	}

	public List<String> userOfPrefix(String prefix) throws WebOSBOException {
		Query query = new QueryImpl().field("prefix").equal(prefix);
		// A user mapped to several groups under the prefix appears only once in the result.
		return super.distinct("username", (QueryImpl<JSONDB>) query);
	}

	public void removeByCode(String codeGroup) throws WebOSBOException {
		// Deletes every record sharing this codeGroup, whatever its prefix or user.
		Query query = new QueryImpl().field("codeGroup").equal(codeGroup);
		super.remove((QueryImpl<JSONDB>) query);
	}

	@Override
	public void init() {
		// Each index mirrors a filter used above: codeGroup for removeByCode, organId for the two
		// organ actions, and the prefix combinations for the queries, removeUsers and loadByName.
		super.ensureIndex("codeGroup");
		super.ensureIndex("organId");
		super.ensureIndex("prefix");
		super.ensureIndex("prefix,group");
		super.ensureIndex("prefix,username");
		super.ensureIndex("prefix,username,group");
	}

	@Override
	protected Class<FirmMapGroup> getClassConvetor() {
		return FirmMapGroup.class;
	}
}
