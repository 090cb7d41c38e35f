/*
 * Searches the caller organisation's additional-task packages and returns one page as JSON.
 * AdditionalPackageBO.queryBuilder supplies a base query from organ ID, status, type, orgname and
 * subject. Keyword, procedure, reply, assignment and appointment-window filters are then added to
 * that same query. How procedures are filtered depends on status. For REFUSE, only procedures
 * mapped to the process names from graphProcessEnabled are kept; otherwise the assign flag chooses
 * between mapped and unmapped procedures. Results are sorted newest requestTime first and paged by
 * offset and limit.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.data.DataStatus;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;
import com.inet.xportal.xdb.query.Criteria;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 自建任務查詢
 * 
 *    URL：sphere/onegate/additional/taskquery.html
 * 
 * 	<p> 查詢參數:</p>
 * 	 1) graphProcess:boolean:true:含簽核、false:不含簽核(預設false),當不輸入等同不含簽核. 
 * 	 2) status:String:狀態,不輸入時預設為 CREATED.
 * 	 3) assign:boolean:true:查詢已指派程辦的資料,false:僅查詢未指派程辦的資料,不輸入時預設為true
 * 	 4) replyForOrgID:boolean:true:有申覆,false:無申覆
 * 	 5) keyword:String:關鍵字
 * 	 6) procedure:String:程序辦事別編號
 * 	 7) warnHour:int:預約時間於幾小時內(預設-1,不限制)
 * 	 8) pageNumber:int:頁次(從0開始), pageSize:int:分頁大小
 */
@Named("onegateadditionaltaskquery")
@XPortalDataService(roles = { "$receiver" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/additional/taskquery", result = "json-xstream", inherit = true)
public class DeptAdditionalTaskQueryDataservice extends DeptBaseAbstraction {

	@Inject
	private AdditionalPackageBO packageBO;
	@Inject
	private ProdTaskUIMapBO uimapBO;
	
	@Override
	protected WebDataService service(FirmRegisterDTO register,
			FirmProfileModel firm, SubFirmProfile subFirm,
			AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		
		int pageNumber = XParamUtils.getInteger("pageNumber", parameters, 0);
		int pageSize = XParamUtils.getInteger("pageSize", parameters, 20); 
		String procedure = XParamUtils.getString("procedure", parameters);
		String keyword = XParamUtils.getString("keyword", parameters);
		int warnHour = XParamUtils.getInteger("warnHour", parameters, -1);
		// status defaults to CREATED, and the same value also picks the REFUSE or non-REFUSE
		// branch below.
		String status = XParamUtils.getString("status", parameters, DataStatus.CREATED.name());

		// The returned Query is extended in place by each later step, so every filter below joins
		// these base conditions.
		Query query = packageBO.queryBuilder(register.getOrganiId(), status, 
						XParamUtils.getInteger("type", parameters, 0), 0L, 
						XParamUtils.getString("orgname", parameters), 
						XParamUtils.getString("subject", parameters));
		
		// A match of the keyword in any one of the six fields is enough, and this or-group is
		// added to the query alongside the other filters.
		if (StringUtils.hasLength(keyword)) {
			/** 透過關鍵字, 查詢任務主旨,程辦,程辦案號,來文號,收件位置 */
			query.or(new Criteria[] {
				(Criteria) query.criteria("subject").like(keyword),
				(Criteria) query.criteria("requestData.procedureName").like(keyword),
				(Criteria) query.criteria("requestData.industryCode").like(keyword),
				(Criteria) query.criteria("requestData.serialNo").like(keyword),
				(Criteria) query.criteria("sourceAddress.organName").like(keyword),
				(Criteria) query.criteria("sourceAddress.organId").like(keyword)
			});
		}
		
		// This equality filter and the in or notIn filters below all apply to
		// requestData.procedureID.
		if (StringUtils.hasLength(procedure)) {
			/** 程序辦事別編號 */
			query.field("requestData.procedureID").equal(procedure);
		}
		
		// Computed before the status check because both branches that call uimapBO.procedures need
		// it; the unassigned branch does not use it.
		List<String> processNames = graphProcessEnabled(firm, subFirm, action, parameters);
		if (!DataStatus.REFUSE.name().equals(status)) {
			// replyForOrgID defaults to false, which keeps only packages whose request data has no
			// replyForOrgID.
			if (XParamUtils.getBoolean("replyForOrgID", parameters, false)) {
				/** 有申覆 */
				query.field("requestData.replyForOrgID").exists();
				
			} else {
				/** 無申覆 */
				query.field("requestData.replyForOrgID").doesNotExist();
			}
			
			// assign defaults to true, which keeps packages whose procedure is among those mapped
			// for this organ and these process names.
			if (XParamUtils.getBoolean("assign", parameters, true)) {
				/** 指派部門任務即可 */
				List<String> procedures = uimapBO.procedures(register.getOrganiId(), processNames);
				/** 透過簽核中是否有比對, 並沒有代表目前末端人員無相關案件. */
				query.field("requestData.procedureID").in(procedures);
				
			} else {
				/** 僅查詢未指派程辦案件 */
				query.field("requestData.procedureID").notIn(uimapBO.queryProcedure(register.getOrganiId()));
			}
			
		} else {
			/** 退件狀態, 僅查詢承辦的程辦案件 */
			List<String> procedures = uimapBO.procedures(register.getOrganiId(), processNames);
			query.field("requestData.procedureID").in(procedures);
		}
		
		// Only positive values filter, so 0 and the default -1 both leave appointment
		// unrestricted. For example, warnHour 3 at 10:00 keeps appointments before 13:00.
		if (warnHour > 0) {
			/** warnHour 為-1則表示查詢所有資料 */
			Calendar wDate = Calendar.getInstance();
			wDate.add(Calendar.HOUR, warnHour);
			query.field("appointment").lessThan(wDate.getTime());
		}
		
		// The offset is pageNumber * pageSize, so page 1 of size 20 starts at record 20; the
		// defaults are page 0 and size 20.
		query.order("-requestTime").offset(pageNumber * pageSize).limit(pageSize);
		return new ObjectWebDataservice(packageBO.query((QueryImpl) query));
	}
}
