/*
 * Keeps a running size per firm and module in the "cloudms-firm-quotation" collection.
 * quotationUpdate adds a change to the stored size, or creates the record, and query can return
 * one summed size per firm instead of per-module rows.
 */
package com.inet.xportal.cloud.bo;

import com.inet.xportal.cloud.model.FirmQuotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.MagicBaseContent;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.GroupOperator;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("CloudFirmQuotationBO")
public class FirmQuotationBO extends MagicBaseContent<FirmQuotation> {

  @Inject
  protected FirmQuotationBO(@ContentContext(context = "CloudMngm") MagicContentBF bf) {
    super(bf, "cloudms-firm-quotation");
  }

  public FirmQuotation loadByFirmID(String firmID, String module) throws WebOSBOException {
    QueryImpl query = (QueryImpl) ((Query) new QueryImpl()
            .field("firmID").equal(firmID))
            .field("module").equal(module);
    return (FirmQuotation) super.load(query);
  }

  public SearchDTO<FirmQuotation> query(boolean sum) throws WebOSBOException {
    // An empty keyword adds no firmID filter, so all firms are returned.
    return query("", sum);
  }

  public SearchDTO<FirmQuotation> query(String keyword, boolean sum) throws WebOSBOException {
    QueryImpl query = new QueryImpl();
    if (StringUtils.hasLength(keyword)) {
      // The keyword must equal firmID exactly; this is not a partial match.
      query.field("firmID").equal(keyword);
    }
    if (sum) {
      // With sum set, rows are grouped by firmID and their sizes are added, giving one total per
      // firm across all modules.
      query
              .projection(new String[]{"firmID", "size"})
              .group(GroupOperator.FIRST, new String[]{"firmID"})
              .group(GroupOperator.SUM, false, new String[]{"size"});
    }

    return super.query(query);
  }

  public void quotationUpdate(String firmID, String module, long quotation) throws WebOSBOException {
    FirmQuotation size = loadByFirmID(firmID, module);
    if (size == null) {
      size = new FirmQuotation();
      // A new record never starts below zero: a first update of -30 stores 0.
      size.setSize(quotation > 0 ? quotation : 0);
      size.setFirmID(firmID);
      size.setModule(module);
      super.add(size);
    } else {
      // An existing record adds the change as a signed amount, so a size of 100 with -30 becomes
      // 70. A change large enough can take it below zero.
      size.setSize(size.getSize() + quotation);
      super.update(size.getUuid(), size);
    }
  }

  @Override
  protected Class<FirmQuotation> getClassConvetor() {
    return FirmQuotation.class;
  }

}
