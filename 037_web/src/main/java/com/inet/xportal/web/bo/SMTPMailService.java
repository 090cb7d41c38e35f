/*
 * Builds MIME email messages from overridable hooks for the session, sender, subject, body, MIME
 * type and sent date. A message is then returned, turned into bytes, or serialized and handed with
 * the sender to the inherited submit. The composer overloads narrow step by step down to the one
 * that takes a ready MimeMessage. That overload parses recipients, sets headers and builds a plain
 * or multipart body. Recipient strings may carry a CC: or BCC: prefix. Attachments are a map from
 * file name to a File or a byte array.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.bigqueue.BizQueueAbstract;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.BusinessException;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.jasig.cas.client.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮件发送
 * 
 */
public abstract class SMTPMailService extends BizQueueAbstract {
    
    /**
     * Shared with subclasses, which log through it as well.
     */
    protected final static Logger logger = LoggerFactory.getLogger( SMTPMailService.class );
    
    public static final String DEFAULT_CHARSET = "UTF-8";
    
    public static final String ASCII_CHARSET = "ASCII";
    
    /**
     * B selects Base64 encoded words when MimeUtility encodes the subject and attachment file
     * names.
     */
    public static final String DEFAULT_ENCODING = "B";
    
    /**
     * 会话创建工厂
     * 
     * @return
     */
    protected abstract Session getSession();
    
    /**
     * 邮件数据内容解析MIME
     * 
     * @return
     */
    protected String getMimeType() {
        return "text/plain";
    }
    
    /**
     * 发送时间
     * 
     * @return
     */
    protected Date getSentDate() {
        // Taken at composition time, not when the message is actually transmitted.
        return new Date();
    }
    
    /**
     * Email主题
     * 
     * @return
     */
    protected String getSubject() {
        return "Hello!";
    }
    
    /**
     * 发件人类
     * 
     * @return
     */
    protected String getFromAddress() {
        // The default From address is the system email from the loaded configuration. If it is
        // empty, no From header is set.
        return ConfigureLoader.INSTANCE.ini().getSystemEmail();
    }
    
    /**
     * Email内容
     * 
     * @return
     */
    protected String getContent() {
        return "Hello from Acme Corp.";
    }
    
    /**
     * Composes without attachments, using the session from getSession().
     */
    public final MimeMessage composer( String... addresses )
            throws BusinessException {
        return composer( null, addresses );
    }
    
    /**
     * <pre>
     * 邮件内容通用组件
     * 
     * 侧重点：Bytes
     * </pre>
     * 
     * @see {@link Map Attachment}
     * @see {@link String... 收件人地址前缀：cc,bcc}
     * @param map
     * @param addresses
     * @return
     * @throws BusinessException
     */
    protected final MimeMessage composer( Map<String, ?> map, String... addresses )
            throws BusinessException {
        return composer( getSession(), map, addresses );
    }
    
    /**
     * <pre>
     * 邮件内容通用组件
     * 
     * 侧重点：Bytes
     * </pre>
     * 
     * @param session
     * @see {@link Map Attachment}
     * @see {@link String... 收件人地址前缀：cc,bcc}
     * @param map
     * @param addresses
     * @return
     * @throws BusinessException
     */
    protected final MimeMessage composer( Session session, Map<String, ?> map, String... addresses )
            throws BusinessException {
        // The new message is bound to the given session, which may be null, as getBytes passes it.
        return composer( new MimeMessage( session ), map, addresses );
    }
    
    /**
     * <pre>
     * 邮件转字节，目前主要使用的模块
     * 
     * @param map
     * @param addresses
     * @return
     */
    public final byte[] getBytes( Map<String, ?> map, String... addresses ) {
        // Unlike the composers, this method logs failures and returns null instead of throwing, so
        // callers must check for null.
        ByteArrayOutputStream os = null;
        try {
            // composed without a session
            Session session = null;
            os = new ByteArrayOutputStream();
            // No session is needed just to write the message out as bytes.
            MimeMessage message = composer( new MimeMessage( session ), map, addresses );
            // writeTo outputs the full MIME text, headers and body, which JavaMailBO.send later
            // parses back into a message.
            message.writeTo( os );
            return os.toByteArray();
        }
        catch ( Throwable e ) {
            logger.warn( "Email message to bytes fail.", e );
        }
        finally {
            org.jasig.cas.client.util.IOUtils.closeQuietly( os );
        }
        return null;
    }
    
