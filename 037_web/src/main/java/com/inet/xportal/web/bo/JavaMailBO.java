/*
 * Sends email using the bean's own settings. Setters store a sender, subject, MIME type and body,
 * and the overridden SMTPMailService hooks read them. Each hook falls back to the parent default
 * when its field is null or empty. The SMTP session is built from the sender's configured factory
 * if one is available, and otherwise the container session is used. Queued jobs reach execute as
 * serialized MIME bytes plus a sender; they are parsed back into a MimeMessage and passed to
 * Transport.send. The fields persist on the bean, so a setter affects every later composition.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.bigqueue.QueueBusiness;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.smtp.SessionFactory;
import com.inet.xportal.web.util.HTMLEntities;
import com.inet.xportal.web.util.TemplateUtil;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.annotation.Resource;
import javax.inject.Named;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;

/**
 * <pre>
 * 邮件发送
 * 
 * 邮件默认存储MIME
 * 
 * 1.支持内容MIME调节
 * 2.支持发件人SMTP动态切换
 * 3.支持邮件正真发送exception通知
 * </pre>
 */
@Named( "JavaMailBO" )
public class JavaMailBO extends SMTPMailService {

    /**
     * Container session looked up from JNDI. It is the fallback when no sender is set or when the
     * sender's SMTP factory yields no session.
     */
    @Resource( mappedName = "java:jboss/mail/icloudmngm" )
    private Session session;

    // 发件人
    private String sender;

    // 邮件主题
    private String subject;

    // 邮件MIME解析
    private String mimetype = "text/html";

    // 内容
    private String content;

    public void setSubject( String subject ) {
        this.subject = subject;
    }

    public void setContent( String content ) {
        this.content = content;
    }

    /**
     * HTML entities are unescaped before Velocity fills in the params, so an escaped template body
     * still renders its variables. Rendering errors propagate to the caller.
     */
    public void setContent( String content, Map<String, Object> params )
            throws Exception {
        this.content = TemplateUtil.velocityVariables( HTMLEntities.unescape( content ), params );
    }

    public void setMimetype( String mimetype ) {
        this.mimetype = mimetype;
    }

    public void setSender( String sender ) {
        this.sender = sender;
    }

    @Override
    protected Session getSession() {
        // The sender's SMTP factory is tried first. A null factory, or a null session from it,
        // drops through to the injected session.
        if ( StringUtils.hasLength( this.sender ) ) {
            SessionFactory builder = ConfigureLoader.INSTANCE.serviceContext().smtpBuilder( sender );

            if ( builder != null ) {
                Session _session = builder.getSession();
                if ( _session != null ) {
                    return _session;
                }
            }
        }

        return session;
    }

    @Override
    protected String getContent() {
        // hasLength is false for both null and the empty string, so either one uses the parent
        // default.
        if ( !StringUtils.hasLength( content ) ) {
            return super.getContent();
        }
        return content;
    }

    @Override
    protected String getMimeType() {
        if ( !StringUtils.hasLength( mimetype ) ) {
            return super.getMimeType();
        }
        return mimetype;
    }

    @Override
    protected String getFromAddress() {
        if ( !StringUtils.hasLength( sender ) ) {
            return super.getFromAddress();
        }
        return sender;
    }

    @Override
    protected String getSubject() {
        if ( StringUtils.hasLength( this.subject ) ) {
            return this.subject;
        }
        return super.getSubject();
    }

    @Override
    protected Class<? extends QueueBusiness> bizClass() {
        return JavaMailBO.class;
    }

    @Override
    public void execute( Object... args )
            throws Exception {
        // Null or empty args, or a null first element, do nothing. args[0] must be the byte[] of a
        // serialized message, and args[1], when present, the sender string.
        if ( args != null && args.length > 0 && args[0] != null ) {

            if ( args.length > 1 ) {
                send( (byte[])args[0], (String)args[1] );
            }
            else {
                // An empty sender makes getSession return the injected container session.
                send( (byte[])args[0], "" );
            }

        }
    }

    public final void send( byte[] message, String sender )
            throws Exception {
        if ( message != null && message.length > 0 ) {
            ByteArrayInputStream byteArrayInputStream = null;
            try {
                byteArrayInputStream = new ByteArrayInputStream( message );

                // This overwrites the bean's sender field, so the value stays in effect for later
                // calls on the same instance.
                setSender( sender );

                // From, recipients and body all come from the bytes; the bean's subject and
                // content fields are not used on this path.
                MimeMessage _message = new MimeMessage( getSession(), byteArrayInputStream );

                send( _message );
            }
            catch ( Throwable t ) {
                // The failure is logged and then rethrown unchanged.
                logger.error( "Message send fail", t );
                throw t;
            }
            finally {
                IOUtils.closeQuietly( byteArrayInputStream );
            }
        }
    }

    /**
     * Builds the message for the recipients from this bean's sender, subject and content.
     */
    public MimeMessage queue( String... recipients )
            throws BusinessException {
        return composer( recipients );
    }

    /**
     * As queue(recipients), with the map entries as attachments (key is the file name).
     */
    public MimeMessage queue( Map<String, ?> map, String... recipients )
            throws BusinessException {
        return composer( map, recipients );
    }

    public final void send( MimeMessage message )
            throws Exception {
        // A null message is skipped silently.
        if ( message != null ) {
            try {
                Transport.send( message );
            }
            catch ( Throwable t ) {
                logger.error( "Message send fail", t );
                throw t;
            }
        }
    }
}
