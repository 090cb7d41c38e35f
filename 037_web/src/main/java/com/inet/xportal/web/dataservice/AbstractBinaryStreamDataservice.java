/*
 * Serves inline content that a subclass supplies as a MIME type plus an input stream, with no
 * caching, and requires the request action to be a FileDownloadAction.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.io.InputStream;
import java.util.Map;

/**
 * 动态加载资源，需要从外部传入输入流和mimetype<br>
 * 内部没有任何缓存
 */
public abstract class AbstractBinaryStreamDataservice extends AbstractBinaryDataservice {

	@Override
	protected final boolean inline() {
		return true;
	}

	protected abstract InputStream loadImageAsInputStream(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

	protected abstract String loadImageMimetype(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException;

	@Override
	protected final WebDataService service(final AbstractBaseAction action, final Map<String, Object> params) throws WebOSBOException {
		// Asks for the MIME type before opening the stream, serves the content under an empty name
		// and wraps the action's result in an ObjectWebDataservice. An action of any other type
		// fails the cast with a ClassCastException.
		final String mime = loadImageMimetype(action, params);
		final InputStream content = loadImageAsInputStream(action, params);
		return new ObjectWebDataservice<Object>(service((FileDownloadAction) action, mime, "", content));
	}

}
