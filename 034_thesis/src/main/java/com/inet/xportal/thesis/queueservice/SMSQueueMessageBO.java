/*
 * Queues SMS requests as flat JSON and sends them on delivery through the organization's
 * configured SMS provider. queue stores organization, request code, language and a comma-separated
 * phone list beside the template arguments. Delivery resolves the organization's FirmInformation,
 * then its SMSProviderCfg, then the provider's NotifyProvider and SmsService bean. It rebuilds the
 * arguments into an AckMessageImpl addressed to the phones and calls SmsProviderUtil.send. A
 * missing link at any step stops the send without an error; exceptions are logged.
 */
package com.inet.xportal.thesis.queueservice;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.bo.SMSProviderCfgBO;
import com.inet.xportal.module.web.cache.SMSProviderManager;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.model.SMSProviderCfg;
import com.inet.xportal.module.web.plugin.SmsProviderUtil;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.thesis.kafka.QueueProcessAbstraction;
import com.inet.xportal.thesis.provider.CloudThesisConfig;
import com.inet.xportal.web.context.ApplicationContext;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.JSONUtils;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("SMSQueueMessageBO")
public class SMSQueueMessageBO extends QueueProcessAbstraction {

    /**
     * All logging in this class goes through this class-named logger, which hides the logger field
     * the other queue handlers use.
     */
    final private static Logger logger = LoggerFactory.getLogger(SMSQueueMessageBO.class);
    @Inject
    private FirmInformationBO firmBO;
    @Inject
    private SMSProviderCfgBO cfgBO;

    @Inject
    protected SMSQueueMessageBO(@ApplicationContext(context = "CloudThesisConfig"
    ) final CloudThesisConfig config) {
        super(config);
    }

    @Override
    public boolean matched(JSONObject message) {
        return JSONUtils.hasKey(message, "smsqueue")
                && message.getBoolean("smsqueue");
    }

    /**
     * The arguments are copied first and the reserved fields written after them, so an argument
     * named "code" or "phones" is overwritten. The phone value may hold several numbers separated
     * by commas.
     */
    public void queue(String organId, String requestID, String lang, String phone,
            Map<String, String> args) {
        final JSONObject message = new JSONObject();
        if (!CollectionUtils.isEmpty(args)) {
            message.putAll(args);
        }
        message.put("smsqueue", true);
        message.put("organId", organId);
        message.put("code", requestID);
        message.put("language", lang);
        message.put("phones", phone);
        queueMessage(message.toString());
    }

    @Override
    public void messageDelivery(JSONObject message) {
        // Only the presence of "smsqueue" is checked here, not its value. A message missing any of
        // the five fields is ignored.
        if (JSONUtils.hasKey(message, "smsqueue")
                && JSONUtils.hasKey(message, "organId")
                && JSONUtils.hasKey(message, "code")
                && JSONUtils.hasKey(message, "language")
                && JSONUtils.hasKey(message, "phones")) {
            try {
                final FirmInformation information = firmBO.loadByOrganId(message.getString("organId"));
                // An organization without an SMS account id gets no message.
                if (information != null && StringUtils.hasLength(information.getSmsAccountID())) {
                    final SMSProviderCfg providerCfg = cfgBO.load(information.getSmsAccountID());
                    if (providerCfg != null) {
                        // The provider id from the account configuration selects a NotifyProvider,
                        // whose SmsService class name is then looked up as a bean.
                        final NotifyProvider info = SMSProviderManager.INSTANCE.factory(providerCfg.getProviderID());
                        if (info != null) {
                            final SmsService service
                                    = (SmsService) WebContext.INSTANCE.cache().getBean(info.getSmsClass());
                            logger.debug("SMS class {}", info.getSmsClass());
                            if (service != null) {
                                // every key other than the queue's own fields is passed on as a template argument
                                final Map<String, String> properties = new HashMap<>();
                                for (Object key : message.keySet()) {
                                    final String name = XParamUtils.getString(key);
                                    if ("smsqueue".equals(name)
                                            || "organId".equals(name)
                                            || "code".equals(name)
                                            || "language".equals(name)
                                            || "phones".equals(name)) {
                                        continue;
                                    }
                                    // Values are read back with getString, so non-string JSON
                                    // values arrive as their string form.
                                    properties.put(name,
                                            message.getString(name));
                                }
                                // The request code becomes the first constructor argument, the
                                // reserved-free arguments become the message map, and the time is
                                // taken at send time.
                                final AckMessageImpl ackMessage
                                        = new AckMessageImpl(message.getString("code"),
                                                "iSMS", "", "Calista Eco System", properties,
                                                System.currentTimeMillis());
                                // The phone list is split on commas without trimming, so
                                // "0901,0902" gives two recipients, and "0901, 0902" keeps the
                                // leading space on the second.
                                ackMessage.getAlias().addAll(
                                        Arrays.asList(message.getString("phones").split(",")));
                                SmsProviderUtil.send(providerCfg, info, service, information,
                                        message.getString("language"), ackMessage);
                            }
                        }
                    }
                }
            } catch (Throwable thrown) {
                // Any failure in loading configuration or sending is logged and not rethrown.
                logger.warn("SMS sent fail.", thrown);
            }
        }
    }

}
