package com.inet.xportal.nosql.web.bo;

import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.conference.CConferencePlugin;
import com.inet.xportal.nosql.web.conference.ConferenceEvent;
import com.inet.xportal.nosql.web.data.ConferenceMember;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.ConferenceSession;
import com.inet.xportal.protocol.MessageType;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.web.cache.ServiceScanManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;
import com.inet.xportal.web.util.ClazzUtils;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.codec.Base64;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Stores conference sessions and their members, and moves each member through register, authorize,
 * join and leave, notifying the session's plugins after each change.
 */
@Named("ConferenceSessionBO")
public class ConferenceSessionBO extends MagicContentBO<ConferenceSession> implements BeanInitiateInvoke {

	/**
	 * InnerMap convertor for {@link ConferenceSession}
	 */
	static Map<String, Class<?>> childrenConvert = new HashMap<String, Class<?>>();
	static {
		// Entries of the "members" field are converted to ConferenceMember when a session is read.
		childrenConvert.put("members", ConferenceMember.class);
	}

	@Inject
	protected ConferenceSessionBO(@ContentContext(context = "CloudFirm") MagicContentBF bf) {
		super(bf, "icloudplatform-conference-session");
	}

	/**
	 * Registers a member of a running conference, resetting the member's
	 * call state so that the member can be authorized afterwards.
	 * 
	 * @param organId
	 *            organization of the member
	 * @param creator
	 *            username of the member to register
	 * @param conversationID
	 *            ID of conversation
	 * @return the registered session, or null if not matched
	 * @throws WebOSBOException
	 *             an error happen
	 */
	public ConferenceSession registered(String organId, String creator, String conversationID) throws WebOSBOException {
		// The query only matches a session that already lists the creator as a member, so no new
		// members are added here.
		ConferenceSession sess = load(new QueryImpl().field("conferenceID").equal(conversationID).field("members.username")
		        .equal(creator));
		// The session must have started at or before now and must not be finished (finished <= 0).
		if (sess != null && sess.getStarted() <= System.currentTimeMillis() && sess.getFinished() <= 0) {
			ConferenceMember member = new ConferenceMember(creator);
			// indexOf depends on ConferenceMember.equals matching a member built from the username
			// alone; -1 means null is returned.
			int idxmem = sess.getMembers().indexOf(member);
			if (idxmem >= 0) {
				sess.getMembers().get(idxmem).setOrganId(organId);
				sess.getMembers().get(idxmem).setTimereg(System.currentTimeMillis());
				// Clearing sessionID and peerJid sends the next authorized() call into the
				// registration branch, which opens the 30-second window set by timereg.
				sess.getMembers().get(idxmem).setSessionID("");
				sess.getMembers().get(idxmem).setPeerJid("");
				sess.getMembers().get(idxmem).setTimeJoin(0);
				sess.getMembers().get(idxmem).setTimeLeft(0);
				super.update(sess.getUuid(), sess);
				pluginBiz(sess, new ConferenceEvent("REGISTERED", creator, System.currentTimeMillis()));
				return sess;
			}
		}
		return null;
	}

	/**
	 * Handling authentication of a participant's call session
	 * 
	 * @param conversationID
	 *            ID of conversation
	 * @param callId
	 *            ID of session call
	 * @param jid
	 *            jid of participant
	 * @return authenticated result
	 * @throws WebOSBOException
	 *             a basic error
	 */
	public boolean authorized(String conversationID, String callId, String jid) throws WebOSBOException {
		boolean auth = false;
		// Only conferenceID is queried; the jid is matched per member in the loop.
		ConferenceSession sess = load(new QueryImpl().field("conferenceID").equal(conversationID));
		logger.debug("The conference {} is mached {}", conversationID, sess);
		if (sess != null && sess.getStarted() <= System.currentTimeMillis() && sess.getFinished() <= 0) {
			for (ConferenceMember mb : sess.getMembers()) {
				// A member bound to a peerJid is re-authorized only for that same jid. An unbound
				// member needs a fresh registration instead.
				if (StringUtils.hasLength(mb.getPeerJid())) {
					if (mb.getPeerJid().equals(jid)) {
						auth = true;
						mb.setSessionID(callId);
						mb.setPeerJid(jid);
						mb.setTimereg(0);
						mb.setTimeJoin(0);
						mb.setTimeLeft(0);
						logger.debug("The conference {} is authorized with {} session.", conversationID, callId);
					}
				} else {
					// a registration is valid for 30 seconds
					// only one registered member is bound to the jid per call
					if (!auth && mb.getTimereg() > 0 && mb.getTimereg() + 30000 > System.currentTimeMillis()) {
						auth = true;
						mb.setSessionID(callId);
						mb.setPeerJid(jid);
						// Zeroing timereg consumes the registration, so the same registration
						// cannot authorize a second jid.
						mb.setTimereg(0);
						mb.setTimeJoin(0);
						mb.setTimeLeft(0);
						logger.debug("The conference {} is authorized with {} session.", conversationID, callId);
					}
				}
			}
			// The session is written only when some member changed.
			if (auth) {
				super.update(sess.getUuid(), sess);
			}
		}
		return auth;
	}

