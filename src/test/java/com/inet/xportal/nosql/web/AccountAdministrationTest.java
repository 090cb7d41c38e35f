/*
 * Tests account administration: creation, lookup, deletion, delegation, language, password change
 * and reset, and the mails they send. It also provides helpers that other test classes call.
 * firmAdmin logs in an administrator with site-prefixed roles, site returns the stored site, and
 * letter polls a GreenMail server. Most tests log in with firmAdmin, create accounts through the
 * ldapfirmacctcreate service, and then check the result in the user-profile store from
 * ConfigureLoader or in the beans from WebContext. Some then switch to the new user's own login.
 * After each test the session is made anonymous. After the class the settings go back to a bare
 * [main] section.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.module.web.bo.FirmProfileBO;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.bo.UserProfileBO;
import com.inet.xportal.nosql.web.bo.UserSimpleBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDelegate;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.UserSimpleModel;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.dataservice.SiteContentServicesTest;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

/** Account administration; also holds the firm administrator login the other 004 tests use. */
public class AccountAdministrationTest {

    /** Logs in an account holding the roles the 004 services name, added as the [account] section adds one. */
    public static void firmAdmin() {
        // The platform is brought up before the site prefix is read, because the role names below
        // depend on that prefix.
        PlatformTestSupport.platform();
        String site = PlatformTestSupport.action(params()).getSitePrefix();
        StringBuilder roles = new StringBuilder();
        for (String role : new String[] { "admin", "community", "firm_admin", "firm_user", "sub_admin", "subfirm_dss",
                "firm_dssdata", "analysis_admin" }) {
            // A comma is put in front of every role except the first. With a prefix p the result
            // is "p_admin,p_community,…,p_analysis_admin", eight roles in all.
            roles.append(roles.length() == 0 ? "" : ",").append(site).append('_').append(role);
        }
        // The account is registered with the same name and password the login below uses. The
        // password is passed as a char array.
        CloudAASService.INSTANCE.cache().addAccount("t004admin", "t004-secret".toCharArray(), roles.toString());
        PlatformTestSupport.login("t004admin", "t004-secret");
    }

    /** The platform's own site, as the start stores it, with the organisation its operator names (PlatformTestSupport). */
    public static SiteDataModel site() {
        PlatformTestSupport.platform();
        // Returns the site stored for the current context; callers use it for its organisation id
        // or only to make sure the platform is started.
        return WebContext.INSTANCE.cache().getBean(SiteBO.class).loadByContext();
    }

    @AfterClass
    public static void plainSettings() {
        // Runs once after every test in the class and replaces the settings with a section header
        // alone.
        PlatformTestSupport.settings("[main]");
    }

