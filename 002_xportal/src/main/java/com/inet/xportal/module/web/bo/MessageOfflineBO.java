package com.inet.xportal.module.web.bo;

import com.inet.xportal.module.web.api.MemberFriend;
import com.inet.xportal.module.web.data.FirmMemberDTO;
import com.inet.xportal.module.web.data.FriendDTO;
import com.inet.xportal.module.web.model.FirmAccount;
import com.inet.xportal.module.web.model.MessageOffline;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicContentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.impl.utils.JsonUtil;
import com.inet.xportal.protocol.util.NotifyUtils;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.web.util.MessageUtil;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.business.BaseDBStore;
import com.inet.xportal.xdb.data.SearchResult;
import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;
import com.inet.xportal.xdb.query.impl.UpdateImpl;
import com.inet.xportal.xdb.util.CommonUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.codec.Base64;
import org.bson.Document;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("UnifiedPushMessageOfflineBO")
public class MessageOfflineBO extends MagicContentBO<MessageOffline> implements BeanInitiateInvoke {

    @Inject
    private MessageAnalyticsBO analyticsBO;
    @Inject
    private TokenExpiredBO tokenBO;

    @Inject
    private FirmAccountBO accountBO;

    /**
     * Chat application types. Matching is case-sensitive, which is why both "ICHAT" and "iChat"
     * are listed.
     */
    private static final List<String> types;

    static{
        types = new ArrayList<>();
        types.add("CHAT");
        types.add("ICHAT");
        types.add("iChat");
    }

    @Inject
    protected MessageOfflineBO(@ContentContext(context = "UnifiedPushContext") MagicContentBF bf) {
        super(bf,"unified-offline-message");
    }

    private List<Class<?>> beanMatched(Class<?> beanClzz){
        return ServiceScanManager.INSTANCE.scan(beanClzz.getName(), serviceMatched(beanClzz));
    }

    private ServiceScanManager.IServiceMatched serviceMatched(final Class<?> beanClzz){
        return new ServiceScanManager.IServiceMatched() {
            @Override
            public boolean serviceMatched(Class<?> clazz) {
                return ClazzUtils.isExtendedFrom(clazz, beanClzz) && clazz.isAnnotationPresent(Named.class);
            }
        };
    }

    public List<FriendDTO> friends(String organId, String username){
        Map<String,FriendDTO> dtoMap = new HashMap<>();
        SearchDTO<FirmAccount> accounts = accountBO.accountBuilder(organId, "", 0, 0);
        if(accounts!=null && accounts.getTotal()>0){
            for(FirmAccount account : accounts.getItems()){
                FriendDTO friend = new FriendDTO(account.getUsername(), account.getFullname(), "COMPANY");
                dtoMap.put(friend.getUsercode(), friend);
            }
        }
        List<Class<?>> friendClazzs = beanMatched(MemberFriend.class);
        if(!CollectionUtils.isEmpty(friendClazzs)){
            for(Class<?> clazz : friendClazzs){
                // Each provider is isolated, so a provider that throws only loses its own members
                // and the others still contribute.
                try {
                    MemberFriend bean = (MemberFriend) WebContext.INSTANCE.cache().getBean(clazz);
                    if(bean!=null){
                        List<FriendDTO> friends = bean.members(organId,username);
                        if(!CollectionUtils.isEmpty(friends)){
                            for(FriendDTO friend : friends){
                                dtoMap.putIfAbsent(friend.getUsercode(), friend);
                            }
                        }
                    }
                }catch(Throwable e){
                }
            }
        }
        // Online flags and analytics only touch usercodes already in the map. Entries for unknown
        // senders are ignored.
        if(dtoMap.size()>0){
            List<String> onlines = tokenBO.queryTokens(dtoMap.keySet());
            if(!CollectionUtils.isEmpty(onlines)){
                for(String online : onlines){
                    if(dtoMap.containsKey(online)){
                        dtoMap.get(online).setOnline(true);
                    }
                }
            }
            // Each value holds, in order: the last message time, the unread count and the message
            // text.
            Map<String,Object[]> analytic = analytics(username);
            if(!CollectionUtils.isEmpty(analytic)){
                for(String eachSender : analytic.keySet()){
                    if(dtoMap.containsKey(eachSender)){
                        Object[] objects = analytic.get(eachSender);
                        dtoMap.get(eachSender).setLastmsg(XParamUtils.getLong(objects[0]));
                        dtoMap.get(eachSender).setUnread(XParamUtils.getInteger(objects[1]));
                        dtoMap.get(eachSender).setMessage((String) objects[2]);
                    }
                }
            }
        }
        List<FriendDTO> dtos = new ArrayList<>(dtoMap.values());
        Collections.sort(dtos);
        return dtos;
    }