	/**
	 * Handles when a participant has just been joined. Publish session
	 * information to some peers
	 * 
	 * @param conversationID
	 *            ID of conversation
	 * @param callId
	 *            ID of session call
	 * @param jid
	 *            jid of participant
	 * @return a conference ACK message
	 * @throws WebOSBOException
	 *             a basic error
	 */
	public AckMessageImpl join(String conversationID, String callId, String jid) throws WebOSBOException {
		// Matching on members.peerJid means only a jid bound by authorized() can join.
		ConferenceSession sess = load(new QueryImpl().field("conferenceID").equal(conversationID)
		        .field("members.peerJid").equal(jid));
		// Unlike authorized(), the start time is not checked here.
		if (sess != null && sess.getFinished() <= 0) {
			AckMessageImpl ack = new AckMessageImpl();
			ack.setMessageType(MessageType.Type.ACK);
			ack.setApplication("iChat");
			ack.setUuid(sess.getUuid());
			ack.setSender(sess.getCreator());
			ack.setSent(System.currentTimeMillis());
			JSONObject obj = new JSONObject();
			obj.put("conferenceID", conversationID);
			obj.put("action", "JOIN");
			boolean join = false;
			String journeys = "";
			String split = "";
			String sender = "";
			for (ConferenceMember mb : sess.getMembers()) {
				if (jid.equals(mb.getPeerJid())) {
					join = true;
					mb.setTimeJoin(System.currentTimeMillis());
					mb.setTimereg(0);
					mb.setTimeLeft(0);
					mb.setJoined(true);
					sess.setJoinNo(sess.getJoinNo() + 1);
					sender = mb.getUsername();
					obj.put("sender", mb.getUsername());
					ack.setSender(mb.getUsername());
					// The joining member is also an alias recipient, unlike in left().
					ack.getAlias().add(mb.getUsername());
				} else {
					ack.getAlias().add(mb.getUsername());
				}
				// setJoined runs first, so the joiner is already in the list. Example result:
				// "alice,bob".
				if (mb.isJoined()) {
					journeys += split + mb.getUsername();
					split = ",";
				}
			}
			if (join) {
				// The alert is the prefix plus Base64 of a JSON object with conferenceID, action
				// "JOIN" and sender. getBytes uses the platform default charset.
				ack.getMessage().put("alert",
				        "uri_message:video_conference:" + Base64.encodeToString(obj.toString().getBytes()));
				ack.getMessage().put("joins", journeys);
				ack.getMessage().put("end2end", sess.isEnd2end() ? "true" : "false");
				// The subject is sent only for sessions that are not end-to-end.
				if (!sess.isEnd2end() && StringUtils.hasLength(sess.getSubject())) {
					ack.getMessage().put("__alert", sess.getSubject());
				}
				// The change is saved before plugins receive the event.
				super.update(sess.getUuid(), sess);
				pluginBiz(sess, new ConferenceEvent("JOINED", sender, System.currentTimeMillis()));
				return ack;
			}
		}
		return null;
	}

