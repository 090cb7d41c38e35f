/*
 * Adds, updates or removes members of the current firm from a JSON "members" request parameter,
 * then returns the firm as JSON. service delegates to MemberUpdate, which hands the parameter to
 * XParamUtils.getJsonParam with a reader. The reader's jsonUpdate acts on a JSONObject keyed by
 * usercode within the firm's prefix. Member records are saved through the member business object,
 * not through the firm, and the request is declared transactional.
 */
package com.inet.xportal.sphere.subfirmservice;

import com.inet.xportal.sphere.bo.CMSMemberBO;
import com.inet.xportal.sphere.model.CMSFirm;
import com.inet.xportal.sphere.model.CMSMember;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.json.JsonParamReader;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * CMSFirm member service - Add or update new members in Firm
 * 
 *
 */
@Named("cmsfirmmemberupdate")
@XPortalDataService(roles = { "$sub_admin" }, description = "CMSFirm service")
@XPortalPageRequest(uri = "cmsfirm/member/update", inherit = true, transaction = true, result = "json-xstream")
public class CMSMemberUpdateDataservice extends CMSFirmAbstraction {
    @Inject
    private CMSMemberBO memberBO;

    @Override
    protected WebDataService service(CMSFirm firm,
                                     String owner,
                                     AbstractBaseAction action,
                                     Map<String, Object> metaData)
                                                                  throws WebOSBOException {
        logger.debug("CMS Fiem members add");

        // Firm members add
        MemberUpdate(firm, action, metaData);

        // The firm object itself is returned; member changes live in the separate member records.
        return new ObjectWebDataservice(firm);
    }

    @SuppressWarnings("unused")
    private final void MemberUpdate(final CMSFirm firm,
                                    AbstractBaseAction action,
                                    Map<String, Object> metaData) {
        // A missing or empty "members" value makes the call do nothing.
        String str = XParamUtils.getString("members", metaData);

        if (StringUtils.hasLength(str)) {
            XParamUtils.getJsonParam(firm, str, new JsonParamReader<CMSFirm>() {

                @Override
                protected void jsonUpdate(CMSFirm cmsFirm,
                                          JSONObject json) {

                    // Objects without a usercode are skipped.
                    if (json.containsKey("usercode")) {
                        String usercode = json.getString("usercode");
                        CMSMember cmsMember = memberBO.loadMember(cmsFirm.getPrefix(), usercode);
                        if (cmsMember != null) {
                            // Only the keys present replace stored values, so sending roles alone
                            // keeps the current activation. An object such as {"usercode":"u1"}
                            // with neither key removes u1 from the firm.
                            if (json.has("activated") || json.has("roles")) {
                                if (json.has("activated"))
                                    cmsMember.setActivated(XParamUtils.getBoolean(json.getString("activated")));
                                if (json.has("roles")) {
                                    // The roles string replaces the whole role list;
                                    // "editor,author" becomes the list [editor, author].
                                    cmsMember.setRoles(CollectionUtils.asList(json.getString("roles").split(",")));
                                }
                                memberBO.update(cmsMember.getUuid(),cmsMember);
                            } else {
                                // Neither activation nor roles given: drop the member
                                memberBO.remove(cmsMember.getUuid());
                            }
                        } else if (json.has("fullname")) {
                            // A usercode not yet in the firm creates a member only when a fullname
                            // is given; otherwise the object is ignored.
                            CMSMember newMember = new CMSMember();
                            newMember.setFullname(json.getString("fullname"));
                            // Activation defaults to false when the key is absent.
                            newMember.setActivated(json.has("activated") ? XParamUtils.getBoolean(json.getString("activated")) : false);
                            newMember.setMember(usercode);
                            // The prefix ties the new member to this firm, which is how loadMember
                            // finds it again on later updates.
                            newMember.setPrefix(cmsFirm.getPrefix());
                            if (json.has("roles")) {
                                newMember.setRoles(CollectionUtils.asList(json.getString("roles").split(",")));
                            }
                            memberBO.add(newMember);
                        }
                    }

                }

            });
        }
    }

}
