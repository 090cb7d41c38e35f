/*
 * Tests of the social services, run as a logged-in admin user: posting, loading and commenting on
 * activities, their attachments, invitations, policy types, the member list, and activities raised
 * by social message events. Posts and comments go through upload(), which wraps a plain test
 * action in a FileUploadAction carrying the given files before calling the named data service
 * bean. Every other service is called through PlatformTestSupport.service. The outcome is then
 * read back through the business objects taken from the WebContext cache by bean name. Each test
 * logs in first and returns to anonymous afterwards, so no login carries into the next test.
 */
package com.inet.xportal.social.commservice;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.cloud.message.SocialMessage;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.social.bo.ActivityStreamBO;
import com.inet.xportal.social.bo.MemberListBO;
import com.inet.xportal.social.bo.StandByListBO;
import com.inet.xportal.social.model.MemberList;
import com.inet.xportal.social.model.ActivityComment;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.social.model.StandByList;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.WebDataService;

import com.inet.xportal.xdb.persistence.JSONDB;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Activity stream, comments, invitations and policy types of the social part, for a community user. */
public class SocialServicesTest {

    /**
     * Runs before each test so every service call is made by the admin user, the creator and
     * inviter that the assertions look for.
     */
    @Before
    public void community() {
        PlatformTestSupport.login("admin", "admin-secret");
    }

    /**
     * Runs after each test so the next test or class starts from an anonymous caller.
     */
    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    /** The post services run on the upload action their page request names. */
    private static Object upload(String name, Map<String, Object> params, File... files) {
        // The registration found under the service name gives the bean class; the bean is then
        // fetched under the same name with that class.
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem(name);
        // The plain action only supplies the scope, request and response that the upload action is
        // built around.
        AbstractBaseAction plain = PlatformTestSupport.action(params);
        FileUploadAction action = new FileUploadAction(plain.getWebScope(), params, plain.getHttpServletRequest(), plain.getHttpServletResponse());
        // With no files this is an empty list, so a post without attachments uses the same path.
        action.setFileUpload(Arrays.asList(files));
        // Names are kept in the same order as the files, one per file, so index i of both lists
        // describes the same upload.
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        action.setFileUploadFileName(names);
        DataServiceMarker marker = (DataServiceMarker) WebContext.INSTANCE.cache().getBean(name, dto.getClazz());
        // The service gets a copy of the parameters in a new HashMap.
        WebDataService result = marker.execution(action, dto, new HashMap<String, Object>(params));
        // A service that returns no result gives null here, so a caller's cast then yields null.
        return result == null ? null : result.getData();
    }

    @Test
    public void activityIsPostedLoadedAndCommented() {
        Map<String, Object> params = new HashMap<>();
        params.put("message", "hello team");
        // A post carrying only a message is expected to come back typed MESSAGE with its new uuid
        // set.
        ActivityStream posted = (ActivityStream) upload("socialactivitypost", params);
        assertNotNull(posted.getUuid());
        assertEquals("MESSAGE", posted.getType());

        Map<String, Object> load = new HashMap<>();
        load.put("activity", posted.getUuid());
        // Loading by the posted uuid must return the stored message text.
        ActivityStream loaded = (ActivityStream) PlatformTestSupport.service("socialactivityload", load);
        assertEquals("hello team", loaded.getMessage());

        Map<String, Object> comment = new HashMap<>();
        comment.put("activity", posted.getUuid());
        comment.put("message", "well done");
        // The comment is tied to the activity named in its parameters.
        ActivityComment made = (ActivityComment) upload("socialcommentpost", comment);
        assertEquals(posted.getUuid(), made.getActivityID());

        ActivityStreamBO bo = WebContext.INSTANCE.cache().getBean("SocialActivityStreamBO", ActivityStreamBO.class);
        List<String> none = new ArrayList<>();
        // Exactly the one comment just made must be counted for this activity in the activity's
        // organisation.
        assertEquals(1, bo.comments(posted.getUuid(), loaded.getOrganId(), none, "admin", 0, 10).getTotal());
    }

    @Test
    public void commentDeleteRemovesTheComment() {
        ActivityStream posted = (ActivityStream) upload("socialactivitypost", params("message", "agenda"));
        ActivityComment made = (ActivityComment) upload("socialcommentpost", params("activity", posted.getUuid(), "message", "noted"));
        // The activity id and the comment id together name the comment to delete.
        PlatformTestSupport.service("socialcommentdelete", params("activity", posted.getUuid(), "comment", made.getUuid()));
        // The count service's numeric type is not fixed, so it is read through Number as a long.
        assertEquals(0L, ((Number) PlatformTestSupport.service("socialcommentcount", params("activity", posted.getUuid()))).longValue());
    }

