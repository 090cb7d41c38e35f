/*
 * Checks mail settings and push messages. SmtpConfigureBO stores an SMTP account and builds a
 * factory whose javax.mail Session carries the host and the account's login. The copy held by
 * MailFactoryManager keeps the password in another form than the plain text. The push test checks
 * that testpushmessage queues the offline message under the signed-in administrator, not under the
 * sender parameter.
 */
package com.inet.xportal.nosql.web;

import static com.inet.xportal.test.PlatformTestSupport.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.inet.xportal.module.web.bo.MessageOfflineBO;
import com.inet.xportal.nosql.web.bo.SmtpConfigureBO;
import com.inet.xportal.nosql.web.cache.MailFactoryManager;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.junit.Test;

/** Mail delivery settings: the SMTP password is kept encrypted and handed back to the mail session. */
public class NotificationTest {

    @Test
    public void smtpAccountIsStoredEncryptedAndOpensASession() {
        PlatformTestSupport.platform();
        SmtpConfigureBO smtp = WebContext.INSTANCE.cache().getBean(SmtpConfigureBO.class);
        // Host, sender address, password and port 2525.
        smtp.add("127.0.0.1", "mailer@t004.example", "s3cret", 2525);

        Session session = smtp.factory("mailer@t004.example").getSession();
        assertEquals("127.0.0.1", session.getProperty("mail.smtp.host"));
        // Asking the session for authentication returns what its authenticator supplies: the
        // address and the plain password.
        PasswordAuthentication login = session.requestPasswordAuthentication(null, 2525, "smtp", null, null);
        assertEquals("mailer@t004.example", login.getUserName());
        assertEquals("s3cret", login.getPassword());
        assertNotEquals("s3cret", MailFactoryManager.INSTANCE.factory("mailer@t004.example").getSmtpPassword());
        // An address with no stored account yields null.
        assertNull(smtp.factory("nobody@t004.example"));
    }

    @Test
    public void testPushMessageIsSentInTheSignedInUsersName() {
        AccountAdministrationTest.firmAdmin();
        PlatformTestSupport.service("testpushmessage", params("sender", "t004-someone", "receiver", "t004-push-kim"));
        MessageOfflineBO offline = WebContext.INSTANCE.cache().getBean(MessageOfflineBO.class);
        // Nothing is queued under the sender given as parameter; the one message is under
        // t004admin, the signed-in administrator.
        assertEquals(0, offline.queryMessage("t004-push-kim", "t004-someone", 0, 0).getTotal());
        assertEquals(1, offline.queryMessage("t004-push-kim", "t004admin", 0, 0).getTotal());
    }
}
