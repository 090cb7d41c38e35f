/*
 * Manages user profiles in icloudplatform-user-profile, keyed by username, together with each
 * user's signature picture, which UserSimpleFileBO holds and the profile references by
 * signPictureID. Most methods first load the profile with loadByUsercode, change it and save it
 * back with update by its uuid, so a missing profile makes them store nothing. The signature
 * methods keep the stored file and the ID in step, removing an old file before a new one is added
 * or when the profile goes. Other methods answer attribute, name, alias and phone lookups.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.PairValueGroup;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.nosql.web.model.UserProfileModel;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.StringUUID;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * This BO store user profile public information That's which are the setting by user.
 *
 */
@Named("UserProfileBO")
public class UserProfileBO extends MagicContentBO<UserProfileModel> implements BeanInitiateInvoke {
    /**
     * File store for signature pictures. The profile keeps only the ID that it returns.
     */
    @Inject
    private UserSimpleFileBO simpleFileBO;
    /**
     * Shared static map, filled once below and returned from childrenConvertMap. It tells the base
     * class that attributes holds PairValueGroup items and aliasOauth holds PairValueDTO items.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<>();

    static {
        childrenConvert.put("attributes", PairValueGroup.class);
        childrenConvert.put("aliasOauth", PairValueDTO.class);
    }

    @Inject
    protected UserProfileBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
        super(bf, "icloudplatform-user-profile");
    }

    //Attribute function

    public List<PairValueGroup> queryAttribute(String group) throws WebOSBOException {
        // Uses the username of the current principal from SecurityUtil.
        return queryAttribute(group, SecurityUtil.getPrincipal());
    }

    public List<PairValueGroup> queryAttribute(String group, String username) throws WebOSBOException {
        List<PairValueGroup> pairs = new ArrayList<>();
        UserProfileModel context = loadByUsercode(username);
        // No profile or no attributes yields an empty list, not null.
        if (context == null || CollectionUtils.isEmpty(context.getAttributes()))
            return pairs;
        for (PairValueGroup pair : context.getAttributes()) {
            // Group names are compared ignoring case, so the group "Contact" also matches
            // "contact".
            if(pair.getGroup().equalsIgnoreCase(group))
                pairs.add(pair);
        }
        return pairs;
    }

    /**
     * Search by fullname username
     *
     * @param keyword
     * @param excludes
     * @param offset
     * @param limit
     */
    public SearchDTO<UserProfileModel> search(String keyword, Collection<String> excludes, int offset, int limit) throws WebOSBOException {
        // Only username and the three name fields are retrieved. The keyword is matched with like
        // against username, fname and lname, but not mname, and excluded usernames are left out.
        // An offset of 0 or more is set, and a limit is set only when above 0.
        Query query = new QueryImpl<>().retrievedFields(true, "username", "fname", "lname", "mname");
        if (StringUtils.hasLength(keyword))
            query.and(query.or((Criteria) query.criteria("username").like(keyword),
                    (Criteria) query.criteria("fname").like(keyword),
                    (Criteria) query.criteria("lname").like(keyword)));
        if (!CollectionUtils.isEmpty(excludes))
            query.field("username").notIn(excludes);
        //query with offset, limit
        if (offset >= 0) {
            query.offset(offset);
        }
        if (limit > 0) {
            query.limit(limit);
        }
        return super.query((QueryImpl) query);
    }

    @Override
    public String add(UserProfileModel model) throws WebOSBOException {
        // Works as an upsert by username. A new username is added. Otherwise the update is keyed
        // by the uuid of the stored profile, and that uuid is returned.
        UserProfileModel temp = loadByUsercode(model.getUsername());
        if (temp == null)
            return super.add(model);
        super.update(temp.getUuid(), model);
        return temp.getUuid();
    }

    public void removeByUsercode(String usercode) throws WebOSBOException {
        UserProfileModel context = loadByUsercode(usercode);
        // The profile is loaded before removal so that its signPictureID is still known
        // afterwards.
        super.remove((QueryImpl) (Query) new QueryImpl().field("username").equal(usercode));
        // Then removes only this user's signature picture, if one is stored.
        if (context != null && StringUtils.hasLength(context.getSignPictureID()))
            simpleFileBO.remove(context.getSignPictureID());
    }

