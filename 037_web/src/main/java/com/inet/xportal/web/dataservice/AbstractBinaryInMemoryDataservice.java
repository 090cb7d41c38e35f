/*
 * Serves inline images kept in a local cache folder at site/<siteID>/images under the web path.
 * Each file name is a document ID plus an extension derived from the MIME type. When the cached
 * file is missing or empty, the subclass's loadImage is called to produce it before it is served.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.MimeTypeUtil;

import java.io.File;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

/**
 * 动态加载资源，内部使用本地化缓存
 */
public abstract class AbstractBinaryInMemoryDataservice extends AbstractBinaryDataservice {

	@Override
	protected final boolean inline() {
		return true;
	}

	/**
	 * 加载对应的文件
	 */
	protected abstract void loadImage(AbstractBaseAction action, Map<String, Object> params, File target) throws WebOSBOException;

	protected String getResourcePath(final AbstractBaseAction action) {
		return FileUtil.folderBuilder(WebContext.INSTANCE.cache().getWebPath(),
				new String[] { "site", action.getSiteID(), "images" });
	}

	/**
	 * Example: docID "a1" with a MIME type that maps to no extension gives "a1.unk".
	 */
	protected String getResourceID(final String docID, final String mime) {
		String extention = MimeTypeUtil.getExtentionByMimeType(mime);
		if (!StringUtils.hasLength(extention)) {
			extention = "unk";
		}
		return docID + "." + extention;
	}

	/**
	 * A non-empty target is served directly. Otherwise the cache path is tried, and loadImage runs
	 * only when that file is also missing or empty. The file is then served with whatever
	 * loadImage left there.
	 */
	protected final void service(final FileDownloadAction action, final File target, final String mimeType, final String docID,
			final Map<String, Object> params) throws WebOSBOException {
		File contentFile = target;
		if (!contentFile.exists() || contentFile.length() <= 0) {
			final String folder = getResourcePath(action);
			contentFile = new File(folder, getResourceID(docID, mimeType));
			if (!contentFile.exists() || contentFile.length() <= 0) {
				loadImage(action, params, contentFile);
			}
		}
		service(action, mimeType, contentFile.getName(), contentFile);
	}

	protected final void service(final FileDownloadAction action, final String mimeType, final String docID,
			final Map<String, Object> params) throws WebOSBOException {
		final String folder = getResourcePath(action);
		// Uses the cache path itself as the target, so the first check and the fallback both look
		// at the same file.
		service(action, new File(folder, getResourceID(docID, mimeType)), mimeType, docID, params);
	}

}
