package com.inet.xportal.calbuilder.api;

import com.inet.xportal.calbuilder.data.CalElementDTO;
import com.inet.xportal.calbuilder.data.CalFirmDTO;
import com.inet.xportal.calbuilder.model.CalElement;
import com.inet.xportal.calbuilder.model.FirmConfigure;
import com.inet.xportal.nosql.web.data.PairValueDTO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.action.FileUploadAction;

import java.util.List;

import net.sf.json.JSONObject;

/**
 *
 * 功能描述：网关服务方法定义
 *
 */
public interface CalFactory {
	
	/**
	 * 获取组织下面子组织
	 * @param prefix 多租户标识
	 * @return SearchDTO<CalFirmDTO>
	 */
	SearchDTO<CalFirmDTO> calfirm(String prefix);
	
	/**
	 * 获取全部组织名称
	 * @param organId 多租户标识
	 * @param keyword
	 * @return List<String>
	 */
	List<String> location(String organId, String keyword);
	
	/**
	 * 获取组织配置
	 * @param organId 多租户标识
	 * @param year 配置过滤时间
	 * @return FirmConfigure
	 */
	FirmConfigure configureProfile(String organId, int year);
	
	/**
	 * 获取日历数据
	 * @param organId 多租户标识
	 * @param department 用户部门（检索共享权限日历）
	 * @param mode 时间模式（range/week/day）
	 * @param year 时间参数
	 * @param from 时间参数
	 * @param to 时间参数
	 * @return SearchDTO<CalElement>
	 */
	SearchDTO<CalElement> mainboard(String organId, String department, String mode, int year, int from, int to);
	
	/**
	 * 日程明细信息（日程提醒）
	 * @param organId 多租户标识
	 * @param uuid 日程Id
	 * @param user 参与人
	 * @param dispatchType 手机类型
	 * @return CalElement
	 */
	CalElement loadElement(String organId, String uuid, String user, String dispatchType);
	
	/**
	 * 日程明细信息（日程提醒）
	 * @param application
	 * @param contextID
	 * @param user 参与人
	 * @param state
	 * @param notes
	 * @return CalElement
	 */
	CalElement loadElement(String application, String contextID, String user, String state, String notes);
	
	/**
	 * 按条件筛选日程
	 * @param application
	 * @param contextID
	 * @param user 参与人
	 * @return SearchDTO<CalElement>
	 */
	SearchDTO<CalElement> queryElement(String application, String contextID, String user);
	
	/**
	 * 重载通用检索函数
	 * @param organId 多租户标识
	 * @param department 用户部门（检索共享权限日历）
	 * @param mode 视图模式（range/week/day）
	 * @param user 参与人
	 * @param state 会议状态
	 * @param year 检索时间
	 * @param from 检索时间
	 * @param to 辅助参数
	 * @return SearchDTO<CalElement>
	 */
    SearchDTO<CalElement> search(String organId, String department, String mode, String user,
            int state, int year, int from, int to);
	
	/**
	 * 即将进行中的日程
	 * @param organId 多租户标识
	 * @return SearchDTO<CalElement>
	 */
	SearchDTO<CalElement> nextAlert(String organId);
	
	/**
	 * 日程附件下载
	 * @param uuid 日程Id
	 * @param user 用户id
	 * @param fileUUID 文件存储ID
	 * @param disposition inline/attachment/pdf
	 * @return Object
	 */
	Object downloadFile(String uuid, String user, String fileUUID, String disposition, FileDownloadAction action);
	
	/**
	 * 日程删除文件
	 * @param organId 公司id
	 * @param uuid 日程Id
	 * @param fileUUID 文件存储ID
	 * @return CalElement
	 */
	CalElement deleteFile(String organId, String uuid, List<String> fileUUID);
	
	/**
	 * 保存或更新日程
	 * @param element 内置日程模型
	 * @param siteID 公司id
	 * @param language 辅助参数
	 * @return List<String>
	 */
	List<String> updateElement(CalElementDTO element, String siteID, String language);
	
	/**
	 * 保存日程附件
	 * @param element 内置日程模型
	 * @param action 上传请求
	 * @return CalElement
	 */
	CalElement updateElement(CalElement element, FileUploadAction action);
	
	/**
	 * 删除日程
	 * @param uuid 日程id
	 * @param user 用户id
	 * @return CalElement
	 */
	CalElement deleteElement(String uuid, String user);
	/**
	 * 取消日程
	 * @param dto 日程模型
	 * @param siteID 多租户标识
	 * @param language 辅助参数
	 * @return CalElement
	 */
	CalElement cancelElement(CalElementDTO dto, String siteID, String language);
	
	/**
	 * @param organId 组织Id
	 * @param department 部门Id(检索共享权限日历)
	 * @param mode 周期标识
	 * @param year 年份
	 * @param from 开始参数（周/日视图时为周或日）
	 * @param to 结束参数（仅range视图）
	 * @return JSONObject
	 */
	JSONObject report(String organId, String department, String mode, int year, int from, int to);
	
	/**
	 * @param uuid 日程id 
	 * @param mode
	 * @param user 用户id
	 * @param organId 公司id
	 * @param department
	 * @return CalElement
	 */
	CalElement loadElement(String uuid, int mode, String user, String organId, String department);
	
	/**
	 * 按年月日查找数据
	 * @param organId 多租户标识
	 * @param department 用户部门（检索共享权限日历）
	 * @param view 视图模式（range/week/day）
	 * @param year 时间参数
	 * @param from 时间参数
	 * @param to 时间参数
	 * @return SearchDTO<CalElement>
	 */
	SearchDTO<CalElement> queryElement(String organId, String department, String view, int year, int from, int to);

    /**
     * 查询忙闲日程
     * @param prefix 多租户标识
     * @param view 视图模式（range/week/day）
     * @param member 逗号分隔的名称与值
     * @param year 时间参数
     * @param from 时间参数
     * @param to 时间参数
     * @return SearchDTO<CalElement>
     */
    SearchDTO<CalElement> freeBusyElement(String prefix, String view, PairValueDTO member, int year, int from, int to);
}
