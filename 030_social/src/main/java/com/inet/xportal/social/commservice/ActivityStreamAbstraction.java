/*
 * Base for the activity-stream data services. Its final `service` loads the requested activity
 * through `loadActivityStream` and passes it to the abstract per-endpoint `service`. Loading
 * throws when nothing visible is found, unless `loadVerify` lets an empty `ActivityStream`
 * through. The remaining helpers are shared by the subclasses. They parse the "element" argument
 * into `PolicyConstraint` audience entries through `ActivityPolicyBuilder`, check update rights,
 * build and store attachment file models, stream stored binaries, set the alias and push
 * notifications to members. `activityBO` is the single injected store that all of them share.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.common.utils.ListUtils;
import com.inet.xportal.nosql.web.bo.VMLetterTemplateBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.bo.ActivityBinaryBO;
import com.inet.xportal.social.bo.ActivityStreamBO;
import com.inet.xportal.social.data.PolicyConstraint;
import com.inet.xportal.social.data.PolicyType;
import com.inet.xportal.social.data.SocialBase;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.model.MemberList;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.IStreamRead;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.HtmlUtil;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public abstract class ActivityStreamAbstraction extends SocialBaseAbstraction {

  /**
   * Injected activity store; `getBinaryBO` reaches file storage through it, so every binary helper
   * below depends on this field.
   */
  @Inject
  protected ActivityStreamBO activityBO;

  protected ActivityBinaryBO getBinaryBO() {
    return activityBO.getBinaryBO();
  }

  /**
   * Grants update when the user created the activity. It is also granted when the activity is
   * shared by an application, meaning both application and contextID are non-empty, and its alias
   * equals "#" plus the "codeshared" argument. For example, codeshared "abc" matches alias "#abc".
   */
  protected final boolean updateCondition(ActivityStream activity, String user,
      Map<String, Object> arguments) {
    if ((activity.getCreator().equals(user))
        || (org.apache.shiro.util.StringUtils
            .hasLength(activity.getApplication()) && org.apache.shiro.util.StringUtils
            .hasLength(activity.getContextID()) && activity.getAlias().equals(
            "#" + XParamUtils.getString("codeshared", arguments, "")))) {
      return true;
    }
    return false;
  }

  /**
   * Expands policies into member codes. A COMPANY code is added to `activetyMembers` only if
   * absent, and it is also joined into the returned string. For a FRIEND policy, the group's
   * members are copied into the list. An INDIVIDUAL code is appended without a duplicate check.
   * For example, COMPANY A, INDIVIDUAL u, COMPANY B returns "A,B" and adds A, u and B to the list.
   * A null or empty policy list returns an empty string and leaves the list untouched.
   */
  protected final String memberBuilder(SiteDataModel model, SubFirmProfile profile, String user,
      List<String> activetyMembers, List<PolicyConstraint> members) {
    String memberStore = "";
    if (CollectionUtils.isEmpty(members))
      return memberStore;
    String store = "";
    for (PolicyConstraint member : members) {
      if (PolicyType.COMPANY.name().equals(member.getPolicy())) {
        if (!activetyMembers.contains(member.getFrcode())) {
          activetyMembers.add(member.getFrcode());
          memberStore += store + member.getFrcode();
          // The separator becomes a comma only after the first code, so the result has no leading
          // comma.
          store = ",";
        }
      } else if (PolicyType.FRIEND.name().equals(member.getPolicy())) {
        // A failed friend-group lookup is logged and skipped, so the other policies are still
        // processed.
        try {
          ListUtils.copy(memberBO.memberOfCode(user, member.getFrcode()), activetyMembers, true);
        } catch (Throwable ex) {
          logger.error("Load friend group members fail.", ex);
        }
      } else if (PolicyType.INDIVIDUAL.name().equals(member.getPolicy())) {
        activetyMembers.add(member.getFrcode());
      }
    }
    return memberStore;
  }

  /**
   * Replaces the policy list with a new list that keeps only non-inherited entries; the services
   * call this just before returning the activity.
   */
  protected void socialPolicy(ActivityStream activity) {
    List<PolicyConstraint> policies = new ArrayList<PolicyConstraint>();
    for (PolicyConstraint policy : activity.getPolicies()) {
      if (!policy.isInherit())
        policies.add(policy);
    }
    activity.setPolicies(policies);
  }

  /**
   * True only when both application and contextID are non-empty; this is the same test used inside
   * `updateCondition`.
   */
  protected final boolean applicationShare(ActivityStream activity) {
    return (org.apache.shiro.util.StringUtils.hasLength(activity.getApplication()) && org.apache.shiro.util.StringUtils
        .hasLength(activity.getContextID()));
  }

  /**
   * Delegates to the `service` overload with the base's uuid when gridfsUUID is non-empty;
   * otherwise it returns a `FileServerSignal` built with an empty string. `inlineService` follows
   * the same logic.
   */
  protected final Object downloadService(FileDownloadAction faction, SocialBase base,
      String gridfsUUID) throws WebOSBOException {
    if (StringUtils.hasLength(gridfsUUID))
      return service(faction, base.getUuid(), gridfsUUID);
    return new FileServerSignal("");
  }

  /**
   * Returns false when no stored file matches gridfsUUID. Otherwise it hands the action the stored
   * file's own mimetype and name, plus a callback that writes the stored content into the response
   * stream.
   */
  protected final boolean streamOutput(final FileDownloadAction faction, boolean download,
      String mimetype, final String gridfsUUID) throws WebOSBOException {
    final FileInfoModel fileDTO = getBinaryBO().load(gridfsUUID);
    if (fileDTO != null) {
      faction.service(download, fileDTO.getMimetype(), fileDTO.getFile(), new IStreamRead() {
        @Override
        public void read(OutputStream outputStream) {
          getBinaryBO().getLast(fileDTO, outputStream);
        }
      });
      return true;
    }
    return false;
  }

  protected final Object inlineService(FileDownloadAction faction, SocialBase base, String gridfsUUID)
      throws WebOSBOException {
    if (StringUtils.hasLength(gridfsUUID))
      return service(faction, base.getUuid(), gridfsUUID);
    return new FileServerSignal("");
  }

  /**
   * Builds the file model from the binary store, then overrides its file name and folder. The
   * given mimetype is used only when the store produced none.
   */
  protected final FileInfoModel fileInfoBuilder(String fileName, String mimeType, File in,
      String folder) {
    FileInfoModel fileDTO = getBinaryBO().getFileModel(in, mimeType, fileName);
    if (!StringUtils.hasLength(fileDTO.getMimetype()))
      fileDTO.setMimetype(mimeType);
    fileDTO.setFile(fileName);
    fileDTO.setFolder(folder);
    return fileDTO;
  }

  /**
   * Acts only on an existing, non-empty file. It stores the file, then appends its model to
   * `binaryList`. When replacing a file (`newFile` false), an equal entry is removed first so the
   * list ends with a single entry for it. The result tells whether anything was stored.
   */
  protected final boolean fileInfoBuilder(List<FileDTO> binaryList, boolean newFile, File in,
      String fileDownUUID, String mimeType, String uuid) {
    if ((in != null) && in.exists() && (in.length() > 0l)) {
      FileInfoModel fileDTO = fileInfoBuilder(fileDownUUID, mimeType, in, uuid);
      getBinaryBO().add(in, fileDTO);
      if (!newFile)
        binaryList.remove(fileDTO);
      binaryList.add(fileDTO);
      return true;
    }
    return false;
  }

  /**
   * With "alias" true, the alias is "#" followed by the creator up to the first "@": "user@host"
   * gives "#user". When "@" is absent or at position 0, the whole creator is used. Otherwise the
   * alias is just "#".
   */
  protected final void aliasUpdate(SocialBase base, Map<String, Object> arguments) {
    if (XParamUtils.getBoolean("alias", arguments, false)) {
      int alias = base.getCreator().indexOf("@");
      if (alias > 0)
        base.setAlias("#" + base.getCreator().substring(0, alias));
      else
        base.setAlias("#" + base.getCreator());
    } else {
      base.setAlias("#");
    }
  }

  protected final boolean existedPolicyParam(Map<String, Object> arguments) {
    return arguments.containsKey("element");
  }

  /**
   * Applies policies from "element" to a comment. Each entry that `ActivityPolicyBuilder` accepts
   * against the `policies` list marks the comment as not inheriting its policy. Without an
   * "element" value the comment is unchanged.
   */
  protected final void policyComment(SiteDataModel model, SubFirmProfile profile, String organId,
      Map<String, String> departments, String principal, ActivityComment commentee,
      List<PolicyConstraint> policies, AbstractBaseAction action, Map<String, Object> arguments)
      throws WebOSBOException {
    String element = XParamUtils.getString("element", arguments);
    if (StringUtils.hasLength(element)) {
      // the element parameter may hold a single policy object or an array of them
      Object items = JSONObject.fromObject("{items:" + element + "}").get("items");
      if (items instanceof JSONArray) {
        int props = ((JSONArray) items).size();
        for (int i = 0; i < props; i++) {
          if (ActivityPolicyBuilder(model, profile, commentee, false, false, departments, organId, principal,
              policies, ((JSONArray) items).getJSONObject(i)))
            commentee.setPolicyInherit(false);
        }
      } else if (items instanceof JSONObject) {
        if (ActivityPolicyBuilder(model, profile, commentee, false, false, departments, organId, principal,
            policies, (JSONObject) items))
          commentee.setPolicyInherit(false);
      }
    }
  }

  /**
   * Clears the existing policies before rebuilding them from "element". Because ownerUpdate is
   * false, only the creator's request adds entries.
   */
  protected final void policyActivity(SiteDataModel model, SubFirmProfile profile,
      SocialBase base, boolean newFile, Map<String, String> departments, String organId, String principal,
      AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException {
    base.getPolicies().clear();
    memberUpdateActivity(model, profile, base, newFile, false, departments, organId, principal, action,
        arguments);
  }

  /**
   * Reads "published" (default false). An unpublished activity with no policies gets one
   * company-wide policy for `organId`, so it always keeps an audience.
   */
  protected final void emptyPolicyCheck(String organId, ActivityStream activity, String principal,
      AbstractBaseAction action, Map<String, Object> arguments) {
    activity.setPublished(XParamUtils.getBoolean("published", arguments, false));
    if (!activity.isPublished() && CollectionUtils.isEmpty(activity.getPolicies())) {
      PolicyConstraint construct = new PolicyConstraint();
      construct.setInherit(false);
      construct.setFrcode(organId);
      construct.setPolicy(PolicyType.COMPANY.name());
      construct.setDisplay(PolicyType.COMPANY.name());
      activity.getPolicies().add(construct);
    }
  }

  /**
   * Same parsing as `policyComment`, but with no existing list, so inherited matching never
   * applies; each entry's return value is ignored.
   */
  protected final void memberUpdateActivity(SiteDataModel model, SubFirmProfile profile,
      SocialBase base, boolean newFile, boolean ownerUpdate, Map<String, String> departments,
      String organId, String principal, AbstractBaseAction action, Map<String, Object> arguments)
      throws WebOSBOException {
    String element = XParamUtils.getString("element", arguments);
    if (StringUtils.hasLength(element)) {
      Object items = JSONObject.fromObject("{items:" + element + "}").get("items");
      if (items instanceof JSONArray) {
        int props = ((JSONArray) items).size();
        for (int i = 0; i < props; i++) {
          ActivityPolicyBuilder(model, profile, base, newFile, ownerUpdate, departments, organId, principal,
              null, ((JSONArray) items).getJSONObject(i));
        }
      } else if (items instanceof JSONObject) {
        ActivityPolicyBuilder(model, profile, base, newFile, ownerUpdate, departments, organId, principal,
            null, (JSONObject) items);
      }
    }
  }

  /**
   * Turns one JSON policy into a `PolicyConstraint` on the base and returns whether it was
   * accepted. The caller must be the creator, or ownerUpdate must be set, and a "policy" key must
   * exist. The value is trimmed and upper-cased, and only FRIEND, INDIVIDUAL or COMPANY pass.
   */
  protected final boolean ActivityPolicyBuilder(SiteDataModel model, SubFirmProfile profile,
      SocialBase base, boolean newFile, boolean ownerUpdate, Map<String, String> departments,
      String organId, String principal, List<PolicyConstraint> existed, JSONObject jsonObject)
      throws WebOSBOException {
    if ((ownerUpdate || base.getCreator().equals(principal)) && JSONUtils.hasKey(jsonObject, "policy")) {
      String policy = jsonObject.getString("policy").trim().toUpperCase();
      if (PolicyType.FRIEND.name().equals(policy) || PolicyType.INDIVIDUAL.name().equals(policy)
          || PolicyType.COMPANY.name().equals(policy)) {
        PolicyConstraint construct = new PolicyConstraint();
        construct.setInherit(false);
        construct.setPolicy(policy);
        if (JSONUtils.hasKey(jsonObject, "display"))
          construct.setDisplay(jsonObject.getString("display").trim());
        if (JSONUtils.hasKey(jsonObject, "frcode")) {
          construct.setFrcode(jsonObject.getString("frcode").trim());
          // When an equal constraint is already in `existed`, an inherited copy carrying that
          // entry's display is added if not yet present. The result is true even when nothing is
          // added.
          if (!CollectionUtils.isEmpty(existed)) {
            int indexof = existed.indexOf(construct);
            if (indexof >= 0) {
              PolicyConstraint construct1 = existed.get(indexof);
              if (!base.getPolicies().contains(construct1)) {
                construct.setInherit(true);
                construct.setDisplay(construct1.getDisplay());
                base.getPolicies().add(construct);
              }
              return true;
            }
          }
        }
        // The target member comes from "member", then from frcode, and defaults to EVERYONE.
        String activeMember = "EVERYONE";
        if (JSONUtils.hasKey(jsonObject, "member"))
          activeMember = jsonObject.getString("member").trim();
        else if (StringUtils.hasLength(construct.getFrcode()))
          activeMember = construct.getFrcode();
        // EVERYONE or COMPANY yields a COMPANY policy. A known department code keeps its
        // department name as display; anything else becomes the whole organization. For example,
        // {policy:"individual", member:"everyone"} becomes COMPANY for `organId`.
        if ("EVERYONE".equalsIgnoreCase(activeMember)
            || PolicyType.COMPANY.name().equals(policy)) {
          construct.setPolicy(PolicyType.COMPANY.name());
          if (StringUtils.hasLength(construct.getFrcode())
              && departments.containsKey(construct.getFrcode()))
            construct.setDisplay(departments.get(construct.getFrcode()));
          else {
            construct.setFrcode(organId);
            construct.setDisplay(PolicyType.COMPANY.name());
          }
          if (!base.getPolicies().contains(construct))
            base.getPolicies().add(construct);
          return true;
        } else {
          // A FRIEND policy is accepted only when the principal owns a group with that code.
          if (PolicyType.FRIEND.name().equals(policy)) {
            if (memberBO.existedCode(principal, activeMember)) {
              construct.setPolicy(PolicyType.FRIEND.name());
              construct.setFrcode(activeMember);
              if (!base.getPolicies().contains(construct))
                base.getPolicies().add(construct);
              return true;
            }
          } else if (usernameVerify(model, profile, principal, activeMember, newFile)) {
            construct.setPolicy(PolicyType.INDIVIDUAL.name());
            construct.setFrcode(activeMember);
            if (!base.getPolicies().contains(construct))
              base.getPolicies().add(construct);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * True when the user already lists `activeMember`. If that lookup throws, the result falls back
   * to the firm-membership check alone. Otherwise a firm member is accepted. For a new file, an
   * unknown member is registered as an APPLICATION member of the user and accepted.
   */
  protected final boolean usernameVerify(SiteDataModel model, SubFirmProfile profile, String user,
      String activeMember, boolean newFile) {
    try {
      if (memberBO.existedMember(user, activeMember))
        return true;
    } catch (Throwable ex) {
      logger.error("Check member existence fail.", ex);
      return utilBO.firmMember(model, profile, activeMember);
    }
    if (utilBO.firmMember(model, profile, activeMember)) {
      return true;
    } else if (newFile) {
      MemberList member = new MemberList();
      member.setOwnercode(user);
      member.setUsercode(activeMember);
      member.setFullname(activeMember);
      member.setPolicy(PolicyType.APPLICATION.name());
      member.setCategory(PolicyType.APPLICATION.name());
      memberBO.add(member);
      return true;
    }
    return false;
  }

  /**
   * Default hook: a missing activity is an error; subclasses may return true to get an empty
   * `ActivityStream` instead.
   */
  protected boolean loadVerify(String principal, AbstractBaseAction action, Map<String, Object> arguments) {
    return false;
  }

  /**
   * An "activity" uuid takes precedence. Without one, both application and contextID are required.
   * Either lookup is limited to what the principal can see through the organization and department
   * codes.
   */
  protected ActivityStream loadActivityStream(SiteDataModel model, SubFirmProfile profile,
      Map<String, String> departments, String organId, String principal, AbstractBaseAction action,
      Map<String, Object> arguments) throws WebOSBOException {
    String uuid = XParamUtils.getString("activity", arguments);
    ActivityStream activity = null;
    if (org.apache.shiro.util.StringUtils.hasLength(uuid)) {
      activity = activityBO.loadVisible(uuid, organId, principal, new ArrayList<String>(departments.keySet()));
    } else {
      String application = XParamUtils.getString("application", arguments);
      String contextID = XParamUtils.getString("contextID", arguments);
      if (org.apache.shiro.util.StringUtils.hasLength(contextID) && org.apache.shiro.util.StringUtils.hasLength(application)) {
        activity = activityBO.loadVisible(organId, principal, application, contextID,
            new ArrayList<String>(departments.keySet()));
      }
    }

    if (activity == null) {
      if (loadVerify(principal, action, arguments))
        return new ActivityStream();
      logger.error("Activity is not load.");
      // Records an ACTIVITY_NOT_FOUND violation on the action before failing the request.
      action.getViolation()
          .add(new ViolationDTO("ACTIVITY_ID", "ACTIVITY_ID", 1, "ACTIVITY_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    return activity;
  }

  /**
   * Sends a notification to members other than the creator. It stops early when the list is empty,
   * both before and after removing the creator. The creator is removed from the caller's own list.
   */
  protected final void notifyMessage(List<String> notifyMember, String firmid, String orgid,
      SocialBase socBase, String context, String type, String subject, String title,
      String bodyStyle, String letterTemplate) throws WebOSBOException {
    if (CollectionUtils.isEmpty(notifyMember)) {
      logger.debug("Notify is empty member...");
      return;
    }
    notifyMember.remove(socBase.getCreator());
    if (CollectionUtils.isEmpty(notifyMember)) {
      logger.debug("Notify is empty member...");
      return;
    }
    Map<String, String> attachment = new HashMap<String, String>();
    attachment.put("activity", context);
    attachment.put("orgid", orgid);
    attachment.put("type", type);
    attachment.put("_id", socBase.getUuid());
    if (StringUtils.hasLength(firmid)) {
      // The firm id travels in the attachment only when one is given.
      attachment.put("EX-CLOUD-MNGM", firmid);
    }
    Map<String, String> redirectURL = new HashMap<String, String>();
    redirectURL.put("redirectURL", "SOCIAL_ACTIVITY_WALL");
    redirectURL.put("mredirectURL", "MOBILE_SOCIAL_ACTIVITY_WALL");
    redirectURL.put("shortcutURL", "SOCIAL_ACTIVITY_LOAD");
    redirectURL.put("mshortcutURL", "MOBILE_SOCIAL_ACTIVITY_LOAD");
    Map<String, Object> propertyMap = new HashMap<String, Object>();
    propertyMap.put("sender", socBase.getFullname());
    // The message is converted from HTML to text before being placed in the template properties.
    propertyMap.put("message", HtmlUtil.html2Text(socBase.getMessage()));
    logger.debug("Send notify {}", propertyMap.get("message"));
    VMLetterTemplateBO vMail = WebContext.INSTANCE.cache().getBean(
        VMLetterTemplateBO.class);
    vMail.pushNotify(subject, orgid, title, bodyStyle, propertyMap, socBase.getUuid(), letterTemplate,
        socBase.getCreator(), socBase.getFullname(), notifyMember, redirectURL, attachment);
  }

  /**
   * Every subclass request passes through here, so its `service` receives the loaded activity, or
   * an empty one when `loadVerify` allows it.
   */
  @Override
  protected final WebDataService service(SiteDataModel model, SubFirmProfile profile,
      String organId, Map<String, String> departments, String principal, AbstractBaseAction action,
      Map<String, Object> arguments) throws WebOSBOException {
    return service(model, profile, organId, departments, principal,
        loadActivityStream(model, profile, departments, organId, principal, action, arguments), action,
        arguments);
  }

  protected abstract WebDataService service(SiteDataModel model, SubFirmProfile profile,
      String organId, Map<String, String> departments, String principal, ActivityStream activity,
      AbstractBaseAction action, Map<String, Object> arguments) throws WebOSBOException;

}
