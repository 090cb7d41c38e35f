/*
 * Calls SmsProviderUtil.send with a gateway that records what it is asked to send, for two firms
 * stored through FirmInformationBO. One firm has a quotation of 0 and one has 100. The first is
 * answered with an error message and the gateway is not called. The second firm's message reaches
 * the gateway, and the provider's price is added to that firm's deduction.
 */
package com.inet.xportal.module.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.inet.xportal.module.web.bo.FirmInformationBO;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.model.SMSProviderCfg;
import com.inet.xportal.nosql.web.data.NotifyResult;
import com.inet.xportal.protocol.impl.AckMessageImpl;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.test.PlatformTestSupport;
import com.inet.xportal.web.context.WebContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** SMS notifications: the firm's balance is checked, the gateway is called and the sending is billed to the firm. */
public class SmsProviderUtilTest {

    /** Stands in for the SMS gateway (outside host): records what it was asked to send. */
    private static final class Gateway implements SmsService {
        /**
         * One entry per call: the numbers, a colon, then the trimmed message.
         */
        final List<String> sent = new ArrayList<>();

        @Override
        public int send(String url, String account, String brand, String numbers, String message) {
            sent.add(numbers + ":" + message.trim());
            // Answers the count of comma-separated numbers, for example 1 for a single number.
            return numbers.split(",").length;
        }
    }

    /**
     * Stores a firm whose URI prefix equals its organisation id, with a deduction of 0, and reads
     * it back by that id.
     */
    private static FirmInformation firm(String organId, float quotation) {
        FirmInformation firm = new FirmInformation();
        firm.setOrganId(organId);
        firm.setUriPrefix(organId);
        firm.setAmountQuotation(quotation);
        firm.setAmountDeduction(0);
        WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).add(firm);
        return WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).loadByOrganId(organId);
    }

    @Test
    public void smsIsSentAndBilledToAFirmWithBalanceAndRefusedWithout() {
        PlatformTestSupport.platform();
        SMSProviderCfg cfg = new SMSProviderCfg();
        cfg.setProviderID("provider-1");
        cfg.setBrand("ACME");
        NotifyProvider provider = new NotifyProvider();
        provider.setName("test-sms");
        provider.setPrice(2f);
        AckMessageImpl message = new AckMessageImpl("chat", "ops", "organ-sms");
        // The text and the one recipient number that the gateway receives as "0900000001:Hello".
        message.getMessage().put("text", "Hello");
        message.getAlias().add("0900000001");

        Gateway gateway = new Gateway();
        NotifyResult none = SmsProviderUtil.send(cfg, provider, gateway, firm("organ-nobalance", 0f), "en", message);
        assertEquals("Firm quotation is not setup.", none.getErrorMsg());
        assertTrue(gateway.sent.isEmpty());

        SmsProviderUtil.send(cfg, provider, gateway, firm("organ-sms", 100f), "en", message);
        assertEquals("[0900000001:Hello]", gateway.sent.toString());
        // One recipient at a price of 2 raises the stored deduction from 0 to 2.
        assertEquals(2f, WebContext.INSTANCE.cache().getBean(FirmInformationBO.class).loadByOrganId("organ-sms").getAmountDeduction(), 0f);
    }
}
