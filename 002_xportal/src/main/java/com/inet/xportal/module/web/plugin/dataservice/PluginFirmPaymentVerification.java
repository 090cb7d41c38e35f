/*
 * Serves "plugin/payment/verification" by looking up a payment transaction through the static
 * proxy manager, using the payer ID and transaction ID from the request, and returns it as JSON.
 * The annotation names no role. A missing ID, a failed lookup and a null result all produce an
 * empty PaymentTransaction.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.model.PaymentTransaction;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("pluginpaymentverification")
@XPortalDataService(description = "Organization service")
@XPortalPageRequest(uri = "plugin/payment/verification", inherit = true, result = "json-xstream")
public class PluginFirmPaymentVerification extends PluginSubfirmAbstraction {

  @Override
  protected final WebDataService service(SiteDataModel siteModel, SubFirmProfile profile, AbstractBaseAction action, Map<String, Object> parameters)
      throws WebOSBOException {
    String principal = XParamUtils.getString("payeerID", parameters);
    String paymentID = XParamUtils.getString("transactionID", parameters);
    PaymentTransaction result = null;
    // The lookup runs only when a transaction ID is given; the payer ID is passed as read, even
    // when it is absent.
    if (StringUtils.hasLength(paymentID)) {
      try {
        result = FirmServiceUtil.proxyMngm().payment(principal, paymentID);
      } catch (Exception e) {
      }
    }

    if (result == null) {
      result = new PaymentTransaction();
    }
    return new ObjectWebDataservice(result);
  }

}
