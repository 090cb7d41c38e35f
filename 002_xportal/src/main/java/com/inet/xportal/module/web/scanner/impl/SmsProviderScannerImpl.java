/*
 * Turns each scanned class that carries SmsAnnotation and passes the inherited isExtendedFrom
 * check against SmsService into a NotifyProvider. It then adds that provider to the
 * NotifyProviderBO taken from the WebContext cache.
 */
package com.inet.xportal.module.web.scanner.impl;

import com.inet.xportal.module.web.bo.NotifyProviderBO;
import com.inet.xportal.module.web.model.NotifyProvider;
import com.inet.xportal.module.web.plugin.SMSServiceProvider;
import com.inet.xportal.protocol.annotation.SmsAnnotation;
import com.inet.xportal.protocol.sms.SmsService;
import com.inet.xportal.web.annotation.XPortalAnnotationScanner;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.scanner.AnnotationScanner;

import org.apache.shiro.util.ClassUtils;

@XPortalAnnotationScanner(annotations = { "com.inet.xportal.protocol.annotation.SmsAnnotation" }, afterCreated = true)
public class SmsProviderScannerImpl extends AnnotationScanner {
  @Override
  public void analysis(String className) {
    Class<?> classes = ClassUtils.forName(className);
    // Classes that fail either check are skipped, so analysis leaves no trace for them.
    if (classes.isAnnotationPresent(SmsAnnotation.class)
        && isExtendedFrom(classes, SmsService.class)) {
      SmsAnnotation smsAnnotation = classes
          .getAnnotation(SmsAnnotation.class);
      NotifyProvider provider = new NotifyProvider();
      provider.setName(smsAnnotation.name());
      // The bean class is always SMSServiceProvider, and the scanned class is stored separately as
      // the SMS class.
      provider.setBeanClass(SMSServiceProvider.class);
      provider.setSmsClass(classes);
      
      // payment
      provider.setPrice(smsAnnotation.price());
      provider.setCurrencyCode(smsAnnotation.currency());
      // add to service
      NotifyProviderBO bo = WebContext.INSTANCE.cache().getBean(
          NotifyProviderBO.class);
      // The BO is looked up from the WebContext cache on every matching class, not held in a
      // field.
      bo.add(provider);
    }
  }
}
