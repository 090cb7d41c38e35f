/*
 * Keeps member records in the cms-design-member collection, each tying a member to a prefix with
 * an activated flag. Records with activated false are the waiting ones: several queries list or
 * count them per prefix, per member or per firm owner. updateMember sets the flag, and the remove
 * methods delete by prefix and member or by prefix alone. init declares indexes on prefix, on
 * member with prefix, and on member with activated, which are the fields these queries filter on.
 */
package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.bson.Document;

@Named("CMSMemberBO")
public class CMSMemberBO extends MagicContentBO<CMSMember> implements BeanInitiateInvoke {

	@Inject
	protected CMSMemberBO(MagicContentBF bf) {
		super(bf, "cms-design-member");
	}

	/**
	 * The lookup spec joins each member record to the cms-design-firm record with the same prefix
	 * under the name ref. That makes the ref.enabled and ref.owner conditions read firm fields, so
	 * the result is the waiting members of enabled firms that owner owns.
	 */
	public SearchDTO<CMSMember> waitingOfOwner(String prefix, String owner) throws WebOSBOException {
		return super.lookups(new QueryImpl().field("prefix").equal(prefix).field("activated").equal(false).field("ref.enabled").equal(true).field("ref.owner")
		        .equal(owner), "cms-design-firm", new String[][] { { "prefix", "prefix", "ref" } });
	}

	/**
	 * Groups the waiting records of the given prefixes and counts them per prefix. Each raw row
	 * keeps the group key in an _id document, so the prefix is read from there and the count from
	 * count. For prefixs [a, b], with two waiting members of a and none of b, the map is {a=2}. A
	 * prefix with no waiting member is absent rather than mapped to zero, and a null result gives
	 * an empty map.
	 */
	public Map<String, Integer> waitingCount(List<String> prefixs) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("prefix").in(prefixs).field("activated").equal(false).group(GroupOperator.COUNT, "prefix");
		Map<String, Integer> counter = new HashMap<>();
		SearchResult searchResult = super.rawQuery(instance);
		if (searchResult != null) {
			for (JSONDB db : searchResult.getItems()) {
				counter.put(db.get("_id", Document.class).getString("prefix"), db.getInteger("count"));
			}
		}
		return counter;
	}

	public SearchDTO<CMSMember> waitingOfMember(String member) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("activated").equal(false).field("member").equal(member);
		return super.query(instance);
	}

	/**
	 * Matches on prefix and member without checking activated, so a waiting record counts as
	 * existing too.
	 */
	public boolean existedMember(String prefix, String member) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("prefix").equal(prefix).field("member").equal(member);
		return super.count(instance) > 0;
	}

	public boolean contextEnabled(String prefix, String member) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("prefix").equal(prefix).field("activated").equal(true).field("member").equal(member);
		return super.count(instance) > 0;
	}

	/**
	 * When load finds nothing for prefix and member, the call does nothing. Otherwise the loaded
	 * record is written back under its own uuid with only the flag changed.
	 */
	public void updateMember(String prefix, String member, boolean activated) throws WebOSBOException {
		QueryImpl q = new QueryImpl().field("prefix").equal(prefix).field("member").equal(member);
		CMSMember cmsMember = super.load(q);
		if (cmsMember != null) {
			cmsMember.setActivated(activated);
			super.update(cmsMember.getUuid(), cmsMember);
		}
	}

	public void removeMember(String prefix, String member) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("prefix").equal(prefix).field("member").equal(member);
		super.remove(instance);
	}

	public void removeByPrefix(String prefix) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("prefix").equal(prefix);
		super.remove(instance);
	}

	/**
	 * Each waiting member of the prefix appears once, because distinct is used.
	 */
	public List<String> waitingMembers(String prefix) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("activated").equal(false).field("prefix").equal(prefix);
		return super.distinct("member", instance);
	}

	// 获取用户已激活的前缀
	public List<String> prefixOfMember(String userId) throws WebOSBOException {
		QueryImpl instance = new QueryImpl().field("activated").equal(true).field("member").equal(userId);
		return super.distinct("prefix", instance);
	}

	@Override
	public void init() {
		super.ensureIndex("prefix");
		super.ensureIndex("member,prefix");
		super.ensureIndex("member,activated");
	}

	@Override
	protected Class<CMSMember> getClassConvetor() {
		return CMSMember.class;
	}
	
}
