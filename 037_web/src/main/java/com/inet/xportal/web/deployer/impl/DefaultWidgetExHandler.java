/*
 * Writes and deletes widget content through the file system handler; its lookup, cleanup and init
 * methods do nothing here.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.List;

import org.apache.shiro.util.StringUtils;

/**
 * 自定义数据处理
 */
public class DefaultWidgetExHandler {

	/**
	 * 查找
	 */
	public String findWidgetEx(String site,String module,String key){	
		return null;
	}

	/**
	 * 清理
	 */
	public void cleanup(String site,List<String> kinds){	
		
	}
	
	/**
	 * 初始化现有数据
	 */
	public void init(String site){
		
	}
	
	/**
	 * 写入小部件
	 */
	public String execute(String site, String module,String id,String data) {		
		// Empty data writes nothing and yields null; otherwise the current time is the
		// modification stamp.
		if(StringUtils.hasLength(data)) return ConfigureLoader.INSTANCE.getFsHandler().writeWidget(site, module, id, data, System.currentTimeMillis());
		return null; 
	}
	
	/**
	 * 删除小部件
	 */
	public String execute(String site,String module,String id) {		
		ConfigureLoader.INSTANCE.getFsHandler().deleteWidget(site,module, id);
		return id; 
	}
	
}
