/*
 * Stores offline push messages per recipient and returns them later. saveMessage turns one
 * acknowledged message into Base64-encoded JSON and writes one record per alias, tagged with
 * usercode, sender and sent time. countMessage groups a user's records by sender, and the two
 * queryMessage overloads decode records back into messages. The two-argument overload deletes the
 * records it matched, and the paged overload leaves them in place. init builds the indexes these
 * usercode, sender and sent queries use.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.unifiedpush.model.MessageOffline;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;

@Named("UnifiedPushMessageOfflineBO")
public class MessageOfflineBO extends MagicContentBO<MessageOffline> implements BeanInitiateInvoke {

	@Inject
	protected MessageOfflineBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
		// Records live in the "unified-offline-message" collection of the store bound to
		// UnifiedPushContext.
		super(bf, "unified-offline-message");
	}

	public void saveMessage(AckMessageImpl message) {
		if (message == null || CollectionUtils.isEmpty(message.getAlias()))
			return;
		// Encoded once and shared, so a message to three aliases yields three records with
		// identical base64.
		String base64 = Base64.encodeToString(JsonUtil.toJson(message).getBytes());
		for (String alias : message.getAlias()) {

			MessageOffline offline = new MessageOffline();
			offline.setSent(message.getSent());
			offline.setUsercode(alias);
			offline.setSender(message.getSender());
			offline.setBase64(base64);
			super.add(offline);
		}

	}

	public Map<String, Integer> countMessage(String usercode) throws WebOSBOException {
		// Each result row carries the sender inside its _id document and the group size in count;
		// two records from "a" and one from "b" give {a=2, b=1}.
		Query q = new QueryImpl().field("usercode").equal(usercode).group(GroupOperator.COUNT, new String[] { "sender" });
		Map<String, Integer> snedRs = new HashMap<>();
		SearchResult result = super.rawQuery((QueryImpl) q);
		if (result != null)
			for (JSONDB js : (List<JSONDB>) result.getItems()) {
				snedRs.put(((Document) js.get("_id")).getString("sender"), js.getInteger("count"));
			}
		return snedRs;
	}

	public SearchDTO<AckMessageImpl> queryMessage(String usercode, String sender) throws WebOSBOException {
		// The sender filter is added only when non-empty; otherwise all senders match.
		Query q = new QueryImpl().field("usercode").equal(usercode).order("-sent");
		if (StringUtils.hasLength(sender))
			q.field("sender").equal(sender);
		SearchDTO<MessageOffline> source = super.query((QueryImpl) q);
		int total = 0;
		List<AckMessageImpl> messages = new ArrayList<>();
		if (source != null && source.getTotal() > 0) {
			// The same query removes every matched record before decoding, so a record that fails
			// to decode is removed as well.
			super.remove((QueryImpl) q);
			for (MessageOffline m : source.getItems()) {
				try {
					messages.add(JSONUtil.transfer(Base64.decodeToString(m.getBase64()), AckMessageImpl.class));
					// total counts only decoded messages and can be lower than source.getTotal().
					total++;
				} catch (Throwable e) {
				}
			}
		}
		return new SearchDTO<>(messages, total);
	}

	/**
	 * One page of the user's messages (from sender when given), newest first. Unlike
	 * queryMessage(usercode, sender), nothing is removed.
	 */
	public SearchDTO<AckMessageImpl> queryMessage(String usercode, String sender, int offset, int limit) throws WebOSBOException {
		Query q = new QueryImpl().field("usercode").equal(usercode).order("-sent");
		if (StringUtils.hasLength(sender))
			q.field("sender").equal(sender);
		// Zero or negative values leave that bound off the query.
		if (offset > 0)
			q.offset(offset);
		if (limit > 0)
			q.limit(limit);
		SearchDTO<MessageOffline> source = super.query((QueryImpl) q);
		List<AckMessageImpl> messages = new ArrayList<>();
		if (source == null)
			return new SearchDTO<>(messages, 0);
		for (MessageOffline m : source.getItems()) {
			try {
				messages.add(JSONUtil.transfer(Base64.decodeToString(m.getBase64()), AckMessageImpl.class));
			} catch (Throwable e) {
			}
		}
		// total is the store's match count, not messages.size(), so it can be larger when a record
		// fails to decode.
		return new SearchDTO<>(messages, source.getTotal());
	}

	@Override
	protected Class<MessageOffline> getClassConvetor() {
		return MessageOffline.class;
	}

	@Override
	public void init() {
		// The usercode index serves counting, usercode plus sent serves the newest-first listing,
		// and usercode, sender, sent serves the sender-filtered listing.
		ensureIndex("usercode");
		ensureIndex("usercode,sent");
		ensureIndex("usercode,sender,sent");
	}
}
