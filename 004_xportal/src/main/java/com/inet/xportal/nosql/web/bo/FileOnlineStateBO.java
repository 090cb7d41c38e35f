/*
 * Tracks online document rooms for each server pack. One marker row per pack (wspath) holds that
 * pack's online session total. Each room row holds its own online count and an optional fixed
 * member list. joinRoom, leaveRoom and shutdown change a room and the pack total together through
 * sessionUpdate, which refuses any change that would push the total past the configured maximum.
 * loadBalancer chooses a pack below that maximum. register and unregister create or delete a
 * pack's marker row, and unregister also removes the configured online folder.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.base.util.IoUtils;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.data.MemberDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileOnlineState;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.bson.Document;

/**
 * Online 文档服务状态
 *
 */
@Named("FileOnlineStateBO")
public class FileOnlineStateBO extends MagicContentBO<FileOnlineState> implements BeanInitiateInvoke {
    
    /**
     * Makes the row converter read config and replication as BSON Documents and members as
     * MemberDTO entries.
     */
    static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>(); 

    static {
        childrenConvert.put("config", Document.class);
        childrenConvert.put("members", MemberDTO.class);
        childrenConvert.put("replication", Document.class);
    }

    @Inject
    protected FileOnlineStateBO(@ContentContext(context = "CloudMngm") MagicContentBF contentBF) {
        super(contentBF, "fileonline-state");
    }

    /**
     * Lists one pack's rooms, leaving out its marker row. An empty wspath returns null. An offset
     * or limit of 0 or less leaves that paging setting off.
     */
    public SearchDTO<FileOnlineState> statitics(String wspath, int offset, int limit) {
        if (StringUtils.hasLength(wspath)) {
            QueryImpl query = new QueryImpl().field("wspath").equal(wspath).field("contentID").notEqual("1021-0208-7278");
            if (offset > 0) {
                query.offset(offset);
            }
            if (limit > 0) {
                query.limit(limit);
            }
            return super.query(query);
        }
        return null;
    }

    /**
     * With a username, a row matches in two cases: an open room (no members) whose own contentID
     * equals contentID, or a member room where that user's profileID equals contentID. Without a
     * username, only open rooms match.
     */
    public FileOnlineState loadByProfile(String contentID, String username) {
        QueryImpl query = new QueryImpl();
        if (StringUtils.hasLength(username)) {
            query.and(
                query.or(
                    query.and(
                        query.criteria("members").sizeEq(0),
                        query.criteria("contentID").equal(contentID)
                    ),
                    query.and(
                        query.criteria("members.profileID").equal(contentID),
                        query.criteria("members.username").equal(username)
                    )
                )
            );
        } else {
            query.field("members").sizeEq(0).field("contentID").equal(contentID);
        }
        return super.load(query);
    }
    
