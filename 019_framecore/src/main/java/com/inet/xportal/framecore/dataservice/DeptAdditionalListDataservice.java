/*
 * Lists the caller organisation's additional-task packages one page at a time as JSON. The paging
 * and filter parameters are read from the request and passed straight to
 * AdditionalPackageBO.query, scoped to the register's organ ID.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * 單位查詢自建任務接口服務
 * 
 * <pre>
 * 	orgname:String:收件單位名稱
 *  type:int:自建任務類型(預設0)
 *  status:String:自建任務狀態
 *  subject:String:自建任務名稱
 *  pageNumber:int:頁次(從0開始)
 *  pageSize:int:分頁大小
 * </pre>
 * 
 * 	URL：sphere/onegate/additional/list.html
 *
 */
@Named("onegateadditionallist")
@XPortalDataService(roles = { "$receiver" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/additional/list", result = "json-xstream", inherit = true)
public class DeptAdditionalListDataservice extends DeptBaseAbstraction {

	@Inject
	private AdditionalPackageBO packageBO;
	
	@Override
	protected WebDataService service(FirmRegisterDTO register,
			FirmProfileModel firm, SubFirmProfile subFirm,
			AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		
		int pageNumber = XParamUtils.getInteger("pageNumber", parameters, 0);
		// The defaults are page 0 and 20 per page; neither value is range-checked here.
		int pageSize = XParamUtils.getInteger("pageSize", parameters, 20);
		
		// The offset is pageNumber * pageSize, so page 2 with size 20 skips 40 records. status,
		// orgname and subject are passed as read, and type defaults to 0.
		return new ObjectWebDataservice(packageBO.query(register.getOrganiId(), XParamUtils.getString("status", parameters), 
				XParamUtils.getInteger("type", parameters, 0), XParamUtils.getString("orgname", parameters), 
				XParamUtils.getString("subject", parameters), pageNumber * pageSize, pageSize));
	}
}