	/**
	 * Handles when a participant has just been left
	 * 
	 * @param conversationID
	 *            ID of conference
	 * @param callId
	 *            ID of session call
	 * @param jid
	 *            is jid of participant
	 * @param reason
	 *            for left
	 * 
	 * @return a conference ACK message
	 * @throws WebOSBOException
	 *             a basic error
	 */
	public AckMessageImpl left(String conversationID, String callId, String jid, String reason) throws WebOSBOException {
		// No finished check is made, so a leave is recorded even on a finished session.
		ConferenceSession sess = load(new QueryImpl().field("conferenceID").equal(conversationID)
		        .field("members.peerJid").equal(jid));
		if (sess != null) {
			AckMessageImpl ack = new AckMessageImpl();
			ack.setMessageType(MessageType.Type.ACK);
			ack.setApplication("iChat");
			ack.setUuid(sess.getUuid());
			ack.setSender(sess.getCreator());
			ack.setSent(System.currentTimeMillis());
			JSONObject obj = new JSONObject();
			obj.put("conferenceID", conversationID);
			obj.put("action", "LEFT");
			boolean left = false;
			String sender = "";
			String journeys = "";
			String split = "";
			for (ConferenceMember mb : sess.getMembers()) {
				if (jid.equals(mb.getPeerJid())) {
					left = true;
					mb.setTimeLeft(System.currentTimeMillis());
					mb.setTimereg(0);
					mb.setSessionID("");
					// Once peerJid is cleared, exists() and join() no longer match this jid, and
					// the member must register and authorize again.
					mb.setPeerJid("");
					if (StringUtils.hasLength(reason)) {
						mb.setMessage(reason);
					}
					// The joined flag is left unchanged, so the leaving member still appears in
					// "joins".
					sess.setJoinNo(sess.getJoinNo() - 1);
					obj.put("sender", mb.getUsername());
					ack.setSender(mb.getUsername());
					sender = mb.getUsername();
				} else {
					// The leaving member is not an alias recipient of its own leave message.
					ack.getAlias().add(mb.getUsername());
				}
				if (mb.isJoined()) {
					journeys += split + mb.getUsername();
					split = ",";
				}
			}
			if (left) {
				ack.getMessage().put("alert",
				        "uri_message:video_conference:" + Base64.encodeToString(obj.toString().getBytes()));
				ack.getMessage().put("joins", journeys);
				ack.getMessage().put("end2end", sess.isEnd2end() ? "true" : "false");
				if (!sess.isEnd2end() && StringUtils.hasLength(sess.getSubject())) {
					ack.getMessage().put("__alert", sess.getSubject());
				}
				super.update(sess.getUuid(), sess);
				pluginBiz(sess, new ConferenceEvent("LEFT", sender, System.currentTimeMillis()));
				return ack;
			}
		}
		return null;
	}

	/**
	 * Check whether a session is alive or not
	 * 
	 * @param conversationID
	 *            ID of conversation
	 * @param callId
	 *            ID of session call
	 * @param jid
	 *            is jid of participant
	 * @return alive or not
	 * @throws WebOSBOException
	 *             a basic error
	 */
	public boolean exists(String conversationID, String callId, String jid) throws WebOSBOException {
		// callId plays no part in the check; only conferenceID and a bound peerJid count.
		return count(new QueryImpl().field("conferenceID").equal(conversationID).field("members.peerJid").equal(jid)) > 0;
	}

	/**
	 * Start a conference at first time when host started
	 * 
	 * @param conversationID
	 *            ID of conversation
	 * @return started or not
	 * @throws WebOSBOException
	 *             a basic error
	 */
	public boolean startcall(String conversationID) throws WebOSBOException {
		ConferenceSession sess = load(new QueryImpl().field("conferenceID").equal(conversationID));
		// Each call on an unfinished session resets started to now; setFinished(0L) also turns a
		// negative value into 0.
		if (sess != null && sess.getFinished() <= 0) {
			sess.setStarted(System.currentTimeMillis());
			sess.setFinished(0L);
			super.update(sess.getUuid(), sess);
			pluginBiz(sess,
			        new ConferenceEvent("STARTED", sess.getCreator(), System.currentTimeMillis()));
			return true;
		}
		return false;
	}

