/*
 * Serves CalFactory in-process by delegating to CalElementBO for elements and files and to
 * FirmConfigureBO for company settings. Query methods choose a CalElementBO call from the view
 * string, matched case-insensitively as range, week, week-0, week-1 or day. Most swap a null
 * result for an empty SearchDTO, list or CalElement, but the six-argument queryElement and
 * freeBusyElement can return null, including for any other view. Uploaded attachments go to the
 * element's binary store and are recorded on the element under their gridfs UUID, which downloads
 * and deletions later match. report fills a parameter map for DeptCalendarService.
 */
package com.inet.xportal.calbuilder.bo;

import com.inet.xportal.calbuilder.BuilderConstant;
import com.inet.xportal.calbuilder.api.CalFactory;
import com.inet.xportal.calbuilder.data.CalElementDTO;
import com.inet.xportal.calbuilder.data.CalFirmDTO;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.model.FirmConfigure;
import com.inet.xportal.calbuilder.report.DeptCalendarService;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.data.FileMeta;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;
import com.inet.xportal.web.annotation.XPortalRemoteAnnotation;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.FileInfoDTO;
import com.inet.xportal.web.interfaces.IStreamRead;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 *
 * 功能描述：客端服务代理
 *
 */
@Named("CalCDIFactoryBO")
@XPortalRemoteAnnotation(proxy = CalFactory.class, remote = false)
public class CalCDIFactoryBO implements CalFactory {
	
