/*
 * Sends SMS text through VHTProvider and prices it. send builds one text from a stored template or
 * from the raw message values and converts it to Latin characters. It then sends that text to the
 * aliases in comma-joined batches of 500 and adds up the counts the gateway reports. estimateFee
 * and actualFee reuse the same builder and count 160-character segments. The built text is written
 * back into the acknowledgement's message map under SMS_PROVIDER.
 */
package com.inet.xportal.notify.provider;

import com.inet.xportal.notify.MessageProvider;
import com.inet.xportal.notify.bo.NotifyTemplateBO;
import com.inet.xportal.notify.model.NotifyProvider;
import com.inet.xportal.notify.model.NotifyTemplate;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.sms.vht.VHTProvider;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.TemplateUtil;
import com.inet.xportal.xdb.util.TrippleDesUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("VHTSMSProvider")
public class VHTSMSProvider implements MessageProvider {

    public static final String SMS_PROVIDER = "VHTSMSProvider";
    public static final String SMS_DEFAULT_BRAND = "iNetSMS";

    @Inject
    private NotifyTemplateBO templateBO;

    @Override
    public int send(NotifyProvider provider, AckMessageImpl ack) {

        // -4 means there is no one to send to or nothing to send, and the gateway is not called.
        if (CollectionUtils.isEmpty(ack.getAlias()) || CollectionUtils.isEmpty(ack.getMessage())) return -4;

        String content = messageBuilder(provider, ack);

        // The provider's stored code is run through decryption and then used as the gateway
        // password.
        String decryptedPassword = getDecryptDbPassword(provider.getCode());

        String aliases = "";
        String separate = "";

        int totalSend = 0;

        int count = 0;
        for (String alias : ack.getAlias()) {

            count += 1;
            aliases += separate + alias;
            separate = ",";

            // Only every 500th alias triggers a call. For example, 1,200 aliases give two calls of
            // 500 here, and the last 200 go out after the loop.
            if (count < 500) continue;

            int response = new VHTProvider().send(provider.getAccount(), decryptedPassword, provider.getBrand(), aliases,
                                                  content);

            // The batch is reset before the response is checked, so a failed batch does not carry
            // its aliases into the next one.
            count = 0;
            separate = "";
            aliases = "";

            // A negative response counts as nothing sent for this batch, and the loop keeps going.
            if (response < 0) continue;

            totalSend += response;
        }

        // Send the remaining batch
        if (StringUtils.hasLength(aliases)) {

            int response = new VHTProvider().send(provider.getAccount(), decryptedPassword, provider.getBrand(), aliases,
                                                  content);

            if (response >= 0) totalSend += response;
        }

        // Stored after sending, so callers can read the exact text that went out.
        ack.getMessage().put(SMS_PROVIDER, content);

        return totalSend;
    }

    @Override
    public float estimateFee(NotifyProvider provider, AckMessageImpl ack, float rate) {

        String content = messageBuilder(provider, ack);
        if (!StringUtils.hasLength(content)) return 0;

        // Segments per message times recipients times rate. For example, 200 chars, 3 aliases and
        // rate 1.5 give 2*3*1.5 = 9.
        return rateCalculate(content.length()) * ack.getAlias().size() * rate;
    }

    @Override
    public float actualFee(NotifyProvider provider, AckMessageImpl ack, int totalSuccess, float rate) {

        // If fewer than all aliases succeeded, the fee falls back to the estimate for every alias.
        // Otherwise each success is charged at rate, with no segment count.
        if (ack.getAlias().size() > totalSuccess) {

            return estimateFee(provider, ack, rate);

        }
        else {

            return totalSuccess * rate;
        }
    }

    private String getDecryptDbPassword(String password) {

        // A null or empty value is returned unchanged.
        if (!StringUtils.hasLength(password)) return password;

        try {

            // The cipher and key come from the configured encryption key. Any failure in getting
            // them or in decrypting returns the input as it is.
            Object[] crypts = TrippleDesUtil.getCipher(ConfigureLoader.INSTANCE.ini().getEncryptionKey(null));
            String decrypted = TrippleDesUtil.decrypt((Cipher) crypts[0], (SecretKey) crypts[1], password);

            return decrypted;

        }
        catch (Exception ex) {
            // fall back to the stored value
        }

        return password;
    }

    private String messageBuilder(NotifyProvider provider, AckMessageImpl ack) {

        String content = "";

        if (StringUtils.hasLength(provider.getUuid()) && StringUtils.hasLength(ack.getUuid())) {

            NotifyTemplate template = templateBO.loadByCode(provider.getUuid(), ack.getUuid());

            if (template != null) {

                // For SMS, a non-empty template subject takes precedence over the template body.
                if (StringUtils.hasLength(template.getSubject())) {

                    content = TemplateUtil.contentBuilder(template.getSubject(), ack.getMessage());

                }
                else if (StringUtils.hasLength(template.getMessage())) {

                    content = TemplateUtil.contentBuilder(template.getMessage(), ack.getMessage());
                }
            }
        }

        // Default message value
        if (!StringUtils.hasLength(content)) {

            // Fallback text prefixes each message value with a space and follows the map's
            // iteration order, so the text starts with a space.
            for (String key : ack.getMessage().keySet()) {

                content += " " + ack.getMessage().get(key);
            }
        }

        // Convert Vietnamese text to Latin characters
        return PageUtil.vn2Latin(content);
    }

    /**
     * Rounds up to whole 160-char segments: 160 gives 1, 161 gives 2, 0 gives 0.
     */
    private int rateCalculate(int total) {

        // Each message include 160 chars
        return (total / 160) + (total % 160 > 0 ? 1 : 0);
    }
}
