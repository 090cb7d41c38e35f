/*
 * Tests the public CMS services as an anonymous visitor of the platform's own site. @Before resets
 * the subject. Each test then stores rows straight through the CMS business objects under FIRM,
 * calls a service by name through PlatformTestSupport, and checks the answer or the stored rows.
 * Nothing here removes rows, so assertions pick rows by unique subjects and keywords, or compare
 * counts taken before and after. Three tests go outside the service call: the feed test serves RSS
 * from a local HTTP server, the news RSS test runs the data service bean directly, and the
 * analytics test delivers view messages to CMSAnalysisService.
 */
package com.inet.xportal.cms.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
import com.inet.xportal.cms.web.bo.CMSAnalyticsBO;
import com.inet.xportal.cms.web.bo.CMSAssetManagerBO;
import com.inet.xportal.cms.web.bo.CMSCommentBO;
import com.inet.xportal.cms.web.bo.CMSInvoiceRateBO;
import com.inet.xportal.cms.web.bo.CMSItemBO;
import com.inet.xportal.cms.web.bo.CMSLinkBO;
import com.inet.xportal.cms.web.bo.CMSPollBO;
import com.inet.xportal.cms.web.bo.CMSPollQuestionBO;
import com.inet.xportal.cms.web.bo.CMSSharedBO;
import com.inet.xportal.cms.web.bo.FQAItemBO;
import com.inet.xportal.cms.web.bo.SystemConfigBO;
import com.inet.xportal.cms.web.data.PollQuestion;
import com.inet.xportal.cms.web.message.CMSAnalysisMessage;
import com.inet.xportal.cms.web.model.ApplicationSummary;
import com.inet.xportal.cms.web.model.CMSAssetModel;
import com.inet.xportal.cms.web.model.CMSCommentModel;
import com.inet.xportal.cms.web.model.CMSInvoiceRate;
import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.cms.web.model.CMSLinkModel;
import com.inet.xportal.cms.web.model.CMSPollModel;
import com.inet.xportal.cms.web.model.CMSShared;
import com.inet.xportal.cms.web.model.FQAItemModel;
import com.inet.xportal.cms.web.model.SystemConfig;
import com.inet.xportal.cms.web.service.CMSAnalysisService;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.AccountAdministrationTest;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.action.AbstractRSSAction;
import com.inet.xportal.web.cache.DataServiceManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.data.ListDTO;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.web.exception.WebOSBOException;

import com.sun.net.httpserver.HttpServer;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.shiro.authz.UnauthorizedException;
import org.junit.Before;
import org.junit.Test;

/**
 * The CMS site's jobs, read by an anonymous visitor of the platform's own site, whose CMS firm is the site
 * template (prefix site_template_prefix, language vi).
 */
public class CMSSiteJobsTest {

    /**
     * The CMS firm of the site template; rows stored under it are the ones the visitor's services
     * read.
     */
    private static final String FIRM = "site_template_prefix";

    /**
     * Before every test the subject is made anonymous, so no sign-in from an earlier test carries
     * over.
     */
    @Before
    public void visitor() {
        PlatformTestSupport.anonymous();
    }

    /**
     * Looks up a bean of the given type from the web context cache.
     */
    private static <T> T bean(Class<T> type) {
        return WebContext.INSTANCE.cache().getBean(type);
    }

    /**
     * Stores a news item of FIRM with an empty site, language vi, the given status and the current
     * time as its published time; callers read its uuid from the returned model.
     */
    private static CMSItemModel item(String subject, String status) {
        CMSItemModel item = new CMSItemModel();
        item.setFirm(FIRM);
        item.setSite("");
        item.setLanguage("vi");
        item.setSubject(subject);
        item.setStatus(status);
        item.setPublished(System.currentTimeMillis());
        bean(CMSItemBO.class).add(item);
        return item;
    }

    @Test
    public void publishedNewsIsFoundByTextSearchAndDraftsAreNot() {
        item("Harbour opens", "PUBLISHED");
        item("Harbour draft", "CREATED");
        // The keyword matches both subjects, but only the PUBLISHED item is found, so the total is
        // 1.
        SearchDTO<?> found = (SearchDTO<?>) PlatformTestSupport.service("cmsitemtextsearch", params("keyword", "Harbour"));
        assertEquals(1, found.getTotal());
        assertEquals("Harbour opens", ((CMSItemModel) found.getItems().get(0)).getSubject());
    }

