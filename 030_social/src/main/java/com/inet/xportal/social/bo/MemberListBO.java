/*
 * Stores member-list rows that link an ownercode to a usercode under a category and policy. Each
 * row also carries an frcode derived from ownercode and category by SocialUtil.ownercodeBuilder,
 * recomputed on every add and update so lookups by frcode match the current category. Adding is
 * idempotent per ownercode, usercode and category. The listing helpers only return rows whose
 * policy is FRIEND, while the existence checks and removals match any policy. members provides the
 * owner's friends as FriendDTO values.
 */
package com.inet.xportal.social.bo;

import com.inet.xportal.module.web.api.MemberFriend;
import com.inet.xportal.module.web.data.FriendDTO;
import com.inet.xportal.nosql.web.annotation.TemplateAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.model.MemberList;
import com.inet.xportal.social.util.SocialUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("SocialMemberListBO")
@TemplateAnnotation(resource = "push-social-message.json")
public class MemberListBO extends MagicContentBO<MemberList> implements BeanInitiateInvoke, MemberFriend
{

    @Inject
    protected MemberListBO(@ContentContext(context = "CloudSocial") MagicContentBF bf)
    {
        super(bf, "member-list");
    }

    @Override
    public String add(MemberList member) throws WebOSBOException
    {
        // The ownercode, usercode and category key decides duplicates. For an existing row its
        // uuid is returned and the passed member is not stored or changed.
        MemberList buffer = MemberListBO.this.loadByKey(member.getOwnercode(), member.getUsercode(), member.getCategory());
        if (buffer != null) {
            return buffer.getUuid();
        } else {
            // frcode is only set on the new row, just before insertion.
            member.setFrcode(SocialUtil.ownercodeBuilder(member.getOwnercode(), member.getCategory()));
            return super.add(member);
        }
    }

    @Override
    public void update(String uuid, MemberList object) throws WebOSBOException
    {
        // frcode is recomputed from the object's current values, so a change of category also
        // changes the code.
        object.setFrcode(SocialUtil.ownercodeBuilder(object.getOwnercode(), object.getCategory()));
        super.update(uuid, object);
    }

    public boolean existedMember(String ownercode, String usercode)
    {
        // Matches the pair under any category or policy.
        Query<JSONDB> query = new QueryImpl()
                .field("ownercode").equal(ownercode)
                .field("usercode").equal(usercode);
        return super.count((QueryImpl) query) > 0;
    }

    public boolean existedCode(String ownercode, String frcode)
    {
        Query<JSONDB> query = new QueryImpl()
                .field("ownercode").equal(ownercode)
                .field("frcode").equal(frcode);
        return super.count((QueryImpl) query) > 0;
    }

    public MemberList loadByKey(String ownercode, String usercode, String category) throws WebOSBOException
    {
        // This is the same key that add uses for deduplication.
        Query<JSONDB> query = new QueryImpl()
                .field("ownercode").equal(ownercode)
                .field("usercode").equal(usercode)
                .field("category").equal(category);
        return super.load((QueryImpl) query);
    }

    public void removeMember(String ownercode, String usercode, String category) throws WebOSBOException
    {
        Query<JSONDB> query = new QueryImpl()
                .field("ownercode").equal(ownercode)
                .field("usercode").equal(usercode)
                .field("category").equal(category);
        // Removes every row matching the key. The list overload below does the same for several
        // users at once.
        super.remove((QueryImpl) query);
    }

    public void removeMember(String ownercode, List<String> usercode, String category) throws WebOSBOException
    {
        Query<JSONDB> query = new QueryImpl()
                .field("ownercode").equal(ownercode)
                .field("usercode").in(usercode)
                .field("category").equal(category);
        super.remove((QueryImpl) query);
    }

    public boolean existedCategory(String ownercode, String category) throws WebOSBOException
    {
        // Counts rows of any policy, not just FRIEND.
        Query<JSONDB> query = new QueryImpl()
                .field("ownercode").equal(ownercode)
                .field("category").equal(category);
        return super.count((QueryImpl) query) > 0;
    }

    public SearchDTO<MemberList> query(String ownercode, String category, int offset, int limit)
            throws WebOSBOException
    {
        // Only FRIEND rows are listed. An empty category lists all categories.
        Query<JSONDB> query = new QueryImpl().field("ownercode").equal(ownercode)
                .field("policy").equal(PolicyType.FRIEND.name());
        if (StringUtils.hasLength(category)) {
            query.field("category").equal(category);
        }
        // Offset is applied only when positive, and limit only when positive, so 0 gives the
        // unpaged list.
        if (offset > 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    public List<String> category(String ownercode)
            throws WebOSBOException
    {
        Query<JSONDB> query = new QueryImpl().field("ownercode").equal(ownercode)
                .field("policy").equal(PolicyType.FRIEND.name());
        // Returns each category of the owner's FRIEND rows once.
        return super.distinct("category", (QueryImpl) query);
    }

    public List<String> memberOfCategory(String ownercode, String category)
            throws WebOSBOException
    {
        Query<JSONDB> query = new QueryImpl().field("ownercode").equal(ownercode)
                .field("policy").equal(PolicyType.FRIEND.name())
                .field("category").equal(category);
        // Returns each usercode once, even if it appears in several matching rows.
        return super.distinct("usercode", (QueryImpl) query);
    }

    public List<String> memberOfCode(String ownercode, String frcode)
            throws WebOSBOException
    {
        Query<JSONDB> query = new QueryImpl().field("ownercode").equal(ownercode)
                .field("policy").equal(PolicyType.FRIEND.name())
                .field("frcode").equal(frcode);
        return super.distinct("usercode", (QueryImpl) query);
    }

    public List<FriendDTO> members(String organID, String usercode)
    {
        List<FriendDTO> members = new ArrayList<>();
        SearchDTO<MemberList> result;
        // Rows are grouped by usercode and fullname, keeping the first row of each group.
        Query<JSONDB> graphQuery = new QueryImpl().field("ownercode").equal(usercode)
                .field("policy").equal(PolicyType.FRIEND.name())
                .group(GroupOperator.FIRST, new String[]
                       {
                           "usercode", "fullname"
                       });
        result = super.query((QueryImpl) graphQuery);
        if (result != null && result.getTotal() > 0) {
            for (MemberList graph : result.getItems()) {
                FriendDTO friend = new FriendDTO(graph.getUsercode(), graph.getFullname(), "FRIEND");
                // FriendDTO equality is used to drop repeats. The method returns an empty list,
                // never null, when the owner has no FRIEND rows.
                if (!members.contains(friend)) {
                    members.add(friend);
                }
            }
        }

        return members;

    }

    @Override
    protected Class<MemberList> getClassConvetor()
    {
        return MemberList.class;
    }

    @Override
    public void init()
    {
        // The indexes match the ownercode, usercode, frcode, category and policy combinations
        // queried above.
        ensureIndex("frcode");
        ensureIndex("ownercode");
        ensureIndex("ownercode,policy");
        ensureIndex("ownercode,frcode");
        ensureIndex("ownercode,category");
        ensureIndex("frcode,usercode,policy");
        ensureIndex("ownercode,policy,fullname");
        ensureIndex("ownercode,category,policy");
        ensureIndex("ownercode,usercode,policy");
        ensureIndex("ownercode,usercode,frcode");
        ensureIndex("ownercode,usercode,policy,fullname");
        ensureIndex("ownercode,usercode,policy,category");
        ensureIndex("ownercode,frcode,usercode,policy");
    }

}