	/** 事件管理BO*/
	@Inject
	private CalElementBO elementBO;
	/** 配置信息 */
	@Inject
	private FirmConfigureBO configBO;
	
	
	
	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#calfirm(java.lang.String)
	 */
	public SearchDTO<CalFirmDTO> calfirm(String prefix) {
		SearchDTO<CalFirmDTO> result =  this.elementBO.firmQuery(prefix);
		// calfirm, location and configureProfile hand back an empty object instead of null when
		// nothing is found.
		if (result == null){
			result = new SearchDTO<CalFirmDTO>();
		}
		return result;
	}

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#location(java.lang.String, java.lang.String)
	 */
	public List<String> location(String organId, String keyword) {
		List<String> location = this.elementBO.location(organId, keyword);
		if (location == null){
			location = new ArrayList<String>();
		}
		return location;
	}

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#configureProfile(java.lang.String, int)
	 */
	public FirmConfigure configureProfile(String organId, int year) {
		FirmConfigure load = this.configBO.loadByOrganId(organId, year);
		// Also returns a blank FirmConfigure when no configuration matches the company and year.
		return  load != null ? load : new FirmConfigure();
	}
	
	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#mainboard(java.lang.String, java.lang.String, java.lang.String, int, int, int)
	 */
	public SearchDTO<CalElement> mainboard(String organId, String department, String mode, int year, int from, int to) {
	    // Each call forwards year, from and to in that order, and the week and day calls use only
	    // the first two.
	    SearchDTO<CalElement> mainboard = null;
	    if ("range".equalsIgnoreCase(mode)){
	        mainboard = this.elementBO.rangeCommunity(organId, department, year, from, to);
	    } else if ("week".equalsIgnoreCase(mode) || "week-0".equalsIgnoreCase(mode) || "week-1".equalsIgnoreCase(mode)) {
	        // The view string itself goes to CalElementUtil.weekStartDay, so week, week-0 and
	        // week-1 differ only in the start-day value it yields.
	        mainboard = this.elementBO.weekCommunity(organId, department, year, from, CalElementUtil.weekStartDay(mode));
	    } else if ("day".equalsIgnoreCase(mode)) {
	        mainboard = this.elementBO.dayCommunity(organId, department, year, from);
	    } 
	    // Any other mode, such as month, matches no branch and also ends here with an empty
	    // result.
	    if (mainboard == null){
	        mainboard = new SearchDTO<CalElement>();
	    }
        return mainboard;
	}

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#loadElement(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public CalElement loadElement(String organId, String uuid, String user, String dispatchType) {
		// A missing element yields a blank CalElement and no attendee update.
		CalElement load = this.elementBO.loadElement(organId, uuid);
		if (load == null){
			load = new CalElement();
		} else {
		    // dispatchType goes into the same argument slot that the five-argument overload fills
		    // with state, and the notes are null.
		    this.elementBO.updateAttendeeState(load, user, dispatchType, null); 
		}
		return load;
	}

    public CalElement loadElement(String application, String contextID, String user, String state, String notes) {
        // Unlike the four-argument overload, this one loads with the user, and the notes go
        // to the attendee update.
        CalElement calElement = this.elementBO.loadElement(application, contextID, user);
        if (calElement == null){
            calElement = new CalElement();
        } else {
            this.elementBO.updateAttendeeState(calElement, user, state, notes);
        }
        return calElement;
    }

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#queryElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public SearchDTO<CalElement> queryElement(String application, String contextID, String user) {
		SearchDTO<CalElement> result =  this.elementBO.queryElement(application, contextID, user);
		if (result == null){
			result = new SearchDTO<CalElement>();
		}
		return result;
	}

    /*
     * (non JavaDoc)
     * @see com.inet.xportal.calbuilder.api.CalFactory#search(java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, int, int, int)
     */
    public SearchDTO<CalElement> search(String organId, String department, String mode, String user,
            int state, int year, int from, int to) {
        SearchDTO<CalElement> result = null;
        // state 5: accepted elements only
        if ("range".equalsIgnoreCase(mode)) {
            // The accepted queries take neither user nor state. to reaches only the range
            // queries; week and day ignore it.
            if (state == 5) {
                result = this.elementBO.rangeAccepted(organId, department, year, from, to);
            } else {
                result = this.elementBO.rangeFirm(organId, department, user, year, from, to, state);
            }
        } else if ("week".equalsIgnoreCase(mode) || "week-0".equalsIgnoreCase(mode) || "week-1".equalsIgnoreCase(mode)) {
            if (state == 5) {
                result = this.elementBO.weekAccepted(organId, department, CalElementUtil.weekStartDay(mode), year, from);
            } else {
                result = this.elementBO.weekFirm(organId, department, user, year, from, CalElementUtil.weekStartDay(mode), state);
            }
        } else if ("day".equalsIgnoreCase(mode)) {
            if (state == 5) {
                result = this.elementBO.dayAccepted(organId, department, year, from);
            } else {
                result = this.elementBO.dayFirm(organId, department, user, year, from, state);
            }
        }
        // Also reached for an unrecognised mode, which returns an empty SearchDTO.
        if (result == null){
            result = new SearchDTO<CalElement>();
        }
        return result;
    }

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#nextAlert(java.lang.String)
	 */
	public SearchDTO<CalElement> nextAlert(String organId) {
		int[] ymwd = CalElementUtil.ymwd();
		Calendar instance = Calendar.getInstance();
		long start = instance.getTimeInMillis();
        // The window runs from now to 29 minutes later: at 10:00:00.000 the end is 10:29:00.000.
        instance.add(Calendar.MINUTE, 29);
        long end = instance.getTimeInMillis();
		return this.elementBO.nextMinutes(organId, false, ymwd, start, end);
	}

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#deleteElement(java.lang.String, java.lang.String)
	 */
	public CalElement deleteElement(String uuid, String user) {
		CalElement load = this.elementBO.loadElement(uuid, user);
		// Elements with mode 1, the ones updateElement runs through calendarBuilder, are not
		// removed; like a missing element they return a blank CalElement, so callers cannot tell
		// the two cases apart from the result.
		if (load == null || 1 == load.getMode()){
			load = new CalElement();
		} else {
		    // Removal goes through the loaded element, which is also what the caller gets back.
		    this.elementBO.remove(load);
		}
		return load;
	}
	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#updateElement(com.inet.xportal.calbuilder.data.CalElementDTO, java.lang.String, java.lang.String)
	 */
	public List<String> updateElement(CalElementDTO element, String siteID,
			String language) {
		List<String> result = null;
		// A uuid marks an existing element; for mode 1, calendarBuilder runs before the update, so
		// the save follows it.
		if (StringUtils.hasLength(element.getUuid())) {
			if (element.getMode() == 1){
    			result = this.elementBO.calendarBuilder(element, element.getAlias(), siteID, language);
    		}
    		this.elementBO.update(element.getUuid(), element);
    	} else {
    		// A new element is added first to obtain its uuid, which is copied onto the DTO before
    		// calendarBuilder runs; only mode 1 needs the second save.
    		String calUUID = this.elementBO.add(element);
    		element.setUuid(calUUID);
    		if (element.getMode() == 1){
    			result = this.elementBO.calendarBuilder(element, element.getAlias(), siteID, language);
    			this.elementBO.update(element.getUuid(), element);
    		}
    	}
		// Empty list when calendarBuilder did not run or returned null.
		return result == null ? new ArrayList<String>() : result;
	}

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#updateElement(com.inet.xportal.calbuilder.model.CalElement, com.inet.xportal.web.action.FileUploadAction)
	 */
	public CalElement updateElement(CalElement element, FileUploadAction action) {
		// Files, names and types are matched by index; the element is saved once after the loop
		// and only when at least one upload exists, even if fileInfoBuilder skipped every file.
		if (!CollectionUtils.isEmpty(action.getFileUpload())){
			for(int idx = 0; idx < action.getFileUpload().size(); idx++){
				this.fileInfoBuilder(element, action.getFileUpload().get(idx), action.getFileName(idx), action.getFileType(idx));
			}
			this.elementBO.update(element.getUuid(), element);
		}
		return element;
	}
	/**
	 * 自定义附件操作 (remote)
	 * @param uuid
	 * @param fileInfoDTOs
	 * @return	文件信息
	 */
	public CalElement updateElement(String uuid, List<FileInfoDTO> fileInfoDTOs) {
		// Unlike the upload-action overload, this one loads the element by uuid and returns a
		// blank CalElement for an empty list or an unknown uuid.
		if (CollectionUtils.isEmpty(fileInfoDTOs)){
			return new CalElement();
		}
		CalElement element = this.elementBO.load(uuid);
		if (element != null){
			for(FileInfoDTO info : fileInfoDTOs){
				// Stored names get a millisecond prefix, so a.pdf uploaded at time 1234 is kept as
				// 1234-a.pdf.
				this.fileInfoBuilder(element, info.getFile(), System.currentTimeMillis() + "-" + info.getFilename(), info.getMimetype());
			}
			this.elementBO.update(uuid, element);
		}
		if (element == null){
			element = new CalElement();
		}
		return element;
	}
	
	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#deleteFile(java.lang.String, java.lang.String, java.util.List)
	 */
	public CalElement deleteFile(String organId, String uuid,
			List<String> fileUUID) {
		// An empty or null list returns a blank CalElement without loading anything.
		if (CollectionUtils.isEmpty(fileUUID)){
			return new CalElement();
		}
		CalElement element = this.elementBO.loadElement(organId, uuid);
		// Only elements in mode 0 or 1 are changed; others, and elements with no attachments, come
		// back untouched and unsaved.
		if (element != null && (element.getMode() == 0 || element.getMode() == 1) ){
			if (!CollectionUtils.isEmpty(element.getAttachments())){
				for(String item : fileUUID){
					// The probe FileMeta carries only the gridfs UUID, so matching depends on how
					// FileMeta compares instances.
					FileMeta meta = new FileMeta();
					meta.setGridfsUUID(item);
					if (element.getAttachments().contains(meta)){
						// The stored binary is removed before its metadata entry; UUIDs not on the
						// element are ignored.
						this.elementBO.getBinaryBO().remove(item);
						element.getAttachments().remove(meta);
					}
				}
				// Saved once after the loop, even when no UUID matched.
				this.elementBO.update(uuid, element);
			}
		}
		if (element == null){
			element = new CalElement();
		}
		return element;
	}

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#downloadFile(java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.inet.xportal.web.action.FileDownloadAction)
	 */
	public Object downloadFile(String uuid, String user, final String fileUUID, String disposition, FileDownloadAction action) {
		// Holders of the calendar reviewer role load with the extra true flag; everyone else uses
		// the two-argument load.
		if (action.matchedRoles(new String[]{BuilderConstant.CALENDAR_REVIEWER})) {
		    return this.downloadFile(this.elementBO.loadElement(uuid, user, true), fileUUID, disposition, action);
		} else {
		    return this.downloadFile(this.elementBO.loadElement(uuid, user), fileUUID, disposition, action);
		}
	}
	
	/**
	 * 文件下载临时服务提供
	 * @param element
	 * @param fileUUID
	 * @param disposition
	 * @param action
	 * @return 下载结果，找不到附件时为FAIL
	 */
	public Object downloadFile(CalElement element, final String fileUUID,
			String disposition, FileDownloadAction action) {
		FileMeta meta = new FileMeta();
		meta.setGridfsUUID(fileUUID);
		// indexOf stays -1 when the element or its attachment list is null or the UUID is not
		// listed, which leads to FAIL.
		final int indexOf = element == null || element.getAttachments() == null ? -1 : element.getAttachments().indexOf(meta);
		if (indexOf >= 0){
			final FileMeta fileMeta = element.getAttachments().get(indexOf);
			// inline and pdf both call service with true, the embedded-display branch; any other
			// disposition, including null, passes false.
			if ("inline".equalsIgnoreCase(disposition) || "pdf".equalsIgnoreCase(disposition)){
				/**  内嵌显示 **/
				return action.service(true, fileMeta.getMimetype(), fileMeta.getFile(), new IStreamRead() {
					/**
					 * @param out 数据写出流
					 */
    				public void read(OutputStream out) {
    				    // fileUUID is final because the anonymous IStreamRead captures it; the
    				    // bytes are written when the action calls read.
    				    CalCDIFactoryBO.this.elementBO.getBinaryBO().getLast(fileUUID, out);
    				}
    			});
			} else{
				/** 普通文件下载 **/
				return action.service(false, fileMeta.getMimetype(), fileMeta.getFile(), new IStreamRead() {
					/**
					 * @param out 数据写出流
					 */
    				public void read(OutputStream out) {
    					CalCDIFactoryBO.this.elementBO.getBinaryBO().getLast(fileUUID, out);
    				}
    			});
			}
		}
		// Returned as a plain string, so callers must check the type of the result.
		return "FAIL";
	}

    /**
     * (non JavaDoc)
     * @param fileUUID
     * @param responseFile 数据写出临时文件
     * @return FileInfoModel
     */
    public FileInfoModel downloadFile(String fileUUID, File responseFile) {
        // Writes the stored file into responseFile and returns the model that getLast gives back.
        return this.elementBO.getBinaryBO().getLast(fileUUID, responseFile);
    }
	
	/**
	 * 文件上传函数
	 * @param element
	 * @param file
	 * @param fileFileName
	 * @param fileFileType
	 * @return
	 */
	private  boolean fileInfoBuilder(CalElement element, File file, String fileFileName, String fileFileType){
		// Missing, null or zero-length files are skipped and the method returns false without
		// touching the element.
		if (file != null && file.exists() && file.length() > 0){
			FileInfoModel buildFileInfo = this.fileInfoBuilder(fileFileName, fileFileType, file, element.getUuid());
			// The id returned by the binary store becomes the model's gridfs UUID before it is
			// attached, and that is the key downloadFile and deleteFile later match.
			buildFileInfo.setGridfsUUID(this.elementBO.getBinaryBO().add(file, buildFileInfo));
			element.getAttachments().add(buildFileInfo);
			return true;
		}
		return false;
	}
	/**
	 * 文件模型构造
	 * @param fileName
	 * @param fileType
	 * @param file
	 * @param folder
	 * @return
	 */
	private FileInfoModel fileInfoBuilder(String fileName, String fileType, File file, String folder){
	    FileInfoModel fileInfo = this.elementBO.getBinaryBO().getFileModel(file, fileType, fileName);
		// The MIME type from getFileModel is kept; the supplied type is used only when that is
		// empty or null.
		if (!StringUtils.hasLength(fileInfo.getMimetype())){
			fileInfo.setMimetype(fileType);
		}
		// The name is the given file name and the folder is the owning element's uuid.
		fileInfo.setFile(fileName);
		fileInfo.setFolder(folder);
		return fileInfo;
	}



	/**
	 * (non 
	 * JavaDoc)
	 * @param organId 公司ID
	 * @param department 用户部门（检索共享权限日历）
	 * @param mode 日历类型
	 * @param year 加载年份
	 * @param from 开始参数（周/日视图时为周或日）
	 * @param to 结束参数（仅range视图）
	 * @return
	 */
	public JSONObject report(String organId, String department, String mode, int year, int from, int to) {
		// An unknown company yields an empty JSONObject and the report service is not called.
		CalFirmDTO firm = this.elementBO.firmLoad(organId);
		if (firm == null){
			return new JSONObject();
		}
		Map dataProvider = new HashMap();
		dataProvider.put("subfirm", firm);
		dataProvider.put("department", department);
		dataProvider.put("year", year);
		// Keys depend on mode: range adds from and to, the week modes add week, day adds day, and
		// any other mode leaves just subfirm, department and year; e.g. week with from 12 gives
		// year plus week 12.
		if ("range".equalsIgnoreCase(mode)){
			dataProvider.put("from", from);
			dataProvider.put("to", to);
		} else if ("week".equalsIgnoreCase(mode) || "week-0".equalsIgnoreCase(mode) || "week-1".equalsIgnoreCase(mode)) {
			dataProvider.put("week", from);
		} else if ("day".equalsIgnoreCase(mode)) {
			dataProvider.put("day", from);
		} 
		// The report service is looked up from the web context cache on each call, and its result
		// is cast to JSONObject.
		final DeptCalendarService dcs = WebContext.INSTANCE.cache().getBean(DeptCalendarService.class);
		return (JSONObject)dcs.invoke(dataProvider);
	}

	/* (non JavaDoc)
	 * @see com.inet.xportal.calbuilder.api.CalFactory#loadElement(java.lang.String, int, java.lang.String, java.lang.String, java.lang.String)
	 */
	public CalElement loadElement(String uuid, int mode, String user, String organId, String department) {
		return this.elementBO.loadElement(uuid, mode, user, organId, department);
	}

    /* (non JavaDoc)
     * @see com.inet.xportal.calbuilder.api.CalFactory#cancelElement(com.inet.xportal.calbuilder.data.CalElementDTO, java.lang.String, java.lang.String)
     */
    public CalElement cancelElement(CalElementDTO dto, String siteID, String language) {
        // mode is set to 3 before calendarCancel runs and before the DTO is saved.
        dto.setMode(3);
        this.elementBO.calendarCancel(dto, siteID, language);
        // Saved under the DTO's own uuid.
        this.elementBO.update(dto.getUuid(), dto);
        return dto;
    }

    /* (non JavaDoc)
     * @see com.inet.xportal.calbuilder.api.CalFactory#queryElement(java.lang.String, java.lang.String, java.lang.String, int, int, int)
     */
    public SearchDTO<CalElement> queryElement(String organId, String department, String view, int year, int from, int to) {
        SearchDTO<CalElement> queryElement = null;
        if ("range".equalsIgnoreCase(view)){
            // No null fallback here: an unknown view or a null query result returns null.
            queryElement =this.elementBO.rangeFirm(organId, department, year, from, to);
        } else if ("week".equalsIgnoreCase(view) || "week-0".equalsIgnoreCase(view) || "week-1".equalsIgnoreCase(view)) {
            queryElement =this.elementBO.weekFirm(organId, department, year, from, CalElementUtil.weekStartDay(view));
        } else if ("day".equalsIgnoreCase(view)) {
            queryElement =this.elementBO.dayFirm(organId, department, year, from);
        }
        return queryElement;
    }

    /*
     * (non JavaDoc)
     * @see com.inet.xportal.calbuilder.api.CalFactory#freeBusyElement(java.lang.String, java.lang.String, com.inet.xportal.nosql.web.data.PairValueDTO, int, int, int)
     */
    public SearchDTO<CalElement> freeBusyElement(String prefix, String view, PairValueDTO member, int year, int from, int to) {
        SearchDTO<CalElement> queryElement = null;
        if ("range".equalsIgnoreCase(view)){
            // Names and values are comma-split into lists, so a name of a,b becomes [a, b]; a null
            // or empty string passes null instead, and member itself must not be null.
            queryElement = this.elementBO.rangeFreeBusy(prefix, 
                    StringUtils.hasLength(member.getName()) ? CollectionUtils.asList(member.getName().split(",")) : null, 
                    StringUtils.hasLength(member.getValue()) ? CollectionUtils.asList(member.getValue().split(",")) : null, year, from, to);
        } else if ("week".equalsIgnoreCase(view) || "week-0".equalsIgnoreCase(view) || "week-1".equalsIgnoreCase(view)) {
            queryElement = this.elementBO.weekFreeBusy(prefix, 
                    StringUtils.hasLength(member.getName()) ? CollectionUtils.asList(member.getName().split(",")) : null, 
                    StringUtils.hasLength(member.getValue()) ? CollectionUtils.asList(member.getValue().split(",")) : null, year, from, CalElementUtil.weekStartDay(view));
        } else if ("day".equalsIgnoreCase(view)) {
            queryElement = this.elementBO.dayFreeBusy(prefix, 
                    StringUtils.hasLength(member.getName()) ? CollectionUtils.asList(member.getName().split(",")) : null, 
                    StringUtils.hasLength(member.getValue()) ? CollectionUtils.asList(member.getValue().split(",")) : null, year, from);
        }
        return queryElement;
    }
}