    @Test
    public void publishedAssetFoldersAreListedByCategory() {
        CMSAssetModel folder = new CMSAssetModel();
        folder.setFirm(FIRM);
        folder.setType("IMAGE");
        folder.setCategory("Events");
        folder.setLanguage("vi");
        folder.setPublished(true);
        bean(CMSAssetManagerBO.class).add(folder);
        // Only published IMAGE folders of the firm are counted, so the single category is
        // "Events".
        List<?> categories = ((ListDTO<?>) PlatformTestSupport.service("cmsassetpubcategory", params("type", "IMAGE"))).getElements();
        assertEquals(Arrays.asList("Events"), categories);
    }

    @Test
    public void commentIsStoredOnAPublishedItemOnly() {
        CMSItemModel item = item("Comment me", "PUBLISHED");
        // On a published item the comment is stored as CREATED, copies the item's subject, and
        // raises the item's comment count to 1.
        CMSCommentModel comment = (CMSCommentModel) PlatformTestSupport.service("cmscmcreate",
                params("item", item.getUuid(), "content", "Nice"));
        CMSCommentModel stored = bean(CMSCommentBO.class).load(comment.getUuid());
        assertEquals("CREATED", stored.getStatus());
        assertEquals("Comment me", stored.getItemSubject());
        assertEquals(1L, bean(CMSItemBO.class).load(item.getUuid()).getComment());
        CMSItemModel draft = item("Closed", "CREATED");
        CMSCommentModel refused = (CMSCommentModel) PlatformTestSupport.service("cmscmcreate",
                params("item", draft.getUuid(), "content", "Hi"));
        assertEquals(null, refused.getUuid());
    }