    /**
     *
     * @param usercode
     * @param signVerify
     * @param signIssued
     * @param file
     * @param extension
     */
    public void updateSignPicture(String usercode, String signVerify, String signIssued, File file, String extension) {
        UserProfileModel context = loadByUsercode(usercode);
        // With no profile for the usercode, nothing is stored and no error is raised.
        if (context != null) {
            // An empty or missing file keeps the current picture, but the text fields below can
            // still change.
            if (file.exists() && file.length() > 0) {
                //remove old file
                if (StringUtils.hasLength(context.getSignPictureID()))
                    simpleFileBO.remove(context.getSignPictureID());
                // The stored name is a UUID derived from the usercode with the extension appended,
                // and it is placed in the signature folder.
                FileInfoModel info = simpleFileBO.getFileModel(file, MimeTypeUtil.getMimeTypeByFile(file), MimeTypeUtil.fileWithExt(StringUUID.uuid(usercode).toString(), extension));
                info.setFolder("signature");
                context.setSignPictureID(simpleFileBO.add(file, info));
            }
            // An empty or null signVerify or signIssued leaves the stored value as it is.
            if (StringUtils.hasLength(signVerify))
                context.setSignVerify(signVerify);
            if (StringUtils.hasLength(signIssued))
                context.setSignIssued(signIssued);
            super.update(context.getUuid(), context);
        }
    }

    /**
     * Remove picture in simple file
     * And Remove data : signVerify, signIssued
     *
     * @param usercode
     */
    public void removeSign(String usercode) {
        // Clears the signature in the configured user profile handler with an empty byte array,
        // even when no profile exists below.
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateSignature(usercode, new byte[0]);
        UserProfileModel context = loadByUsercode(usercode);
        if (context != null) {
            if (StringUtils.hasLength(context.getSignPictureID())) {
                simpleFileBO.remove(context.getSignPictureID());
                context.setSignPictureID("");
            }
            // The text fields are cleared whether or not a picture was stored.
            context.setSignVerify("");
            context.setSignIssued("");
            super.update(context.getUuid(), context);
        }
    }

    public UserProfileModel loadSignPicture(String usercode, File file) {
        UserProfileModel context = loadByUsercode(usercode);
        // The picture is written to the given file only when the profile, the file and a picture
        // ID are all present. The profile is returned either way and can be null.
        if (context != null && file != null && StringUtils.hasLength(context.getSignPictureID())) {
            simpleFileBO.getLast(context.getSignPictureID(), file);
        }
        return context;
    }

    public boolean exists(String username) throws WebOSBOException {
        return super.count((QueryImpl) (Query) new QueryImpl().field("username").equal(username)) > 0;
    }

    public UserProfileModel loadByUsercode(String username) throws WebOSBOException {
        return super.load((QueryImpl) (Query) new QueryImpl().field("username").equal(username));
    }

    /**
     * load by username / alias Do not load system, any username/alias setting
     * will be converted to username
     *
     * @param name
     * @throws WebOSBOException
     */
    public String loadByAlias(String name) throws WebOSBOException {
        Query query = new QueryImpl<>();
        // Matches a profile whose username or any aliasOauth name equals the given name.
        query.and(query.or((Criteria) query.criteria("username").equal(name),
                (Criteria) query.criteria("aliasOauth.name").equal(name)));
        UserProfileModel profile = super.load((QueryImpl) query);
        // Example: the name alias1, stored as an alias of user1, returns user1. A plain username,
        // or a name with no profile, is returned unchanged.
        if (profile != null && !profile.getUsername().equals(name))
            return profile.getUsername();
        return name;
    }

    /**
     * Get List of Phone, distinct
     *
     * @param usernames
     * @throws WebOSBOException
     */
    public List<String> phoneByUsers(Collection<String> usernames) throws WebOSBOException {
        // Returns distinct phone values across the given users, so a shared number appears once.
        return super.distinct("phone", (QueryImpl) (Query) new QueryImpl().field("username").in(usernames));
    }

    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }

    @Override
    protected Class<UserProfileModel> getClassConvetor() {
        return UserProfileModel.class;
    }

    @Override
    public void init() {
        // Three indexes lead with username, which most lookups filter on, and the aliasOauth.name
        // index serves loadByAlias.
        this.ensureIndex("username,phone");
        this.ensureIndex("username,lname");
        this.ensureIndex("username,fname");
        this.ensureIndex("aliasOauth.name");
    }
}
