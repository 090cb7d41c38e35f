/*
 * Wraps an ack message for sending by splitting it into a recipient filter, a sender header and
 * the fields a push needs: alert, sound, badge and time to live. The constructor builds the
 * criteria first and only then clears the ack message's alias and variant lists. It also edits the
 * payload in place, adding "alert" from "content" when alert is missing. The payload map stays
 * shared with the ack message and is exposed through getData. API and secret keys are set
 * separately through setters.
 */
package com.inet.xportal.unifiedpush.sender.message;

import com.inet.xportal.protocol.impl.AckMessageImpl;

import java.io.Serializable;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

public class UnifiedPushMessage implements Serializable
{
    private static final long serialVersionUID = 5172979625642876133L;

    private final SendCriteria criteria;

    private final MessageHeader header;

    private final String alert;

    private final String sound;

    private final int badge;

    private final long timeToLive;

    private final AckMessageImpl message;

    /**
     * Set only through the setters; neither constructor fills these, and toString leaves them out.
     */
    private String apikey;

    private String seckey;

    /**
     * Unlike the other constructor, which uses -1 when the badge is absent, this one sets the
     * badge to 0.
     */
    public UnifiedPushMessage()
    {
        this.criteria = null;
        this.header = null;
        this.alert = null;
        this.sound = "default";
        this.badge = 0;
        this.timeToLive = 0l;
        this.message = null;
    }

    /**
     * The criteria must be built before the two clear calls below, or it would copy empty lists.
     * The alias and variant lists must be non-null here.
     */
    public UnifiedPushMessage(AckMessageImpl message)
    {
        this.message = message;
        this.criteria = new SendCriteria(message);
        this.header = new MessageHeader(message);
        // aliases and variants are now held by the criteria,
        // so they are removed from the data payload
        message.getAlias().clear();
        message.getVariants().clear();
        if (!CollectionUtils.isEmpty(message.getMessage()))
        {
            // Falls back to content when alert is null or empty. For example, {content: "Hi"}
            // gains alert "Hi" in the shared map, and this.alert becomes "Hi".
            if (!StringUtils.hasLength(message.getMessage()
                .get("alert")))
            {
                String content = message.getMessage()
                    .get("content");
                if (StringUtils.hasLength(content))
                {
                    message.getMessage()
                        .put("alert", content);
                }
            }
            this.alert = message.getMessage()
                .get("alert");
            // containsKey rather than a length check, so a present but empty "sound" stays ""
            // instead of "default".
            if (message.getMessage()
                .containsKey("sound"))
            {
                this.sound = message.getMessage()
                    .get("sound");
            }
            else
            {
                this.sound = "default";
            }
            String badgeStr = message.getMessage()
                .get("badge");
            // A missing or empty badge gives -1, and "3" gives 3. A non-numeric value makes
            // parseInt throw NumberFormatException, which fails the whole construction.
            if (!StringUtils.hasLength(badgeStr))
            {
                this.badge = -1;
            }
            else
            {
                this.badge = Integer.parseInt(badgeStr);
            }
        }
        else
        {
            this.alert = null;
            this.sound = "default";
            this.badge = -1;
        }
        this.timeToLive = message.getTtl();
    }

    public SendCriteria getSendCriteria()
    {
        return criteria;
    }

    public MessageHeader getSendHeader()
    {
        return header;
    }

    public AckMessageImpl getAckMessage()
    {
        return message;
    }

    public String getAlert()
    {
        return alert;
    }

    public long getTimeToLive()
    {
        return timeToLive;
    }

    public String getSound()
    {
        return sound;
    }

    public int getBadge()
    {
        return badge;
    }

    /**
     * Returns the ack message's live map, which may already hold the alert copied from content.
     */
    public Map<String, String> getData()
    {
        return message.getMessage();
    }

    public String getSeckey()
    {
        return seckey;
    }

    public void setSeckey(String seckey)
    {
        this.seckey = seckey;
    }

    public String getApikey()
    {
        return apikey;
    }

    public void setApikey(String apikey)
    {
        this.apikey = apikey;
    }

    @Override
    public String toString()
    {
        return "UnifiedPushMessage [criteria=" + criteria + ", alert=" + alert + ", sound=" + sound + ", badge=" + badge
            + ", data=" + (message == null ? null : message.getMessage()) + ", time-to-live=" + timeToLive + "]";
    }
}
