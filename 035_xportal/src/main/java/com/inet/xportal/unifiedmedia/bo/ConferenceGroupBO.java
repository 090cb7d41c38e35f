/*
 * Binds the ConferenceGroup model to a content collection through the MagicContentBO base class.
 * Two overrides feed that base: the class that stored records become, and a child-type map that
 * pairs the "members" key with GroupMember.
 */
package com.inet.xportal.unifiedmedia.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.unifiedmedia.data.GroupMember;
import com.inet.xportal.unifiedmedia.model.ConferenceGroup;
import com.inet.xportal.web.context.ContentContext;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Stores conference groups in the "unified-conference-group" collection of the
 * UnifiedPushContext content store.
 */
@Named("ConferenceGroupBO")
public class ConferenceGroupBO extends MagicContentBO<ConferenceGroup> {

    /**
     * One static map is shared by every instance and filled once in the static block below.
     * childrenConvertMap returns this same object, so changing it affects all callers.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        childrenConvert.put("members", GroupMember.class);
    }

    @Inject
    protected ConferenceGroupBO(
            @ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf, "unified-conference-group");
    }

    @Override
    protected Class<ConferenceGroup> getClassConvetor() {
        return ConferenceGroup.class;
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }
}
