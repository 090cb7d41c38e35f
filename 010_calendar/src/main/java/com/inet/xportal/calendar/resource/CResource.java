/*
 * Base class for the calendar tree's WebDAV/CalDAV resources, which sit in a parent folder's
 * children list and build their hrefs by walking up through the parents. Moving, copying and
 * deleting change that in-memory tree. Deleting an event named "<ObjectId>.ics" also removes it
 * from storage through CalHeaderBO. The protected helpers let subclasses save, update, read and
 * remove events: they parse iCalendar text with MessageParser, stamp the site's firm context and
 * pass the raw message to CalHeaderBO. Locking keeps a single token per resource instance.
 */
package com.inet.xportal.calendar.resource;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.CopyableResource;
import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.DigestResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.LockInfo;
import com.bradmcevoy.http.LockResult;
import com.bradmcevoy.http.LockTimeout;
import com.bradmcevoy.http.LockToken;
import com.bradmcevoy.http.LockableResource;
import com.bradmcevoy.http.MoveableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.values.HrefList;
import com.bradmcevoy.http.webdav.PropPatchHandler;
import com.ettrema.http.AccessControlledResource;
import com.ettrema.http.acl.Principal;
import com.inet.xportal.calendar.CResourceFactory;
import com.inet.xportal.calendar.bo.CalHeaderBO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.utils.MessageParser;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fortuna.ical4j.data.ParserException;

