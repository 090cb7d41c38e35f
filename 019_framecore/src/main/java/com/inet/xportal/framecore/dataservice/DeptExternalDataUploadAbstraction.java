/*
 * Shared upload step for task-based external data. After the FirmTaskLoadAbstraction parent has
 * loaded the task, it passes the task request, the caller's alias, the description parameter, the
 * action and the params to requestBO.update. It then returns the open task.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.itask.bizdataservice.FirmTaskLoadAbstraction;
import com.inet.xportal.itask.data.TaskOpenDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

public class DeptExternalDataUploadAbstraction extends FirmTaskLoadAbstraction{
  @Override
  protected WebDataService pluginBuilder(TaskOpenDTO open, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
    logger.debug("DeptExternalDataUploadDataservice data upload...");
    // The cast requires that the request was dispatched through a FileUploadAction, as the upload
    // subclass configures; any other action type fails with ClassCastException here.
    this.requestBO.update(open.getRequest(), SecurityUtil.getAlias(), XParamUtils.getString("description", params), (FileUploadAction) action, params);
    logger.debug("DeptExternalDataUploadDataservice data upload done!");
    return new ObjectWebDataservice(open);
  }

}