    @Test
    public void attachmentOfAPostIsStoredInTheBinaryStore() throws Exception {
        // The temp file's name includes a generated part, which is why the stored path is checked
        // only for ending with that name.
        File file = File.createTempFile("minutes", ".txt");
        Files.write(file.toPath(), "agenda".getBytes("UTF-8"));
        Map<String, Object> params = new HashMap<>();
        params.put("message", "see attached");
        ActivityStream posted = (ActivityStream) upload("socialactivitypost", params, file);
        assertEquals(1, posted.getAttachments().size());

        ActivityStreamBO bo = WebContext.INSTANCE.cache().getBean("SocialActivityStreamBO", ActivityStreamBO.class);
        FileDTO stored = bo.load(posted.getUuid()).getAttachments().get(0);
        assertTrue(stored.getFile().endsWith(file.getName()));
        File back = File.createTempFile("back", ".txt");
        // getLast writes the latest stored content of the attachment into the second temp file, so
        // the read-back text proves the bytes round-tripped.
        bo.getBinaryBO().getLast(stored.getUuid(), back);
        assertEquals("agenda", new String(Files.readAllBytes(back.toPath()), "UTF-8"));
    }

    @Test
    public void postWithoutMessageIsRefused() {
        try {
            // With no message parameter the post must throw WebOSBOException; fail is reached only
            // if it returns normally.
            upload("socialactivitypost", new HashMap<String, Object>());
            fail("an activity without message was posted");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void invitationIsStoredAndNeedsItsCategory() {
        Map<String, Object> params = new HashMap<>();
        params.put("member", "outsider");
        params.put("category", "Partners");
        assertEquals("SUCCESS", PlatformTestSupport.service("socialinvitationcreate", params));
        StandByListBO bo = WebContext.INSTANCE.cache().getBean("SocialStandByListBO", StandByListBO.class);
        // The invitation is found by the logged-in inviter and the invited member.
        StandByList stored = bo.loadByInviter("admin", "outsider");
        assertEquals("Partners", stored.getCategory());

        // The same map is reused, so the second call differs from the first only by the missing
        // category.
        params.remove("category");
        try {
            PlatformTestSupport.service("socialinvitationcreate", params);
            fail("an invitation without category was made");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void policyTypesOfTheUser() {
        ListDTO<?> types = (ListDTO<?>) PlatformTestSupport.service("socialpolicytype", new HashMap<String, Object>());
        // The elements' string form fixes both the two types and their order.
        assertEquals("[FRIEND, COMPANY]", String.valueOf(types.getElements()));
    }

    @Test
    public void socialMessageEventBecomesAnActivity() {
        // The message stands for an event raised by another application: organisation, application
        // and context id, creator, text and members.
        SocialMessage message = new SocialMessage();
        message.setOrganId("acme");
        message.setApplication("itask");
        message.setContextID("task-42");
        message.setCreator("admin");
        message.setMessage("task assigned");
        message.setMembers(new ArrayList<>(Arrays.asList("bob")));
        // Pushing it through PushEventBO is what makes the stored activity; no social service is
        // called.
        WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(message);

        ActivityStreamBO bo = WebContext.INSTANCE.cache().getBean("SocialActivityStreamBO", ActivityStreamBO.class);
        // The activity is found by the context id the event carried.
        ActivityStream stored = bo.load(new QueryImpl<JSONDB>().field("contextID").equal("task-42"));
        assertEquals("task assigned", stored.getMessage());
        // The event's only member becomes the first policy's frcode.
        assertEquals("bob", stored.getPolicies().get(0).getFrcode());
        // a member outside the firm is kept as an application member of the creator
        MemberListBO members = WebContext.INSTANCE.cache().getBean("SocialMemberListBO", MemberListBO.class);
        assertTrue(members.existedMember("admin", "bob"));

        // the member list shows the user's friends only
        MemberList friend = new MemberList();
        friend.setOwnercode("admin");
        friend.setUsercode("carol");
        friend.setCategory("Team");
        friend.setPolicy("FRIEND");
        members.add(friend);
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("socialmemberlist", new HashMap<String, Object>());
        // bob, kept by the event as an application member, is not counted, so the total is 1 with
        // only carol.
        assertEquals(1, list.getTotal());
        assertEquals("carol", ((MemberList) list.getItems().get(0)).getUsercode());
    }

    @Test
    public void socialMessageToTheOrganisationIsSharedWithTheCompany() {
        SocialMessage message = new SocialMessage();
        message.setOrganId("acme");
        message.setApplication("itask");
        message.setContextID("task-43");
        message.setCreator("admin");
        message.setMessage("task for everyone");
        // The single member here equals the message's organisation id, which is what makes the
        // policy COMPANY.
        message.setMembers(new ArrayList<>(Arrays.asList("acme")));
        WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(message);

        ActivityStream stored = WebContext.INSTANCE.cache().getBean("SocialActivityStreamBO", ActivityStreamBO.class)
                .load(new QueryImpl<JSONDB>().field("contextID").equal("task-43"));
        assertEquals("COMPANY", stored.getPolicies().get(0).getPolicy());
    }

    @Test
    public void activityAttachmentsAreDetachedOrRemovedWithTheirStoredFiles() throws Exception {
        File first = File.createTempFile("draft-a", ".txt");
        File second = File.createTempFile("draft-b", ".txt");
        Files.write(first.toPath(), "a".getBytes("UTF-8"));
        Files.write(second.toPath(), "b".getBytes("UTF-8"));
        // Two files are uploaded; the test takes the attachments in the order the files were
        // given.
        ActivityStream posted = (ActivityStream) upload("socialactivitypost", params("message", "two drafts"), first, second);
        FileDTO detached = posted.getAttachments().get(0);
        FileDTO removed = posted.getAttachments().get(1);
        // One attachment is detached by its file path.
        PlatformTestSupport.service("socialactivitydetach", params("activity", posted.getUuid(), "file", detached.getFile()));
        // The other is removed by its gridfsUUID.
        PlatformTestSupport.service("socialactivitybinaryremove", params("activity", posted.getUuid(), "gridfsUUID", removed.getGridfsUUID()));

        ActivityStreamBO bo = WebContext.INSTANCE.cache().getBean("SocialActivityStreamBO", ActivityStreamBO.class);
        // After both calls the activity has no attachments left, and the binary store has neither
        // stored file.
        assertTrue(bo.load(posted.getUuid()).getAttachments().isEmpty());
        assertNull(bo.getBinaryBO().load(detached.getUuid()));
        assertNull(bo.getBinaryBO().load(removed.getUuid()));
    }

    @Test
    public void commentAttachmentsAreDetachedOrRemovedByTheirCreatorWithTheirStoredFiles() throws Exception {
        File first = File.createTempFile("note-a", ".txt");
        File second = File.createTempFile("note-b", ".txt");
        Files.write(first.toPath(), "a".getBytes("UTF-8"));
        Files.write(second.toPath(), "b".getBytes("UTF-8"));
        ActivityStream posted = (ActivityStream) upload("socialactivitypost", params("message", "review"));
        // The attachments here belong to the comment, not to the activity.
        ActivityComment made = (ActivityComment) upload("socialcommentpost",
                params("activity", posted.getUuid(), "message", "two notes"), first, second);
        FileDTO detached = made.getAttachments().get(0);
        FileDTO removed = made.getAttachments().get(1);
        // Detaching a comment file needs the activity, the comment and the file path.
        PlatformTestSupport.service("socialcommentdetach", params("activity", posted.getUuid(), "comment", made.getUuid(), "file", detached.getFile()));
        PlatformTestSupport.service("socialcommentbinaryremove",
                params("activity", posted.getUuid(), "comment", made.getUuid(), "gridfsUUID", removed.getGridfsUUID()));

        ActivityStreamBO bo = WebContext.INSTANCE.cache().getBean("SocialActivityStreamBO", ActivityStreamBO.class);
        // The comment is reloaded through the comment BO, and both stored files must be gone.
        assertTrue(bo.getCommentBO().load(made.getUuid()).getAttachments().isEmpty());
        assertNull(bo.getBinaryBO().load(detached.getUuid()));
        assertNull(bo.getBinaryBO().load(removed.getUuid()));
    }

    @Test
    public void memberListWithAnEmptyPageNumberShowsTheFirstPage() {
        SearchDTO<?> all = (SearchDTO<?>) PlatformTestSupport.service("socialmemberlist", new HashMap<String, Object>());
        // An empty pageNumber with a page size must give the same total as the call without paging
        // parameters.
        SearchDTO<?> first = (SearchDTO<?>) PlatformTestSupport.service("socialmemberlist", params("pageNumber", "", "pageSize", "10"));
        assertEquals(all.getTotal(), first.getTotal());
    }
}