    /**
     * Only finds a message the member sent, or one addressed to the member, a department or the
     * organisation. Returns an empty AckMessageImpl when nothing matches.
     */
    public AckMessageImpl loadByID(String uid, FirmMemberDTO memberDTO) throws WebOSBOException {
        String username = memberDTO.getUsername();
        List<String> receivers = getReceivers(memberDTO);
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(uid));
        memberBuilder(query, username, receivers);
        MessageOffline offline = load((QueryImpl<JSONDB>) query);
        if(offline!=null){
            // Non-chat messages are marked read when loaded. Chat messages stay unread here, so
            // "unread" in the result is always "false" for non-chat.
            if(!chatMessage(offline.getType()) && offline.isUnread()){
                offline.setUnread(false);
                super.update(uid, offline);
            }
            AckMessageImpl ack = JsonUtil.fromJson(Base64.decodeToString(offline.getBase64()), AckMessageImpl.class);
            ack.getMessage().put("unread", offline.isUnread()?"true":"false");
            return ack;
        }
        return new AckMessageImpl();
    }

    /**
     * A message counts as addressed to the member if any receiver is one of the member's
     * departments, the organisation or the username. The departments are copied, so the DTO's list
     * is left unchanged.
     */
    private List<String> getReceivers(FirmMemberDTO memberDTO){
        List<String> receivers = new ArrayList<>(memberDTO.getDeparts());
        receivers.add(memberDTO.getOrganId());
        receivers.add(memberDTO.getUsername());
        return receivers;
    }

    public void removeByID(String uid, FirmMemberDTO memberDTO) throws WebOSBOException {
        String username = memberDTO.getUsername();
        List<String> receivers = getReceivers(memberDTO);
        // "field#value" removes every visible message matching that field
        if(uid.contains("#")){
            String[] params = uid.split("#");
            Query<JSONDB> query = new QueryImpl<>();
            // A key with no value, such as "type#", splits to one element; then only the
            // visibility filter applies and every visible message is removed.
            if(params.length>1) {
                query.field(params[0]).equal(params[1]);
            }
            memberBuilder(query, username, receivers);
            SearchDTO<MessageOffline> offlineSearchDTO = query((QueryImpl<JSONDB>) query);
            if(offlineSearchDTO!=null && offlineSearchDTO.getTotal()>0){
                for(MessageOffline offline : offlineSearchDTO.getItems()){
                    if(chatMessage(offline.getType())){
                        analyticsBO.unreadMessage(username, "#msg#remove", System.currentTimeMillis(), offline.getReceivers());
                    }
                    // all=false keeps the sender's copy until every receiver has dropped it.
                    removeMessage(username, offline, false);
                }
            }
        }else {
            Query<JSONDB> query = new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(uid));
            memberBuilder(query, username, receivers);
            removeMessage(username, load((QueryImpl<JSONDB>) query), true);
        }
    }

    /**
     * Removes the user from the receivers. The record is deleted when the sender removes it with
     * all=true or when no receivers remain; otherwise the shorter list is saved. A null message is
     * ignored.
     */
    public void removeMessage(String username, MessageOffline offline, boolean all){
        if(offline!=null){
            if(chatMessage(offline.getType())){
                analyticsBO.unreadMessage(username, "#msg#remove", System.currentTimeMillis(), offline.getReceivers());
            }
            offline.getReceivers().remove(username);
            if((all && offline.getSender().equals(username)) || offline.getReceivers().size() <= 0){
                super.remove(offline.getUuid());
            }else{
                super.update(offline.getUuid(), offline);
            }
        }
    }

    public void saveMessage(AckMessageImpl message, String msgId){
        // Nothing is stored without a sender and at least one alias.
        if(message!=null && StringUtils.hasLength(message.getSender()) && !CollectionUtils.isEmpty(message.getAlias())){
            MessageOffline offline = new MessageOffline();
            // The sent time is written back to the message before serialising, so the stored
            // payload carries it.
            if(message.getSent()<=0){
                message.setSent(System.currentTimeMillis());
            }
            offline.setSent(message.getSent());
            offline.setUnread(true);
            offline.setSender(message.getSender());
            offline.setType(message.getApplication());
            offline.setActivity(message.getOrganization());
            // The payload is kept as Base64 of the UTF-8 JSON and decoded again on every read.
            offline.setBase64(Base64.encodeToString(JsonUtil.toJson(message).getBytes(Charset.forName("UTF-8"))));
            offline.setReceivers(new ArrayList<>(message.getAlias()));
            String serializedUuid;
            // A client-supplied uuid is reused only if it is an ObjectId. Any other value gets a
            // new generated id.
            if(StringUtils.hasLength(message.getUuid()) && CommonUtil.isObjectId(message.getUuid())){
                serializedUuid = message.getUuid();
            }else{
                serializedUuid = "";
            }
            offline.setUuid("");
            MessageOffline entity = null;
            if(StringUtils.hasLength(serializedUuid)){
                entity = load((QueryImpl<JSONDB>) new QueryImpl<JSONDB>().field("_id").equal(BaseDBStore.getId(serializedUuid)));
            }
            logger.debug("Offline message {} with {}", serializedUuid, message);
            if(entity!=null){
                // A resent chat message keeps its original sent time and sender, so it keeps its
                // place in the conversation.
                if(chatMessage(message.getApplication())){
                    analyticsBO.unreadMessage(message.getSender(), msgId, entity.getSent(), message.getAlias());
                    offline.setSent(entity.getSent());
                    offline.setSender(entity.getSender());
                    super.update(entity.getUuid(), offline);
                }else if(entity.getSender().equals(offline.getSender())){
                    super.update(entity.getUuid(), offline);
                }
            }else{
                if(chatMessage(message.getApplication())){
                    analyticsBO.unreadMessage(message.getSender(), msgId, offline.getSent(), message.getAlias());
                }
                if(StringUtils.hasLength(serializedUuid)){
                    // The stored id is written back so the caller can reference the offline copy.
                    message.setUuid(super.add(serializedUuid, offline));
                }else {
                    message.setUuid(super.add(offline));
                }
            }
        }
    }

    public Map<String, Object[]> analytics(String username) throws WebOSBOException {
        return analyticsBO.analytics(username);
    }

    public SearchDTO<AckMessageImpl> messages(FirmMemberDTO member, String type, String peer, int offset, int limit) throws WebOSBOException {
        // Newest first.
        Query<JSONDB> query = new QueryImpl<JSONDB>().order("-sent");
        typeBuilder(query,type);
        String username = member.getUsername();
        List<String> receivers = getReceivers(member);
        if(StringUtils.hasLength(peer)){
            if(chatMessage(type)){
                // A chat with a peer covers both directions: the peer to any of the member's
                // addresses, or the member directly to the peer.
                query.and(query.or(query.and(query.criteria("sender").equal(peer), query.criteria("receivers").in(receivers)),
                        query.and(query.criteria("sender").equal(username), query.criteria("receivers").equal(peer))));
            }else{
                query.field("sender").equal(peer).field("receivers").in(receivers);
            }
        }else{
            if(chatMessage(type)){
                memberBuilder(query, username, receivers);
            }else{
                // Non-chat with no peer: everything addressed to the member except the member's
                // own messages.
                query.field("sender").notEqual(username).field("receivers").in(receivers);
            }
        }
        int total = 0;
        if(limit>0){
            if(offset>0){
                // offset is a page index, not a row count: offset 2 with limit 20 skips 40 rows.
                // Without a positive limit there is no paging at all.
                query.offset(offset*limit);
            }
            query.limit(limit);
        }
        SearchDTO<MessageOffline> offlineSearchDTO = super.query((QueryImpl<JSONDB>) query);
        List<AckMessageImpl> messages = new ArrayList<>();
        logger.debug("Result : {}", offlineSearchDTO);
        if(offlineSearchDTO!=null && offlineSearchDTO.getTotal() > 0){
            total = messageDecode(offlineSearchDTO, messages);
            if(StringUtils.hasLength(peer) && chatMessage(type)){
                // Called only when the page returned rows.
                analyticsBO.unreadUpdate(username, peer);
            }
        }
        // Runs even for an empty result, and only when the member asks for it.
        markReadNotify(member);
        return new SearchDTO<>(messages, total);
    }

    /**
     * Returns the search total, which can exceed the decoded count because undecodable entries are
     * skipped but still counted.
     */
    private int messageDecode(SearchDTO<MessageOffline> offlines, List<AckMessageImpl> messages){
        int total = 0;
        if(offlines!=null && offlines.getTotal()>0){
            total = offlines.getTotal();
            for(MessageOffline offline : offlines.getItems()){
                try{
                    String originPayload = Base64.decodeToString(offline.getBase64());
                    logger.debug("Message : {}", originPayload);
                    AckMessageImpl ack = JsonUtil.fromJson(originPayload, AckMessageImpl.class);
                    // The record id replaces any uuid inside the payload.
                    ack.setUuid(offline.getUuid());
                    ack.getMessage().put("unread", offline.isUnread()?"true":"false");
                    messages.add(ack);
                }catch(Throwable e){
                    logger.warn("Message decode fail.", e);
                }
            }
        }
        return total;
    }

    /**
     * Keep this filter identical to markReadNotify so the count matches what gets cleared.
     */
    public long unreadNotify(FirmMemberDTO member) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<>();
        query.field("type").notIn(types);
        query.field("unread").equal(true);
        query.field("sender").notEqual(member.getUsername());
        query.field("receivers").in(getReceivers(member));
        return count((QueryImpl<JSONDB>) query);
    }

    public void markReadNotify(FirmMemberDTO member) throws WebOSBOException {
        if(member.isMarkRead()){
            Query<JSONDB> query = new QueryImpl<>();
            query.field("type").notIn(types);
            query.field("unread").equal(true);
            query.field("sender").notEqual(member.getUsername());
            query.field("receivers").in(getReceivers(member));
            update((UpdateImpl<JSONDB>) new UpdateImpl<JSONDB>().set("unread", false), (QueryImpl<JSONDB>) query);
        }
    }

    public AckMessageImpl loadByType(FirmMemberDTO member, String type, String organization) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<>();
        memberBuilder(query, member.getUsername(), getReceivers(member));
        // With an organisation, the type must match exactly, so an empty type does not select the
        // chat group.
        if(StringUtils.hasLength(organization)){
            query.field("activity").equal(organization);
            query.field("type").equal(type);
        }else {
            typeBuilder(query, type);
        }
        MessageOffline offline = load((QueryImpl<JSONDB>) query);
        if(offline!=null){
            if(!chatMessage(offline.getType()) && offline.isUnread()){
                offline.setUnread(false);
                super.update(offline.getUuid(), offline);
            }
            AckMessageImpl ack = JsonUtil.fromJson(Base64.decodeToString(offline.getBase64()), AckMessageImpl.class);
            ack.getMessage().put("unread", offline.isUnread()?"true":"false");
            return ack;
        }
        return new AckMessageImpl();
    }

    private void typeBuilder(Query<JSONDB> query, String type){
        // A null or empty type selects the chat group.
        if(chatMessage(type)){
            query.field("type").in(types);
        }else{
            query.field("type").notIn(types);
        }
    }

    private void memberBuilder(Query<JSONDB> query, String username, List<String> receivers){
        query.and(query.or(query.criteria("sender").equal(username), query.criteria("receivers").in(receivers)));
    }

    /**
     * Null or empty counts as chat.
     */
    private boolean chatMessage(String type){
        if(!StringUtils.hasLength(type) || types.contains(type)){
            return true;
        }
        return false;
    }

    @Override
    protected Class<MessageOffline> getClassConvetor() {
        return MessageOffline.class;
    }

    /**
     * Keeps a message for its aliases that the push server could not reach (PushCDIFactoryBO).
     */
    public void saveMessage(AckMessageImpl message) {
        saveMessage(message, MessageUtil.truncate(NotifyUtils.getBodyMessage(message), 128));
    }

    /**
     * The number of stored messages to the user, per sender.
     */
    public Map<String, Integer> countMessage(String usercode) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("receivers").equal(usercode).group(GroupOperator.COUNT, new String[] { "sender" });
        Map<String, Integer> counts = new HashMap<>();
        SearchResult result = super.rawQuery((QueryImpl<JSONDB>) query);
        if (result != null)
            for (JSONDB js : (List<JSONDB>) result.getItems()) {
                counts.put(((Document) js.get("_id")).getString("sender"), js.getInteger("count"));
            }
        return counts;
    }

    /**
     * The stored messages to the user (from sender when given), newest first; once read they are
     * taken off the user's receivers.
     */
    public SearchDTO<AckMessageImpl> queryMessage(String usercode, String sender) throws WebOSBOException {
        return queryMessage(usercode, sender, 0, 0, true);
    }

    /**
     * One page of the stored messages to the user (from sender when given), newest first; nothing
     * is removed.
     */
    public SearchDTO<AckMessageImpl> queryMessage(String usercode, String sender, int offset, int limit) throws WebOSBOException {
        return queryMessage(usercode, sender, offset, limit, false);
    }

    private SearchDTO<AckMessageImpl> queryMessage(String usercode, String sender, int offset, int limit, boolean read) throws WebOSBOException {
        Query<JSONDB> query = new QueryImpl<JSONDB>().field("receivers").equal(usercode).order("-sent");
        if (StringUtils.hasLength(sender))
            query.field("sender").equal(sender);
        if (offset > 0)
            query.offset(offset);
        if (limit > 0)
            query.limit(limit);
        SearchDTO<MessageOffline> source = super.query((QueryImpl<JSONDB>) query);
        List<AckMessageImpl> messages = new ArrayList<>();
        if (source == null)
            return new SearchDTO<>(messages, 0);
        for (MessageOffline offline : source.getItems()) {
            messages.add(JsonUtil.fromJson(Base64.decodeToString(offline.getBase64()), AckMessageImpl.class));
            if (read)
                removeMessage(usercode, offline, false);
        }
        return new SearchDTO<>(messages, read ? messages.size() : source.getTotal());
    }

    @Override
    public void init() {
        // Indexes follow the sender, receivers, type, activity, unread and sent filters used by
        // the queries above.
        ensureIndex("sender,activity");
        ensureIndex("sender,activity,type");
        ensureIndex("sender,receivers");
        ensureIndex("sender,receivers,sent");
        ensureIndex("sender,receivers,type");
        ensureIndex("sender,receivers,type,sent");
        ensureIndex("receivers");
        ensureIndex("receivers,type");
        ensureIndex("receivers,activity");
        ensureIndex("receivers,type,unread");
        ensureIndex("receivers,type,sent");
        ensureIndex("receivers,type,activity");
    }
}
