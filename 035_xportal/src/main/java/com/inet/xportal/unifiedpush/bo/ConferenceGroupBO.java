/*
 * Stores conference groups in the "unified-conference-group" collection and looks them up by room
 * code and user. createRoom makes sure the code starts with "#" and refuses a code that is already
 * taken before it stores the group. loadByCode, removeByCode and query each filter by the caller's
 * user code. init creates indexes on the fields these queries filter by.
 */
package com.inet.xportal.unifiedpush.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.unifiedpush.model.ConferenceGroup;
import com.inet.xportal.unifiedpush.utils.VertxUtils;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("ConferenceGroupBO")
public class ConferenceGroupBO extends MagicContentBO<ConferenceGroup> implements BeanInitiateInvoke {
    @Inject
    protected ConferenceGroupBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-conference-group");
    }

    /**
     * Returns the stored code, or an empty string when a caller-supplied code already exists, in
     * which case nothing is stored. A supplied "abc" becomes "#abc" before the duplicate check,
     * while an empty or null code gets "#" plus a fresh token and skips the check.
     */
    public String createRoom(ConferenceGroup group) throws WebOSBOException {
        if (!StringUtils.hasLength(group.getCode())) {
            group.setCode("#" + StringUUID.uniqueToken());
        } else {
            if (!group.getCode().startsWith("#")) {
                group.setCode("#" + group.getCode());
            }
            //Check duplicate
            if (this.count((QueryImpl) new QueryImpl().field("code").equal(group.getCode()))
                    > 0) {
                return "";
            }
        }
        super.add(group);
        return group.getCode();
    }

    /**
     * Matches the code and also requires the user to appear in the group's members list.
     */
    public ConferenceGroup loadByCode(String user, String code) {
        return (ConferenceGroup) load((QueryImpl) ((QueryImpl) new QueryImpl().field("code").equal(code)).field("members.usercode").equal(user));
    }

    public String removeByCode(String user, String code) {
        // Filters on the group's own usercode field rather than members, so only a group whose
        // usercode equals the user is matched; the code is returned as given either way.
        super.remove((QueryImpl) ((QueryImpl) new QueryImpl().field("code").equal(code)).field("usercode").equal(user));
        return code;
    }

    /**
     * Lists groups the user is a member of whose stopped field is 0. An offset of zero or more is
     * applied, but a limit is set only when positive, so a limit of 0 leaves the base class
     * default in place.
     */
    public SearchDTO<ConferenceGroup> query(String user, int offset, int limit) {
        Query query = (Query) ((QueryImpl) new QueryImpl().field("members.usercode").equal(user)).field("stopped").equal(0);
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    @Override
    protected Class<ConferenceGroup> getClassConvetor() {
        return ConferenceGroup.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return VertxUtils.childrenConvert;
    }

    @Override
    public void init() {
        ensureIndex("code");
        ensureIndex("code,videomedia");
        ensureIndex("code,videomedia,usercode");
        ensureIndex("code,videomedia,members");
        ensureIndex("stopped,members");
    }
}
