/*
 * Turns the mail details that a subclass supplies into the argument array a JavaMailBO queue job
 * expects. It pushes content, subject and sender onto the bean, then serializes the message with
 * its attachments and receivers. It returns the bytes followed by the sender.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.bigqueue.BizQueueAbstract;
import com.inet.xportal.web.bigqueue.QueueParameterizer;

import java.io.File;
import java.util.Map;

/**
 * 邮件发送对象封装
 * 
 * 
 */
public abstract class MailParameterizer implements QueueParameterizer {

    /**
     * Kept for subclasses to derive the mail details from.
     */
    protected final Object[] params;

    public MailParameterizer( Object[] params ) {
        this.params = params;
    }

    /**
     * 邮件主题
     * 
     * @return
     */
    protected abstract String getSubject();

    /**
     * 邮件正文
     * 
     * @return
     */
    protected abstract String getContent();

    /**
     * 发件人
     * 
     * @return
     */
    protected abstract String getSender();

    /**
     * 收件人
     * 
     * @return
     */
    protected abstract String[] getReceivers();

    /**
     * 附件
     * 
     * @return
     */
    protected abstract Map<String, File> getAttachments();

    @Override
    public final Object[] parameterizer( BizQueueAbstract businessQueue ) {
        // The cast fails with ClassCastException for any queue other than JavaMailBO. getSender is
        // called twice, so it should return the same value both times.
        JavaMailBO mdbJavaMail = (JavaMailBO)businessQueue;

        mdbJavaMail.setContent( getContent() );

        mdbJavaMail.setSubject( getSubject() );

        mdbJavaMail.setSender( getSender() );

        byte[] bytes = mdbJavaMail.getBytes( getAttachments(), getReceivers() );

        // If getBytes failed it returns null, and JavaMailBO.execute then ignores the job.
        return new Object[] { bytes, getSender() };
    }
}