import org.apache.shiro.util.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CResource extends AbstractResource implements GetableResource, PropFindableResource,
        DeletableResource, MoveableResource, CopyableResource, DigestResource, AccessControlledResource, LockableResource {

    private static Logger log = LoggerFactory.getLogger(CResource.class);
    /**
     * At most one lock per resource: lock replaces it, refreshLock rewrites it, and unlock clears
     * it without comparing tokens.
     */
    private LockToken currentLock;

    public CResource(CFolderResource parent, String name) {
        super(parent, name);
    }

    /**
     * Subclasses build a copy attached to newParent; copyTo only renames what this returns, so the
     * result must be a CResource.
     */
    protected abstract Object clone(CFolderResource newParent);

    /**
     * Returns null when no user is resolved; otherwise the href comes from the principal.
     */
    public String getPrincipalURL() {
        CCalDavPrincipal principal = getUser();
        if (null == principal) return null;
        return principal.getHref();
    }

    public HrefList getPrincipalCollectionHrefs() {
        return CResourceFactory.getPrincipalCollectionHrefs();
    }

    /**
     * The root (no parent) yields "", and a slash is added between the parent href and the name
     * only if missing. For example, parent "/cal" and name "a.ics" give "/cal/a.ics", while a
     * collection named "work" gets "/cal/work/".
     */
    public String getHref() {
        if (null == this.parent) return "";
        String s = parent.getHref();
        if (!s.endsWith("/")) {
            s = s + "/";
        }
        s = s + this.name;
        if (this instanceof CollectionResource) {
            s = s + "/";
        }
        return s;
    }

    /**
     * Null tells the WebDAV layer that the length is unknown instead of reporting a size.
     */
    public Long getContentLength() {
        return null;
    }

    /**
     * Clients may cache responses for 10 seconds, whatever the auth.
     */
    public Long getMaxAgeSeconds(Auth auth) {
        return 10l;
    }

    /**
     * The resource is taken out of the old parent's children before parent is reassigned;
     * reversing these lines would remove it from the destination instead. The cast assumes every
     * destination is a CFolderResource.
     */
    public void moveTo(CollectionResource rDest, String name) {
        log.debug("moving resource {} to {}", name, rDest);
        CFolderResource cfr = (CFolderResource) rDest;
        this.parent.children.remove(this);
        this.parent = cfr;
        this.parent.children.add(this);
        this.name = name;
    }

    public Date getCreateDate() {
        return this.createdDate;
    }

    /**
     * Deleting the root is refused, and a missing children list fails fast before any storage
     * call.
     */
    public void delete() {
        if (parent == null) {
            throw new RuntimeException("attempt to delete root");
        }
        if (parent.children == null) {
            throw new NullPointerException("children is null");
        }
        // try to delete event
        if (StringUtils.hasLength(getRequestedUser()) && this instanceof CCalEvent) {
            // Only names of the form "<valid ObjectId>.ics" yield a uuid; any other name skips
            // storage and only drops the in-memory child.
            String uuid = getUUIDFromName(((CCalEvent) this).getName());
            if (StringUtils.hasLength(uuid)) {
                removeCalendarEvent(uuid, getRequestedUser());
            }
        }
        // Reached only after storage removal succeeded or was skipped; removeCalendarEvent
        // rethrows on failure, which leaves the child in the tree.
        parent.children.remove(this);
    }

    /**
     * Whether the copy appears in rDest is up to the subclass's clone; here only the copy's name
     * is overwritten.
     */
    public void copyTo(CollectionResource rDest, String name) {
        CResource copy = (CResource) clone((CFolderResource) rDest);
        copy.name = name;
    }

    /**
     * CResources sort by name; any other Resource always compares as -1, so the order is not
     * symmetric across types.
     */
    @Override
    public int compareTo(Resource arg0) {
        if (arg0 instanceof CResource) {
            CResource r1 = (CResource) arg0;
            return this.getName().compareTo(r1.getName());
        } else {
            return -1;
        }
    }

    /**
     * Property patches are accepted and discarded.
     */
    @Override
    public void setProperties(PropPatchHandler.Fields list) {
    }

    /**
     * Each call issues a fresh random token and replaces any existing lock. The requested timeout
     * is replaced by one parsed from "10".
     */
    @Override
    public final LockResult lock(LockTimeout timeout, LockInfo lockinfo) {

        log.trace("Lock : " + timeout + " info : " + lockinfo + " on resource : " + getName() + " in : " + parent);

        LockToken token = new LockToken();
        token.info = lockinfo;
        token.timeout = LockTimeout.parseTimeout("10");
        token.tokenId = UUID.randomUUID().toString();
        currentLock = token;
        return LockResult.success(token);
    }

    /**
     * The existing token id is kept when a lock is held; otherwise the caller's string becomes the
     * id. The lock info is reset to null.
     */
    @Override
    public final LockResult refreshLock(String string) {

        log.trace("RefreshLock : " + string + " on resource : " + getName() + " in : " + parent);

        LockToken token = new LockToken();
        token.info = null;
        token.timeout = LockTimeout.parseTimeout("10");
        token.tokenId = currentLock != null ? currentLock.tokenId : string;
        currentLock = token;
        return LockResult.success(token);
    }

    /**
     * Clears the lock whatever token string is given.
     */
    @Override
    public void unlock(String string) {

        log.trace("UnLock : " + string + " on resource : " + getName() + " in : " + parent);

        currentLock = null;
    }

    @Override
    public final LockToken getCurrentLock() {

        log.trace("GetCurrentLock");

        return currentLock;
    }

    /**
     * Returning false keeps digest authentication off for these resources.
     */
    @Override
    public boolean isDigestAllowed() {
        return false;
    }

    @Override
    public Map<Principal, List<Priviledge>> getAccessControlList() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Every caller gets ALL, and auth is only logged.
     */
    @Override
    public List<Priviledge> getPriviledges(Auth auth) {
        log.debug("getPriviledges {}", auth);
        List<Priviledge> list = new ArrayList();
        list.add(Priviledge.ALL);
        return list;
    }

    @Override
    public void setAccessControlList(Map<Principal, List<Priviledge>> adminGroups) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns null when parsing yields no header or when any Throwable is thrown, so callers must
     * treat null as failure. On success the header carries the creator, the firm context and the
     * id that storage assigned.
     */
    protected CalHeader saveCalendarEvent(String message, String requestUser) {
        try {
            ArrayList arrayList = new ArrayList<>();
            // The message is parsed from one stream, and a second stream over the same UTF-8 bytes
            // is built for storage because the first has been consumed.
            CalHeader calHeader = MessageParser.getCalendar(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)), arrayList);
            if (null == calHeader) {
                return null;
            }
            calHeader.setCreator(requestUser);
            // The firm context is set before saving because getFirmshare() is passed to
            // saveCalendar.
            if (factory.getSite() != null) {
                calHeader.setFirmshare(factory.getSite().getFirmContext());
            }
            calHeader.setUuid(getBean(CalHeaderBO.class).saveCalendar(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)), message.length(), calHeader, "", "", calHeader.getFirmshare()));
            return calHeader;
        } catch (ParserException e) {
            log.error("Message parsing error!", e);
            return null;
        } catch (Throwable e) {
            log.error("Bad data!", e);
            return null;
        }
    }

    /**
     * Same flow as saveCalendarEvent, except that the creator is left unset and the existing uuid
     * is updated through updateCalendar with requestUser and a false flag.
     */
    protected CalHeader updateCalendarEvent(String uuid, String message, String requestUser) {
        try {
            ArrayList arrayList = new ArrayList<>();
            CalHeader calHeader = MessageParser.getCalendar(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)), arrayList);
            if (null == calHeader) {
                return null;
            }
            if (factory.getSite() != null) {
                calHeader.setFirmshare(factory.getSite().getFirmContext());
            }
            getBean(CalHeaderBO.class).updateCalendar(uuid, requestUser, false, new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)),
                    message.length(), calHeader, "", "", calHeader.getFirmshare());
            // The uuid is copied onto the parsed header afterwards, so the caller gets back the id
            // that was updated.
            calHeader.setUuid(uuid);
            return calHeader;
        } catch (ParserException e) {
            log.error("Message parsing error!", e);
            return null;
        } catch (Throwable e) {
            log.error("Bad data!", e);
            return null;
        }
    }

    /**
     * Unlike the other helpers, this one fails loudly: any error becomes a RuntimeException, which
     * stops delete before it unlinks the child.
     */
    protected void removeCalendarEvent(String uuid, String requestUser) {
        try {
            getBean("CalHeaderBO", CalHeaderBO.class).removeMessage(uuid, requestUser);
        } catch (Throwable e) {
            log.error("Bad data!", e);
            throw new RuntimeException("Failed to remove calendar event " + uuid, e);
        }
    }

    /**
     * Writes the stored event into out; returns true only when readMessage returns non-null, and
     * false on any error.
     */
    protected boolean readCalendarEvent(String uuid, String requestUser, OutputStream out) {
        try {
            return getBean(CalHeaderBO.class).readMessage(uuid, requestUser, out) != null;
        } catch (Throwable e) {
            log.error("Bad data!", e);
            return false;
        }
    }

    /**
     * Strips ".ics" and returns the stem only if it is a valid ObjectId. "abc.ics" gives ""
     * because "abc" is not one, and names without ".ics", or null or empty names, also give "".
     */
    protected String getUUIDFromName(String name) {
        if (StringUtils.hasLength(name) && name.endsWith(".ics")) {
            String uuid = name.substring(0, name.length() - ".ics".length());
            if (ObjectId.isValid(uuid)) {
                return uuid;
            } else {
                return "";
            }
        }
        return "";
    }
}
