/*
 * Gathers record statistics from the remote firms registered for the current site, either from
 * every remote at once or only from the remote whose URI equals the "firm" parameter. The date
 * window comes from explicit "start"/"end" parameters or, when both are missing, from "month" and
 * an optional "year" resolved by DateUtils. For all firms, one OGateStatisticTask per remote runs
 * in a TaskExecutor sized to the remote count, and the outputs become a list of FirmRecordsDTO.
 * For a single firm the task runs on the calling thread and its output is wrapped in one
 * RecordStatisticDTO.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.concurence.TaskExecutor;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.data.FirmRecordsDTO;
import com.inet.xportal.service.web.data.RecordStatisticDTO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateStatisticTask;
import com.inet.xportal.service.web.utils.DateUtils;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named(value = "ogstatistic")
@XPortalDataService(description = "Onegate firms statistic service")
public class OGStatisticDataservice extends AbstractFirmDataservice {
	
	@Inject
	private AdministrativeFirmBO firmBO;
	
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String suuid =  XParamUtils.getString("firm", params);
		Date start = XParamUtils.getDate("start", params);
		Date end = XParamUtils.getDate("end", params);
		String type = XParamUtils.getString("agency", params);
		Integer month = XParamUtils.getInterger("month", params);
		Integer year = XParamUtils.getInterger("year", params);
		
		// An empty agency string becomes null, so the tasks get no agency filter rather than an
		// empty one.
		if( !StringUtils.hasLength(type)){
			type = null;
		}
		// The month shortcut applies only when both explicit dates are absent; if just one of
		// start or end is given, month is ignored and the tasks get that partial range.
		if( start == null && end == null && month!=null){
			Date[] dates = null;
			if(year==null){
				dates = DateUtils.getByMonth(month);
			}else{
				dates = DateUtils.getByMonth(month,year);
			}
			start = dates[0];
			end = dates[1];
		}
		List<AdministrativeFirmModel> remotes = firmBO.queryFirmRemote(action.getSiteID());
	
		if(remotes ==null || remotes.isEmpty()){
			return null;
		}
		
		if( !StringUtils.hasLength(suuid)){ //ko chỉ định firm
			OGateStatisticTask[] tasks = new OGateStatisticTask[remotes.size()];
			int count = 0;
			// Maps remote URI to firm name so each executor output can be labeled; an output key
			// that is not one of these URIs gets a null name.
			Map<String, String> firmNames = new HashMap<>();
			for(AdministrativeFirmModel remote: remotes){
				firmNames.put(remote.getRemoteURI(), remote.getName());
				
				if( start == null && end == null){
					tasks[count++] = new OGateStatisticTask(remote.getRemoteURI(), type);
				}else{		
					tasks[count++] = new OGateStatisticTask(remote.getRemoteURI(), start, end,type);
				}
			}
			List<FirmRecordsDTO> results = new ArrayList<>();
			
			TaskExecutor executor = new TaskExecutor(remotes.size());
			try {
				HashMap<String, List> outputs = executor.execute(tasks);
				
				// The range is filled in only after the tasks ran, so tasks built without dates
				// keep their own default while every FirmRecordsDTO still gets concrete start and
				// end times.
				if(start == null && end ==null){
					Date[] dates = DateUtils.getDate(3);
					start = dates[0];
					end = dates[1];
				}
				
				if(outputs!=null && !outputs.isEmpty()){
					for(String firm: outputs.keySet()){
						results.add(new FirmRecordsDTO(firmNames.get(firm),firm,outputs.get(firm), start.getTime(), end.getTime()));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// The executor is shut down here as well because the early return skips the
				// shutdown below.
				executor.shutdown();
				return null;
			}
			executor.shutdown();
			
			return new ListWebDataservice<FirmRecordsDTO>(results);
		}else{
			String remoteURI = null;
			// Only an exact match against a registered remote URI is queried; an unknown firm
			// yields null.
			for(AdministrativeFirmModel remote: remotes){
				if(suuid.equals(remote.getRemoteURI())){
					remoteURI = remote.getRemoteURI();
					break;
				}
			}
			if(remoteURI == null){
				return null;
			}
			OGateStatisticTask task = null;
			if(start == null && end ==null){
				task = new OGateStatisticTask(remoteURI,  type);
			}else{
				task = new OGateStatisticTask(remoteURI, start, end, type);
			}
			try {
				// The task runs synchronously, and start and end go in as resolved, so both are
				// null here when neither dates nor month were given.
				return new ObjectWebDataservice<>(new RecordStatisticDTO(task.call(), start, end));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

}