    /**
     * Email内容组装器
     * 
     * @return
     * @see "map的key作为附件文件名"
     * @param message
     * @param map {@code Map<String,File>}
     * @param addresses
     */
    protected final MimeMessage composer( MimeMessage message, Map<String, ?> map, String... addresses )
            throws BusinessException {
        Multipart multi = null;
        try {
            logger.debug( "composing with attachements {}", map );
            List<Address> toAddress = new ArrayList<Address>();
            List<Address> ccAddress = new ArrayList<Address>();
            List<Address> bccAddress = new ArrayList<Address>();
            if ( addresses != null && addresses.length > 0 ) {
                for ( String address : addresses ) {
                    logger.debug( "receiver {} map", address );
                    if ( address.startsWith( "CC:" ) || address.startsWith( "cc:" ) ) {
                        ccAddress.add( new InternetAddress( address.substring( 3 ) ) );
                    }
                    else if ( address.startsWith( "BCC:" ) || address.startsWith( "bcc:" ) ) {
                        bccAddress.add( new InternetAddress( address.substring( 4 ) ) );
                    }
                    else {
                        toAddress.add( new InternetAddress( address ) );
                    }
                }
            }
            // The From header is set only when the hook returns a non-empty address.
            if ( StringUtils.hasLength( getFromAddress() ) ) {
                message.setFrom( new InternetAddress( getFromAddress() ) );
            }
            // An empty recipient list leaves that header unset rather than clearing it.
            if ( toAddress.size() > 0 ) {
                message.setRecipients( Message.RecipientType.TO, toAddress.toArray( new Address[0] ) );
            }
            if ( ccAddress.size() > 0 ) {
                message.setRecipients( Message.RecipientType.CC, ccAddress.toArray( new Address[0] ) );
            }
            if ( bccAddress.size() > 0 ) {
                message.setRecipients( Message.RecipientType.BCC, bccAddress.toArray( new Address[0] ) );
            }
            if ( StringUtils.hasLength( getSubject() ) ) {
                // encodeText leaves pure ASCII unchanged and otherwise produces a UTF-8 Base64
                // encoded word, so a non-ASCII subject survives in the header.
                message.setSubject( MimeUtility.encodeText( getSubject(), DEFAULT_CHARSET, DEFAULT_ENCODING ) );
            }
            message.setSentDate( getSentDate() );
            // Without attachments the text is the whole message body, with a content type such as
            // text/html;charset=UTF-8.
            if ( CollectionUtils.isEmpty( map ) ) {
                message.setContent( getContent(), getMimeType() + ";charset=" + DEFAULT_CHARSET );
            }
            else {
                logger.debug( "Attachemnt {}", map.size() );
                // With attachments the text becomes the first part of a multipart body, and each
                // attachment follows as its own part.
                MimeBodyPart body = new MimeBodyPart();
                body.setContent( getContent(), getMimeType() + ";charset=" + DEFAULT_CHARSET );
                multi = new MimeMultipart();
                multi.addBodyPart( body );
                bodyAttach( multi, map );
                message.setContent( multi );
            }
            
            return message;
            
        }
        catch ( Throwable e ) {
            // Every failure, including runtime ones, surfaces as BusinessException with the cause
            // kept.
            logger.warn( "Email message composer fail.", e );
            throw new BusinessException( "MessagingException:", e );
        }
    }
    
    /**
     * 邮件发送通道，会抛出AddressException检查-加强型校验器
     * 
     * @param addresses
     * @throws BusinessException
     */
    public final void send( String... addresses )
            throws BusinessException {
        // Sends without attachments.
        send( null, addresses );
    }
    
    /**
     * 邮件发送通道，会抛出AddressException检查-加强型校验器
     * 
     * @param addresses
     * @throws BusinessException
     */
    public final void send( Map<String, ?> map, String... addresses )
            throws BusinessException {
        try {
            logger.debug( "Queue message {}", addresses );
            // Sending here means composing with getSession() and queueing the bytes through
            // submit; nothing is transmitted in this method.
            MimeMessage message = composer( getSession(), map, addresses );
            queue( message, getFromAddress() );
        }
        catch ( Throwable e ) {
            logger.warn( "Email message send fail.", e );
            throw new BusinessException( "send message fail.", e );
        }
    }
    
    /**
     * Serializes the message and submits the bytes with the sender only when the output is
     * non-empty. A null message is ignored.
     */
    private void queue( MimeMessage message, String sender )
            throws Exception {
        if ( message != null ) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                message.writeTo( os );
                if ( os != null && os.size() > 0 ) {
                    submit( os.toByteArray(), sender );
                }
                
            }
            catch ( Throwable t ) {
                logger.warn( "Queue email {} fail.", sender, t );
                throw t;
            }
            finally {
                org.jasig.cas.client.util.IOUtils.closeQuietly( os );
            }
        }
    }
    
    /**
     * 附件Body组装
     * 
     * @param multi
     * @param files
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     * @see {@link com.inet.xportal.web.util.MimeTypeUtil}
     */
    private void bodyAttach( Multipart multi, Map<String, ?> files )
            throws MessagingException, UnsupportedEncodingException {
        
        // Attachments are added in the map's key iteration order, and entries with a null value
        // are skipped.
        for ( Iterator<String> i = files.keySet().iterator(); i.hasNext(); ) {
            String filename = i.next();
            Object item = files.get( filename );
            if ( item != null ) {
                
                logger.debug( "bodyAttach {}", item );
                
                BodyPart part = new MimeBodyPart();
                
                DataSource dataSourc = null;
                // A File is read from disk when the message is written. Any other value must be a
                // byte array; otherwise the cast fails and composer wraps the error.
                if ( item instanceof File ) {
                    dataSourc = new FileDataSource( (File)item );
                }
                else {
                    // The MIME type of raw bytes is detected from their content by MimeTypeUtil.
                    dataSourc = new ByteArrayDataSource( (byte[])item, MimeTypeUtil.getMimeTypeByContent( (byte[])item ) );
                }
                
                part.setDataHandler( new DataHandler( dataSourc ) );
                // File names are encoded the same way as the subject, so non-ASCII names stay
                // intact.
                part.setFileName( MimeUtility.encodeText( filename, DEFAULT_CHARSET, DEFAULT_ENCODING ) );
                multi.addBodyPart( part );
            }
        }
    }
}
