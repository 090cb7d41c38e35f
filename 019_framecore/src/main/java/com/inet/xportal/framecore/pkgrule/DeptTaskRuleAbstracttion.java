/*
 * Resolves the workflow graph for an additional package, checks the package against its task
 * request, and copies a task's latest binary into a file store. graphID reads the procedure ID
 * from the request data and looks up the organ's ProdTaskUIMap for it. It falls back to the
 * inherited graph when the procedure ID is empty or no mapping is found. ruleBiz loads the
 * TaskRequest named in the request data and passes it to the subclass's bizUpdateVerify.
 * binaryUpdate stages the latest binary in a temporary file, replaces the stored copy, and then
 * removes the temporary file.
 */
package com.inet.xportal.framecore.pkgrule;

import com.inet.xportal.framecore.bo.ProdTaskUIMapBO;
import com.inet.xportal.framecore.model.ProdTaskUIMap;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.TaskBinaryBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.data.FileAttachment;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.itask.model.TaskRequest;
import com.inet.xportal.itask.rule.AdditionalService;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;

import java.io.File;

import javax.inject.Inject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeptTaskRuleAbstracttion extends AdditionalService {
	/**
	 * Protected so that subclasses log through the same logger.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(DeptTaskRuleAbstracttion.class);

	@Inject
	protected TaskRequestBO taskRequestBO;

	@Override
	public final String graphID(AdditionalPackage pinfo) throws WebOSBOException {
		String proID = PackageUtil.getProcedureID(pinfo.getRequestData());
		logger.debug("Procedure matched : {}", proID);
		// hasLength is false for both null and empty, so either one skips the mapping lookup.
		if (StringUtils.hasLength(proID)) {
			ProdTaskUIMapBO prodTaskBO = WebContext.INSTANCE.cache().getBean(ProdTaskUIMapBO.class);
			ProdTaskUIMap prod = prodTaskBO.loadByProcedure(pinfo.getOrganId(), proID);
			logger.debug("Found prodTaskUI: {}", prod);
			if (prod != null) return prod.getGraphID();
		}
		// Reached when there is no procedure ID or no mapping for it.
		return super.graphID(pinfo);
	}

	/**
	 * Returns false when the request data carries no task ID.
	 */
	public final boolean ruleBiz(AdditionalPackage pinfo) throws WebOSBOException {
		String taskID = PackageUtil.getTaskRequestID(pinfo.getRequestData());
		if (StringUtils.hasLength(taskID)) {
			// Throwable is caught around both the load and bizUpdateVerify, so any failure from
			// either call is logged and reported as false.
			try {
				return bizUpdateVerify(pinfo, taskRequestBO.load(taskID));
			} catch (Throwable th) {
				logger.warn("Task request {} load fail.", taskID, th);
				return false;
			}
		}
		return false;
	}

	/**
	 * 驗證業務資料
	 * @param pinfo 附加資料包
	 * @param task 任務申請
	 * @return 驗證結果
	 * @throws WebOSBOException
	 */
	protected abstract boolean bizUpdateVerify(AdditionalPackage pinfo, TaskRequest task) throws WebOSBOException;

	/**
	 * 更新檔案資訊，可以多次覆蓋
	 * @param organID 單位代碼
	 * @param fileBO 檔案業務物件
	 * @param file 檔案資訊
	 */
	protected final void binaryUpdate(String organID, AbstractBaseFileBO<FileDTO> fileBO, FileAttachment file) {
		File pdfFile = new File(WebContext.INSTANCE.tmpSystemPath(), file.getContentID() + ".tmp");
		try {
			TaskBinaryBO binary = WebContext.INSTANCE.cache().getBean(TaskBinaryBO.class);
			binary.getLast(file.getContentID(), pdfFile);
			// Only a non-empty staged file replaces the stored copy. If getLast writes nothing,
			// the earlier copy stays in place.
			if (pdfFile.exists() && pdfFile.length() > 0) {
				// Removes the copy kept under this organ folder and filename before adding, so
				// repeated calls keep one entry per name.
				fileBO.removeByFolder(organID, file.getFilename());
				FileInfoModel info = new FileInfoModel();
				info.setFolder(organID);
				info.setFile(file.getFilename());
				info.setFieldname(file.getFieldname());
				info.setMimetype(file.getMimetype());
				// The size comes from the attachment metadata, not from the length of the staged
				// file.
				info.setSize(file.getSize());
				fileBO.add(pdfFile, info);
			}
		} catch (Throwable th) {
			// Errors are logged and swallowed, so the caller gets no signal that the update
			// failed.
			logger.warn("File {} load fail. {}", file.getFilename(), th);
		} finally {
			// Runs on success and on failure, so the staged temporary file does not stay on disk.
			if (pdfFile.exists()) pdfFile.delete();
		}
	}
	
}
