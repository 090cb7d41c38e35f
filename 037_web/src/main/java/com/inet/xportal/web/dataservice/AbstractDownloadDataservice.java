/*
 * Binary service whose content is always served with the inline flag false.
 */
package com.inet.xportal.web.dataservice;

/**
 * 二进制资源服务
 * 本类只能用于下载使用
 */
public abstract class AbstractDownloadDataservice extends AbstractBinaryDataservice {
	@Override
	protected final boolean inline() {
		return false;
	}
}
