/*
 * Records per-firm module usage counters in the "cloudms-firm-usage" collection, using the
 * counting and grouping logic of ModuleUsageBase with firmID as the key field.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.model.FirmModuleUsage;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.interfaces.BeanInitiateInvoke;

import javax.inject.Inject;
import javax.inject.Named;

@Named("CloudFirmModuleUsageBO")
public class FirmModuleUsageBO extends ModuleUsageBase<FirmModuleUsage> implements BeanInitiateInvoke {

  @Inject
  protected FirmModuleUsageBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
    super(bf, "cloudms-firm-usage");
  }

  @Override
  protected Class<FirmModuleUsage> getClassConvetor() {
    return FirmModuleUsage.class;
  }

  @Override
  protected String fieldName() {
    // ModuleUsageBase uses this name in its match, filter, projection and grouping steps.
    return "firmID";
  }

  @Override
  protected String getFieldValue(FirmModuleUsage cpdto) {
    return cpdto.getFirmID();
  }

  @Override
  public void init() {
    // Each index starts with module and firmID followed by the time fields that the usage queries
    // filter on.
    ensureIndex("module,firmID,year,day,hour");
    ensureIndex("module,firmID,year,month");
    ensureIndex("module,firmID,year,week");
    ensureIndex("module,firmID,year,day");
  }

}
