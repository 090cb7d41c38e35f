/*
 * Base for handlers that deploy static files such as fonts and scripts. Content already held in
 * the inherited resources map is streamed by load; resourceDeployed writes a file only when the
 * file system handler reports it due; update re-deploys on an "INETCLOUD-REQUESTED" action and
 * remove deletes the file. Subclasses say where files live through resourcePath.
 */
package com.inet.xportal.web.deployer.impl;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.DeployHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.inet.xportal.util.FileUtil;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;

import org.apache.shiro.util.StringUtils;

/**
 * 处理器
 */
public abstract class FileDeployAbstraction  extends DeployHandler {
	
	
	/**
	 * extention is off
	 */
	@Override
	protected boolean extentionOff(){
		return false;
	}
	
	
	/**
	 * 加载数据
	 */
	public int load(String site,String key, String module, String uri,OutputStream out) {
		// Returns -1 for an empty key, 1 when the resource was streamed to out, and 0 when it is
		// unknown.
		if(!StringUtils.hasLength(key)) return -1;
		String ck=key;
		// A leading bracket prefix of three characters is stripped, e.g. "[0]abc" is looked up as
		// "abc".
		if(ck.startsWith("[")){
			ck=ck.substring(3);
		}
		logger.debug("load resource {} found {}",ck,resources.containsKey(ck));
		if(resources.containsKey(ck)){
			ConfigureLoader.INSTANCE.getFsHandler().loadResource(resources.get(ck),out);			
			return 1;
		}
		return 0; 
	}
	
	
	/**
	 * 注意:静态有自己的路径
	 */
	@Override
	protected String getWebPath() {
		return WebContext.INSTANCE.cache().getStaticPath();
	}

	/**
	 * 返回web访问路径
	 */
	public abstract String[] resourcePath(boolean flag,String site,String module,String script);
	
	/**
	 * 部署资源:注意静态资源是保持系统结构
	 */
	public File resourceDeployed(String site,String path,String module,String script){
		// The file is written only if the file system handler, given the handler name, module,
		// script and module modification time, says it must be; otherwise null.
		if(ConfigureLoader.INSTANCE.getFsHandler().resourceDeployed(getHandleName(),module, script,getModified(module))){
			return ConfigureLoader.INSTANCE.getFsHandler().writeResource(this, site, path,module,script);
		}
		return null;
	}

	/**
	 * Copies the deployed file of the resource (as resourcePath names it) to out; nothing when
	 * there is no such file.
	 */
	public void loadResourceContent(String site, String module, String name, OutputStream out) {
		String[] paths = resourcePath(true, site, module, name);
		// paths[0] is the directory and paths[1] the file name, joined by FileUtil.pathBuilder.
		if (paths == null || paths.length < 2) return;
		File file = new File(FileUtil.pathBuilder(paths[0], paths[1]));
		if (!file.isFile()) return;
		try (InputStream in = new FileInputStream(file)) {
			IOUtils.copy(in, out);
		} catch (IOException e) {
			logger.warn("load resource {} fail", file, e);
		}
	}

	/**
	 * Only the "INETCLOUD-REQUESTED" action with a non-empty key re-deploys; module and uri are
	 * returned in every case.
	 */
	@Override
	protected String[] update(ServletContext ctx, String key, String site, String module, String uri, String action) {
		if("INETCLOUD-REQUESTED".equals(action) && StringUtils.hasLength(key)){
			resourceDeployed(site, key, module, uri);
		}
		return new String[]{module,uri};
	}

	@Override
	protected void remove(String site, String key, String module,String uri) {
		// The file is deleted by uri, or by key when uri is empty.
		ConfigureLoader.INSTANCE.getFsHandler().deleteResource(this, site, module, StringUtils.hasLength(uri)?uri:key,null);	
	}



}