    @Test
    public void pollVoteIsCountedAndAVoteWithoutAnswersRefused() {
        CMSPollModel poll = new CMSPollModel();
        poll.setFirm(FIRM);
        poll.setSubject("Best day?");
        // The poll names its question by key q-1, and the question row below carries the same key
        // and the poll's uuid, linking the two.
        poll.getQuestions().add("q-1");
        // add returns the new uuid, which is set on the model for the service calls.
        poll.setUuid(bean(CMSPollBO.class).add(poll));
        PollQuestion question = new PollQuestion();
        question.setKey("q-1");
        question.setPollId(poll.getUuid());
        question.setFirm(FIRM);
        JSONObject answer = new JSONObject();
        answer.put("key", "a-1");
        answer.put("answer", "Monday");
        question.getAnswers().add(answer);
        bean(CMSPollQuestionBO.class).add(question);

        CMSPollModel voted = (CMSPollModel) PlatformTestSupport.service("cmspollvote",
                params("uuid", poll.getUuid(), "answers", "[{\"questionKey\":\"q-1\",\"answerKey\":\"a-1\"}]"));
        assertEquals(1, voted.getTotalVote());
        assertEquals(1, bean(CMSPollBO.class).load(poll.getUuid()).getTotalVote());
        assertEquals(1, bean(CMSPollQuestionBO.class).findByKey("q-1").getCountVote());
        try {
            // Without the answers parameter the vote ends in a WebOSBOException.
            PlatformTestSupport.service("cmspollvote", params("uuid", poll.getUuid()));
            fail("a vote without answers was taken");
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void faqQuestionIsStoredAsCreatedAndRequiresItsFields() {
        FQAItemModel faq = (FQAItemModel) PlatformTestSupport.service("cmsfaqitemcreate",
                params("owner", "Ann", "subject", "Opening hours", "question", "When do you open?"));
        FQAItemModel stored = bean(FQAItemBO.class).load(faq.getUuid());
        assertEquals("CREATED", stored.getStatus());
        assertEquals(FIRM, stored.getFirm());
        // Without owner and question the answer is an IdentityDTO whose uuid is "MISSING-FIELDS",
        // not an exception.
        Object missing = PlatformTestSupport.service("cmsfaqitemcreate", params("subject", "No owner"));
        assertEquals("MISSING-FIELDS", ((IdentityDTO) missing).getUuid());
    }

    @Test
    public void publishedFaqOfAnotherFirmIsNotLoaded() {
        FQAItemBO bo = bean(FQAItemBO.class);
        String[] uuids = new String[2];
        String[] firms = { FIRM, "other-firm" };
        for (int i = 0; i < 2; i++) {
            FQAItemModel faq = new FQAItemModel();
            faq.setFirm(firms[i]);
            faq.setSubject("Parking");
            // Publishing goes through updateStatus after add, using the uuid that add returned.
            faq.setUuid(bo.add(faq));
            faq.setStatus("PUBLISHED");
            bo.updateStatus(faq);
            uuids[i] = faq.getUuid();
        }
        // The FAQ of FIRM loads by its uuid; the other firm's FAQ gives a model with a null uuid
        // even though it is published.
        assertEquals(uuids[0], ((FQAItemModel) PlatformTestSupport.service("cmsfaqitemload", params("fqa", uuids[0]))).getUuid());
        assertEquals(null, ((FQAItemModel) PlatformTestSupport.service("cmsfaqitemload", params("fqa", uuids[1]))).getUuid());
    }

    @Test
    public void linksOfATypeAndGroupAreListed() {
        CMSLinkModel link = new CMSLinkModel();
        link.setSite("");
        link.setFirm(FIRM);
        link.setLanguage("vi");
        link.setType("FOOTER");
        link.setGroup("partners");
        link.setName("Partner");
        link.setHref("/partner");
        bean(CMSLinkBO.class).add(link);
        // Filtering by type FOOTER and group partners finds just the link added above.
        SearchDTO<?> links = (SearchDTO<?>) PlatformTestSupport.service("cmslinklist", params("type", "FOOTER", "group", "partners"));
        assertEquals(1, links.getTotal());
        assertEquals("/partner", ((CMSLinkModel) links.getItems().get(0)).getHref());
    }

    @Test
    public void paymentRatesAreListedAndTheFeeTableNeedsAFirmUser() {
        CMSInvoiceRate rate = new CMSInvoiceRate();
        rate.setFirm(FIRM);
        rate.setPrice(12.5f);
        bean(CMSInvoiceRateBO.class).add(rate);
        SearchDTO<?> rates = (SearchDTO<?>) PlatformTestSupport.service("cmspayrate", params());
        // A delta of 0 means the price must read back as exactly 12.5.
        assertEquals(12.5f, ((CMSInvoiceRate) rates.getItems().get(0)).getPrice(), 0f);
        try {
            // The fee table needs a signed-in firm user, so the anonymous visitor gets an
            // UnauthorizedException.
            PlatformTestSupport.service("cmstablefeelist", params());
            fail("the fee table was listed to an anonymous visitor");
        } catch (UnauthorizedException expected) {
        }
    }

    @Test
    public void firmFeedsAreFetchedAndRendered() throws Exception {
        // an outside news feed, served on 127.0.0.1
        HttpServer feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feeds.createContext("/rss", exchange -> {
            byte[] body = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>City news</title><link>http://127.0.0.1/</link>"
                    + "<description>d</description><item><title>Bridge reopens</title><link>http://127.0.0.1/1</link></item>"
                    + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/rss+xml");
            // The declared length matches the body, so the client reads exactly the RSS document.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        feeds.start();
        try {
            SystemConfig config = new SystemConfig();
            config.setFirm(FIRM);
            PairValueDTO url = new PairValueDTO();
            // The feed URL is stored as the name of a pair in the firm's list of RSS URLs.
            url.setName("http://127.0.0.1:" + feeds.getAddress().getPort() + "/rss");
            config.getRssUrls().add(url);
            bean(SystemConfigBO.class).add(config);
            // The service fetches each stored URL and renders it as JSON: the channel title plus
            // an entry array of item titles.
            List<?> rendered = ((ListDTO<?>) PlatformTestSupport.service("cmsfeedrss", params())).getElements();
            JSONObject feed = (JSONObject) rendered.get(0);
            assertEquals("City news", feed.getString("title"));
            assertEquals("Bridge reopens", feed.getJSONArray("entry").getJSONObject(0).getString("title"));
        } finally {
            // Stops the server at once, even when an assertion failed.
            feeds.stop(0);
        }
    }

    @Test
    public void newsFeedHasTheHeaderOfRssPropertiesAndThePublishedItems() {
        item("Ferry timetable", "PUBLISHED");
        item("Market day", "PUBLISHED");
        DataServiceDTO dto = DataServiceManager.INSTANCE.cache().getItem("cmsnewsrss");
        // Runs the service bean directly, looked up by the service name and its registered class,
        // with a fresh AbstractRSSAction and no parameters; getData yields the feed.
        SyndFeed feed = (SyndFeed) ((DataServiceMarker) WebContext.INSTANCE.cache().getBean("cmsnewsrss", dto.getClazz()))
                .execution(new AbstractRSSAction(), dto, params()).getData();
        // the firm has no RSS settings of its own
        assertEquals("News", feed.getTitle());
        List<String> titles = new ArrayList<>();
        for (Object entry : feed.getEntries()) {
            titles.add(((SyndEntry) entry).getTitle());
        }
        // containsAll is used because published items from other tests may also be in the feed;
        // the message lists every title if the check fails.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Ferry timetable", "Market day")));
    }

    @Test
    public void newsSharedByTheFirmIsListed() {
        CMSShared shared = new CMSShared();
        shared.setSrcfirm(FIRM);
        shared.setDestfirm("partner-firm");
        bean(CMSSharedBO.class).add(shared);
        // The row just added is expected first in the firm's shared list, with partner-firm as its
        // destination.
        SearchDTO<?> list = (SearchDTO<?>) PlatformTestSupport.service("cmsprefixshared", params());
        assertEquals("partner-firm", ((CMSShared) list.getItems().get(0)).getDestfirm());
    }

    @Test
    public void profileOfTheSitesOrganisationIsServed() {
        String organId = AccountAdministrationTest.site().getOrganiId();
        // The subject is reset after the site and its organisation id are read.
        PlatformTestSupport.anonymous();
        // the CMS prefix of the request is the site's, whose organisation the site profile names
        assertEquals(organId, ((FirmInformation) PlatformTestSupport.service("cmsprofile", params())).getOrganId());
    }

    @Test
    public void marketplaceCountsPublishedApplicationsOnly() {
        // Read first because earlier tests may have stored applications; adding one PUBLISHED and
        // one CREATED application must raise the count by exactly 1.
        long before = (Long) PlatformTestSupport.service("applicationmarketcount", params());
        for (String status : new String[] { "PUBLISHED", "CREATED" }) {
            ApplicationSummary app = new ApplicationSummary();
            app.setName("app-" + status);
            app.setStatus(status);
            bean(ApplicationSummaryBO.class).add(app);
        }
        assertEquals(before + 1, PlatformTestSupport.service("applicationmarketcount", params()));
    }

    @Test
    public void marketplaceListsLoadsAndRatesAnApplicationInTheSitesOrganisation() {
        // the marketplace takes its owner from the organisation of the site's firm context (siteprofileupdate)
        ApplicationSummary app = new ApplicationSummary();
        app.setName("app-rated");
        app.setType("APPLICATION");
        app.setStatus("PUBLISHED");
        String uuid = bean(ApplicationSummaryBO.class).add(app);
        SearchDTO<?> listed = (SearchDTO<?>) PlatformTestSupport.service("applicationsummarylist", params("keyword", "app-rated"));
        assertEquals(1, listed.getTotal());
        assertEquals("app-rated", ((ApplicationSummary) PlatformTestSupport.service("applicationsummaryload", params("uuid", uuid))).getName());
        // The rate is an object with a name and a point; the point 4 is stored as the first entry
        // of the application's points.
        PlatformTestSupport.service("applicationsummaryupdaterate", params("uuid", uuid, "rate", "{name:'usability',point:4}"));
        assertEquals(4, bean(ApplicationSummaryBO.class).load(uuid).getPoints().get(0).getPoint());
    }

    @Test
    public void votesOfThreeAndFourRateTheApplicationThreeAndAHalf() {
        ApplicationSummary app = new ApplicationSummary();
        app.setName("app-half");
        app.setPackageName("app-half");
        app.setType("APPLICATION");
        app.setStatus("PUBLISHED");
        String uuid = bean(ApplicationSummaryBO.class).add(app);
        PlatformTestSupport.service("applicationsummaryupdaterate",
                params("uuid", uuid, "rate", "[{name:'usability',point:3},{name:'usability',point:4}]"));
        ApplicationSummary rated = bean(ApplicationSummaryBO.class).load(uuid);
        assertEquals(3.5f, rated.getPoints().get(0).getRating(), 0f);
        assertEquals(3.5f, rated.getRating(), 0f);
    }

    @Test
    public void itemViewsAreCountedForPopularity() {
        CMSAnalysisMessage view = new CMSAnalysisMessage();
        view.setSiteID("");
        view.setFirm(FIRM);
        view.setCmsItemID("item-42");
        view.setCmsCategory(Arrays.asList("news"));
        CMSAnalysisService service = WebContext.INSTANCE.cache().getBean("CMSAnalysisService", CMSAnalysisService.class);
        // Each delivery counts one view, so two deliveries give item-42 a count of 2 among the
        // popular items of FIRM.
        service.delivery(view);
        service.delivery(view);
        Map<String, Integer> popular = bean(CMSAnalyticsBO.class).queryPopular("", FIRM, 10);
        assertEquals(Integer.valueOf(2), popular.get("item-42"));
        assertTrue(popular.size() >= 1);
    }
}