	/**
	 * Finish a conference session and remove it
	 * 
	 * @param conversationID
	 *            ID of conversation
	 * @param callId
	 *            ID of session call
	 * @return an ACK message
	 * @throws WebOSBOException
	 *             a basic error
	 */
	public AckMessageImpl endcall(String conversationID, String callId) throws WebOSBOException {
		ConferenceSession sess = load(new QueryImpl().field("conferenceID").equal(conversationID));
		if (sess != null) {
			AckMessageImpl ack = new AckMessageImpl();
			ack.setMessageType(MessageType.Type.ACK);
			ack.setApplication("iChat");
			ack.setUuid(sess.getUuid());
			ack.setSender(sess.getCreator());
			ack.setSent(System.currentTimeMillis());
			JSONObject obj = new JSONObject();
			obj.put("conferenceID", conversationID);
			obj.put("action", "END");
			String journeys = "";
			String split = "";
			for (ConferenceMember mb : sess.getMembers()) {
				// The creator is excluded from the recipients of the end message.
				if (!mb.getUsername().equals(sess.getCreator())) {
					ack.getAlias().add(mb.getUsername());
				}
				if (mb.isJoined()) {
					journeys += split + mb.getUsername();
					split = ",";
				}
			}
			// The cast applies to the millisecond difference before dividing. Example: 90,500 ms
			// gives 90 seconds.
			int duration = (int) (System.currentTimeMillis() - sess.getStarted()) / 1000;
			ack.getMessage().put("alert",
			        "uri_message:video_conference:" + Base64.encodeToString(obj.toString().getBytes()));
			ack.getMessage().put("joins", journeys);
			ack.getMessage().put("end2end", sess.isEnd2end() ? "true" : "false");
			ack.getMessage().put("duration", duration + "");
			if (!sess.isEnd2end() && StringUtils.hasLength(sess.getSubject())) {
				ack.getMessage().put("__alert", sess.getSubject());
			}
			// The session is removed first, so plugins receive an object that is no longer stored.
			super.remove(sess.getUuid());
			pluginBiz(sess, new ConferenceEvent("END", sess.getCreator(), System.currentTimeMillis()));
			return ack;
		}
		return null;
	}

	/**
	 * Business send an event for conference with specific plugin is
	 * declared from session.
	 * 
	 * @param session
	 *            is conference information
	 */
	private void pluginBiz(final ConferenceSession session, final ConferenceEvent conferenceEvent) {
		// Sessions without a plugin name produce no events.
		if (session != null && org.apache.shiro.util.StringUtils.hasLength(session.getPlugin())) {
			List<Class<?>> bapps = ServiceScanManager.INSTANCE.scan(session.getPlugin(),
			        new ServiceScanManager.IServiceMatched() {

				        @Override
				        public boolean serviceMatched(Class<?> clazz) {
					        // Only @Named subclasses of CConferencePlugin in the scanned plugin
					        // are notified.
					        return clazz.isAnnotationPresent(Named.class)
					                && ClazzUtils.isExtendedFrom(clazz, CConferencePlugin.class);
				        }

			        });
			if (!CollectionUtils.isEmpty(bapps)) {
				for (Class<?> clz : bapps) {
					// Each plugin's failure is logged and skipped, so the other plugins still run
					// and the caller's saved change stands.
					try {
						CConferencePlugin plugin = (CConferencePlugin) WebContext.INSTANCE.cache().getBean(clz);
						if (plugin != null) {
							plugin.event(session, conferenceEvent);
						}
					} catch (Throwable e) {
						logger.warn("Business {} fail execution", clz, e);
					}
				}
			}
		}
	}

	/**
	 * Return a set of group chat
	 * 
	 * @param username
	 *            is member exists in group
	 * @return a set of {@link ConferenceSession}
	 * @throws WebOSBOException
	 *             a base error
	 */
	public SearchDTO<ConferenceSession> group(String username) throws WebOSBOException {
		// Returns group sessions (end2end false) that list the user as a member.
		return query(new QueryImpl().field("end2end").equal(false).field("members.username").equal(username));
	}

	/**
	 * Load {@link ConferenceSession} by conference and username. Only
	 * retrieve one conference even if there are many in database.
	 * 
	 * @param conferenceID
	 *            is conference identify
	 * @param username
	 *            is member want to load
	 * @return a {@link ConferenceSession}
	 * @throws WebOSBOException
	 *             a base error
	 */
	public ConferenceSession loadByMember(String conferenceID, String username) throws WebOSBOException {
		return load(new QueryImpl().field("conferenceID").equal(conferenceID).field("members.username").equal(username));
	}

	/**
	 * Initialize for {@link BeanInitiateInvoke}
	 */
	@Override
	public void init() {
		// The first index covers lookups by conferenceID and members.username. The second covers
		// the peerJid lookups in join, left and exists.
		ensureIndex("conferenceID,members.username,creator,end2end");
		ensureIndex("conferenceID,members.peerJid");
	}

	@Override
	protected Class<ConferenceSession> getClassConvetor() {
		return ConferenceSession.class;
	}

	@Override
	protected Map<String, Class<?>> childrenConvertMap() {
		return childrenConvert;
	}
}