    @After
    public void logout() {
        PlatformTestSupport.anonymous();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accountCreatedIsFoundAndItsOwnerSetsItsLanguage() {
        firmAdmin();
        // Called only so the site is loaded; the returned model is not used.
        site();
        BaseUserModel created = (BaseUserModel) PlatformTestSupport.service("ldapfirmacctcreate",
                params("username", "jdoe", "email", "jdoe@example.com"));
        // the account name is completed with the site's domain
        assertEquals("jdoe@smartcloud.example", created.getUsername());
        // The address given to the service must be stored on the completed account name in the
        // profile store.
        assertEquals("jdoe@example.com", ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName("jdoe@smartcloud.example").getEmail());
        SearchDTO<Object> found = (SearchDTO<Object>) PlatformTestSupport.service("globalaccountsearch", params("keyword", "jdoe"));
        // Exactly one account may match the keyword "jdoe".
        assertEquals(1, found.getTotal());

        // role delegation: to a member of the firm it is stored, to anyone else not
        PlatformTestSupport.service("useruserdelegationupdate", params("delegator", "nobody@smartcloud.example"));
        PlatformTestSupport.service("useruserdelegationupdate", params("delegator", "jdoe@smartcloud.example"));
        SearchDTO<AccountDelegate> delegations = (SearchDTO<AccountDelegate>) PlatformTestSupport.service("useruserdelegationlist", params());
        // A total of one shows that the delegation to the non-member was dropped and only the
        // member's was stored.
        assertEquals(1, delegations.getTotal());
        assertEquals("jdoe@smartcloud.example", delegations.getItems().get(0).getDelegator());

        // self-service: the new user sets its own language
        CloudAASService.INSTANCE.cache().addAccount("jdoe@smartcloud.example", "pw".toCharArray(),
                PlatformTestSupport.action(params()).getSitePrefix() + "_community");
        // From here on, services run as jdoe, who holds only the site's community role.
        PlatformTestSupport.login("jdoe@smartcloud.example", "pw");
        // The service returns the language it set; the profile store is then read to check that
        // the value was saved.
        assertEquals("en", PlatformTestSupport.service("userprofilelanguageupdate", params("intl", "en")));
        assertEquals("en", ConfigureLoader.INSTANCE.ini().getHdlUserProfile().findByName("jdoe@smartcloud.example").getLanguage());
    }

    @Test
    public void deletingAnAccountKeepsThePicturesOfTheOthers() throws Exception {
        firmAdmin();
        site();
        PlatformTestSupport.service("ldapfirmacctcreate", params("username", "pia", "email", "pia@example.com"));
        PlatformTestSupport.service("ldapfirmacctcreate", params("username", "quinn", "email", "quinn@example.com"));
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateAvata("pia@smartcloud.example", "pia's face".getBytes());
        ConfigureLoader.INSTANCE.ini().getHdlUserProfile().updateAvata("quinn@smartcloud.example", "quinn's face".getBytes());
        UserProfileBO profiles = WebContext.INSTANCE.cache().getBean(UserProfileBO.class);
        // One temporary file is reused for both users. It is overwritten with each user's text
        // just before that user's upload.
        File sign = File.createTempFile("t004sign", ".jpeg");
        for (String user : new String[] { "pia", "quinn" }) {
            Files.write(sign.toPath(), (user + "'s sign").getBytes());
            profiles.updateSignPicture(user + "@smartcloud.example", "", "", sign, ".jpeg");
        }
        // Only pia is deleted; quinn's avatar and sign picture are then expected to be unchanged.
        PlatformTestSupport.service("ldapfirmacctdelete", params("username", "pia@smartcloud.example"));
        assertArrayEquals("quinn's face".getBytes(), ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAvata("quinn@smartcloud.example"));
        // The temp file is deleted before loading, so the bytes read afterwards can only come from
        // what loadSignPicture writes.
        sign.delete();
        profiles.loadSignPicture("quinn@smartcloud.example", sign);
        assertArrayEquals("quinn's sign".getBytes(), Files.readAllBytes(sign.toPath()));
        // Removes the temp file again after the check.
        sign.delete();
    }

    @Test
    public void firmUserLoadsOnlyItsOwnDirectoryProfile() {
        firmAdmin();
        site();
        PlatformTestSupport.service("ldapfirmacctcreate", params("username", "cat", "email", "cat@example.com"));
        PlatformTestSupport.service("ldapfirmacctcreate", params("username", "dan", "email", "dan@example.com"));
        // the administrator may look up any member
        assertEquals("dan@smartcloud.example", ((BaseAccountDTO) PlatformTestSupport.service("accountldapload",
                params("account", "dan@smartcloud.example"))).getUsername());

        // cat gets only the firm_user role, unlike the administrator, so the lookup below runs
        // with a member's rights.
        CloudAASService.INSTANCE.cache().addAccount("cat@smartcloud.example", "pw".toCharArray(),
                PlatformTestSupport.action(params()).getSitePrefix() + "_firm_user");
        PlatformTestSupport.login("cat@smartcloud.example", "pw");
        // a plain member asking for a colleague gets its own profile
        assertEquals("cat@smartcloud.example", ((BaseAccountDTO) PlatformTestSupport.service("accountldapload",
                params("account", "dan@smartcloud.example"))).getUsername());
    }

    @Test
    public void siteProfileShowsWhatItsAdministratorSet() {
        // site() is called before the login so the organisation id is known to compare against the
        // profile.
        String organId = site().getOrganiId();
        firmAdmin();
        // The SiteContentServicesTest helper calls the service under its name and path with no
        // parameters.
        JSONObject profile = (JSONObject) SiteContentServicesTest.siteService("siteprofile", "system/siteprofile", params());
        assertEquals(organId, profile.getString("organiId"));
        // the cloud domain the start gave the site from the operator's setting
        assertEquals("smartcloud.example", profile.getString("accountDomain"));
        // the restrictions of the site's firm, by its full name
        JSONObject restriction = (JSONObject) SiteContentServicesTest.siteService("profilerestriction", "system/profile/restriction", params());
        assertEquals(6, restriction.getJSONObject("AccountLoginRestrict").getInt("concurrentMax"));
    }

    @Test
    public void usernameIsRequiredAndUnknownUserCannotSetLanguage() {
        firmAdmin();
        try {
            PlatformTestSupport.service("ldapfirmacctcreate", params("email", "x@example.com"));
            // fail() is reached only if no exception was thrown. A create call with no username
            // must raise WebOSBOException.
            fail();
        } catch (WebOSBOException expected) {
        }
        try {
            // the logged-in administrator has no profile in the account store
            PlatformTestSupport.service("userprofilelanguageupdate", params("intl", "en"));
            // Same pattern: the language update must throw for an account missing from the store.
            fail();
        } catch (WebOSBOException expected) {
        }
    }

    @Test
    public void passwordChangeWithAWrongOldPasswordFailsAndKeepsThePassword() {
        firmAdmin();
        PlatformTestSupport.service("ldapfirmacctcreate", params("username", "kim", "email", "kim@example.com"));
        UserSimpleBO accounts = WebContext.INSTANCE.cache().getBean(UserSimpleBO.class);
        UserSimpleModel kim = accounts.loadByUser("kim@smartcloud.example");
        // The stored password is set straight through the bean as the MD5 of "old-pw". The login
        // below uses the separate "pw" registered with CloudAASService.
        kim.setPassword(SecurityUtil.getMD5Password("old-pw"));
        accounts.update(kim.getUuid(), kim);
        CloudAASService.INSTANCE.cache().addAccount("kim@smartcloud.example", "pw".toCharArray(),
                PlatformTestSupport.action(params()).getSitePrefix() + "_community");
        PlatformTestSupport.login("kim@smartcloud.example", "pw");
        IdentityDTO changed = (IdentityDTO) PlatformTestSupport.service("ldapfirmacctpassword", params("oldpass", "wrong-pw", "newpass", "new-pw"));
        // A wrong old password is reported as "FAIL" in the uuid field, not as an exception.
        assertEquals("FAIL", changed.getUuid());
        // The stored password must still match "old-pw" after the failed change.
        assertTrue(ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername("kim@smartcloud.example", "old-pw"));
    }

    /** The text of the letter with the subject that the mail server received for the address, waiting up to ten seconds for it. */
    public static String letter(GreenMail smtp, String to, String subject) throws Exception {
        // Polls up to 100 times with a 100 ms sleep, about ten seconds. Only the first recipient
        // of each message is compared, and the body of the first match is returned.
        for (int i = 0; i < 100; i++) {
            for (MimeMessage letter : smtp.getReceivedMessages()) {
                if (to.equals(letter.getAllRecipients()[0].toString()) && subject.equals(letter.getSubject())) {
                    return GreenMailUtil.getBody(letter);
                }
            }
            Thread.sleep(100);
        }
        // Reached only after every poll misses; the error names the subject and address so the
        // failing mail is identifiable.
        throw new AssertionError("no letter \"" + subject + "\" to " + to);
    }

    /** Whether the letter gives, after the label, the account's password. */
    private static boolean givesPassword(String letter, String label, String account) {
        // Captures exactly eight non-whitespace characters right after the label and right before
        // "</p>". For example, "Password: abcd1234</p>" yields "abcd1234".
        Matcher password = Pattern.compile(label + "(\\S{8})</p>").matcher(letter);
        // Returns false without querying the store when no match is found. Otherwise the captured
        // text must be the account's current password.
        return password.find() && ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername(account, password.group(1));
    }

    @Test
    public void accountMadeByTheAdministratorGetsItsWelcomeLetterWithItsPassword() throws Exception {
        site();
        // The mail server is started before the administrator logs in and before the account is
        // created, so the welcome mail has somewhere to go.
        GreenMail smtp = PlatformTestSupport.smtp();
        try {
            firmAdmin();
            PlatformTestSupport.service("ldapfirmacctcreate", params("username", "ann", "fname", "Ann", "email", "ann@example.com"));
            String letter = letter(smtp, "ann@example.com", "Your new account");
            assertTrue(letter, letter.contains("Hello Ann,"));
            assertTrue(letter, letter.contains("Username: ann@smartcloud.example"));
            assertTrue(letter, givesPassword(letter, "Password: ", "ann@smartcloud.example"));
        } finally {
            // The finally block stops the server and clears the mail host and port properties even
            // when an assertion fails, so later tests do not mail a stopped server.
            smtp.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }

    @Test
    public void passwordResetMailsTheNewPassword() throws Exception {
        site();
        GreenMail smtp = PlatformTestSupport.smtp();
        try {
            firmAdmin();
            PlatformTestSupport.service("ldapfirmacctcreate", params("username", "ben", "email", "ben@example.com"));
            // The reset is requested logged out, with the account name and the address it was
            // created with.
            PlatformTestSupport.anonymous();
            IdentityDTO reset = (IdentityDTO) PlatformTestSupport.service("ldapfirmacctpwdreset",
                    params("username", "ben@smartcloud.example", "email", "ben@example.com"));
            // Success is reported as "SUCCESS" in the uuid field. The new password is then
            // expected in the mail.
            assertEquals("SUCCESS", reset.getUuid());
            String letter = letter(smtp, "ben@example.com", "Your password was reset");
            assertTrue(letter, givesPassword(letter, "New password: ", "ben@smartcloud.example"));
        } finally {
            smtp.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
        }
    }
}
