/*
 * Template base for data services that work on one additional package of the caller's
 * organization. Its final service method first checks the package parameter. It then loads the
 * package scoped to the register's organization ID, extracts a procedure ID from the package's
 * request data, and queries the dictionary entries for that organization and procedure. Finally it
 * hands the package and dictionary to the abstract overload that subclasses implement. Each failed
 * step records a violation on the action and throws, so a subclass only runs once every check has
 * passed.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalDictionaryBO;
import com.inet.xportal.framecore.model.AdditionalDictionary;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;

public abstract class DeptExternalAbstraction extends DeptBaseAbstraction {
  @Inject
  protected AdditionalPackageBO packageBO;

  @Inject
  protected AdditionalDictionaryBO dictionaryBO;

  /**
   * Marked final so every subclass goes through these checks. The steps must run in this order
   * because each lookup needs the value found before it; for example, the procedure ID is read
   * from the package that was just loaded.
   */
  @Override
  protected final WebDataService service(FirmRegisterDTO register, FirmProfileModel firm, SubFirmProfile subfirm, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    String packageID = XParamUtils.getString("package", params);
    if (!StringUtils.hasLength(packageID)) {
      logger.error("Package ID is required.");
      action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_MISSED"));
      throw new WebOSBOException("Bad request!");
    }

    // The register's organization ID goes into the lookup with the package ID, and a null result
    // is reported as PACKAGE_NOT_FOUND.
    AdditionalPackage pkg = this.packageBO.loadByOrganId(packageID, register.getOrganiId());
    if (pkg == null) {
      logger.error("Package ID {} is not found.", packageID);
      action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }

    String procedureID = PackageUtil.getProcedureID(pkg.getRequestData());
    if (!StringUtils.hasLength(procedureID)) {
      logger.error("Procedure ID is not found in {} package.", packageID);
      action.getViolation().add(new ViolationDTO("PROCEDURE", "PROCEDURE", 1, "PROCEDURE_NOT_FOUND"));
      throw new WebOSBOException("Bad request!");
    }
    SearchDTO<AdditionalDictionary> dictionary = this.dictionaryBO.query(register.getOrganiId(), procedureID);

    return this.service(register, firm, pkg, dictionary, action, params);
  }

  /**
   * Subclass hook that receives the loaded, non-null package together with the dictionary query
   * result for its procedure.
   */
  protected abstract WebDataService service(FirmRegisterDTO register, FirmProfileModel firm, AdditionalPackage pkg, SearchDTO<AdditionalDictionary> dictionary, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

}