    /**
     * In an open room (empty member list), every join counts against the pack total. In a member
     * room the user must already be listed, and joining sets that member's profileID to contentID.
     * Returns false when the state is null, the user is not listed, or sessionUpdate refuses the
     * session.
     */
    public boolean joinRoom(FileOnlineState state, String contentID, String username) {
        if (state != null) {
            if (CollectionUtils.isEmpty(state.getMembers())) {
                if (this.sessionUpdate(state.getWspath(), 1)) { //在线人数+1
                    state.setOnline(state.getOnline() + 1); //在线人数 + 1
                    super.update(state.getUuid(), state);
                    return true;
                }
            } else if (StringUtils.hasLength(username)) {  //成员固定
                MemberDTO member = new MemberDTO(username, username);
                // Finding the member depends on MemberDTO.equals matching this username-only
                // instance against the stored entries.
                int index = state.getMembers().indexOf(member);
                if (index >= 0) {
                    // When the member list is no longer than the online count, the join is saved
                    // without touching the pack total. Otherwise both the pack total and the room
                    // count rise by one.
                    if (state.getMembers().size() <= state.getOnline()) {
                        state.getMembers().get(index).setProfileID(contentID);
                        super.update(state.getUuid(), state);
                        return true;
                    } else {
                        if (this.sessionUpdate(state.getWspath(), 1)) { //在线人数+1
                            state.getMembers().get(index).setProfileID(contentID);
                            state.setOnline(state.getOnline() + 1); //在线人数 + 1
                            super.update(state.getUuid(), state);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * For an open room with 0 online, the row is deleted at once. Otherwise the pack total and the
     * room count drop by one, and the room is deleted when its count reaches 0. A member room with
     * 0 online is deleted only if it has a single member, and true is returned either way.
     */
    public boolean leaveRoom(FileOnlineState state, String contentID) {
        if (state != null) {
            if (CollectionUtils.isEmpty(state.getMembers())) {
                if (state.getOnline() == 0) {
                    super.remove(state.getUuid());
                    return true;
                }
                if (this.sessionUpdate(state.getWspath(), -1)) { //在线用户总数 - 1
                    state.setOnline(state.getOnline() - 1); //在线人数 - 1
                    if (state.getOnline() > 0) {
                        super.update(state.getUuid(), state);
                    } else {
                        super.remove(state.getUuid());
                    }
                    return true;
                }
            } else if (StringUtils.hasLength(contentID)) {  //成员固定
                MemberDTO member = new MemberDTO(contentID, contentID);
                int index = state.getMembers().indexOf(member);
                if (index >= 0) {
                    if (state.getOnline() == 0) {
                        if (state.getMembers().size() == 1) {
                            super.remove(state.getUuid());
                        }
                        return true;
                    } else {
                        if (this.sessionUpdate(state.getWspath(), -1)) { //在线用户总数 - 1
                            state.getMembers().get(index).setProfileID("");
                            state.setOnline(state.getOnline() - 1); //在线人数 - 1
                            // The row is deleted only when no one is left online and just one
                            // member remains. A longer member list keeps the row, with this
                            // member's profileID cleared.
                            if (state.getOnline() == 0 && state.getMembers().size() == 1) { //检测是否抵消
                                super.remove(state.getUuid());
                            } else {
                                super.update(state.getUuid(), state);
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Only the owner, matched by contentID, can close a room. The room's whole online count goes
     * back to the pack at once, so a room with 3 online lowers the pack total by 3. The row is
     * deleted even if sessionUpdate returns false.
     */
    public boolean shutdown(FileOnlineState state, String contentID) {
        if (state != null && StringUtils.hasLength(contentID)) {
            if (contentID.equals(state.getOwner())) {
                if (state.getOnline() > 0) {
                    this.sessionUpdate(state.getWspath(), -state.getOnline());
                }
                super.remove(state.getUuid());
                return true;
            }
        }
        return false;
    }
    
    /**
     * Deletes this pack's room rows created more than one day before now and keeps the marker row.
     * Online totals are not adjusted.
     */
    public void expired(String wspath) {
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_YEAR, -1);
        QueryImpl query = new QueryImpl().field("contentID").notEqual("1021-0208-7278").field("wspath").equal(wspath);
        query.field("created").lessThan(before.getTimeInMillis());
        super.remove(query);
    }
    
    public FileOnlineState loadByMember(String contentID, String username) {
        // Unlike loadByProfile, contentID is always matched on the room itself. A username then
        // allows either an open room or a room listing that user.
        QueryImpl query = new QueryImpl().field("contentID").equal(contentID);
        if (StringUtils.hasLength(username)) {
                query.and(
                    query.or(
                        query.criteria("members").sizeEq(0),
                        query.criteria("members.username").equal(username)
                    )
                );
        } else {
            query.field("members").sizeEq(0);
        }
        return super.load(query);
    }
    
    /**
     * Only packs whose online total is at or below onlineMaxSession qualify. They are ordered by
     * online ascending, so the least busy one comes first.
     */
    public FileOnlineState loadBalancer() {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278");
        query.field("online").lessThanOrEq(ConfigureLoader.INSTANCE.onlineMaxSession());
        query.order("online");
        return super.load(query);
    }
    
    /**
     * Adds addorsub to a pack's online total. A result below 0 is stored as 0. A result above
     * onlineMaxSession returns false and writes nothing. For example, with a maximum of 50 and 50
     * online, +1 gives 51 and returns false, while -1 from 0 stores 0 and returns true. A missing
     * marker row or a negative stored total also returns false.
     */
    private boolean sessionUpdate(String wspath, int addorsub) {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278").field("wspath").equal(wspath);
        FileOnlineState state = super.load(query);
        if (state != null && state.getOnline() >= 0) {
            state.setOnline(state.getOnline() + addorsub);
            if (state.getOnline() < 0) {
                state.setOnline(0);
            } else if (state.getOnline() > ConfigureLoader.INSTANCE.onlineMaxSession()) {
                return false;
            }
            super.update(state.getUuid(), state);
            return true;
        }
        return false;
    }
    
    /**
     * Merges lst into the room found by contentID and saves the room once at the end. Each item's
     * profileID is overwritten with the room's contentID before it is matched.
     */
    public void updateMember(String contentID, List<MemberDTO> lst) {
        if (CollectionUtils.isEmpty(lst)) {
            return;
        }
        QueryImpl query = new QueryImpl().field("contentID").equal(contentID);
        FileOnlineState state = super.load(query);
        if (state == null) {
            return;
        }
        for (MemberDTO item : lst) {
            item.setProfileID(state.getContentID());
            int index = state.getMembers().indexOf(item);
            // A new member with no role gets role view. A new member whose role is REMOVE is
            // skipped instead of added.
            if (index < 0) {
                if (!StringUtils.hasLength(item.getRole())) {
                    item.setRole("view");
                }
                if (!"REMOVE".equals(item.getRole())) {
                    state.getMembers().add(item);
                }
            } else if (StringUtils.hasLength(item.getRole())) {
                if ("REMOVE".equals(item.getRole())) {
                    state.getMembers().remove(index);
                } else {
                    state.getMembers().set(index, item);
                }
            }
        }
        super.update(state.getUuid(), state);
    }
    
    /**
     * Writes the new content and gridfs ids onto the room matched by contentID. Nothing happens if
     * any of the three arguments is empty.
     */
    public void updateContent(String contentID, String udtcontentID, String udtgridfsID) {
        if (!StringUtils.hasLength(contentID) || !StringUtils.hasLength(udtcontentID) || !StringUtils.hasLength(udtgridfsID)) {
            return;
        }
        QueryImpl query = new QueryImpl().field("contentID").equal(contentID);
        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("udtcontentID", udtcontentID).set("udtgridfsID", udtgridfsID);
        super.update(update, query);
    }
    
    public void register(String pack, String appFolder) {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278").field("wspath").equal(pack);
        // The marker's online total is reset to 0. The marker also records the websocket app
        // folder, and the configured online folder as its filePath.
        UpdateImpl update = (UpdateImpl) new UpdateImpl().set("online", 0).set("websocket", appFolder).set("filePath", ConfigureLoader.INSTANCE.onlineFolder());
        super.update(update, query, true, true);
        String[] folders = ConfigureLoader.INSTANCE.onlineFolder().split(IoUtils.FILE_SEPARATOR);
        if (folders.length > 1) {
            String rootFolder = folders[0];
            for (int index = 1; index < folders.length; index ++) {
                rootFolder = FileUtil.folderBuilder(rootFolder, folders[index]);
            }
        }
    }
    
    public void unregister(String pack) {
        QueryImpl query = new QueryImpl().field("contentID").equal("1021-0208-7278").field("wspath").equal(pack);
        super.remove(query);
        // Errors from deleting the online folder are swallowed, so unregister returns normally
        // once the marker row is removed.
        try {
            FileUtil.deleteFolder(new File(ConfigureLoader.INSTANCE.onlineFolder()));
        } catch (Throwable ex) {
        }
    }
    
    @Override
    public void init() {
        // These indexes back the marker lookups by wspath and online, the member lookups by
        // username and profileID, and the per-pack expiry on created.
        super.ensureIndex("contentID");
        super.ensureIndex("contentID,online");
        super.ensureIndex("contentID,members");
        super.ensureIndex("contentID,members.username");
        super.ensureIndex("members.username,members.profileID");
        super.ensureIndex("contentID,wspath");
        super.ensureIndex("contentID,wspath,members");
        super.ensureIndex("contentID,wspath,created");
    }
    
    @Override
    protected Class<FileOnlineState> getClassConvetor() {
        return FileOnlineState.class;
    }
    
    @Override
    protected Map<String, Class<?>> childrenConvertMap() {
        return childrenConvert;
    }
    
}
