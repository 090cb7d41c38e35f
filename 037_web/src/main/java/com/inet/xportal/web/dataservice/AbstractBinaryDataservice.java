/*
 * Serves binary content, from files or streams, by passing it to FileDownloadAction together with
 * two flags: inline, which is true here and can be overridden, and cacheable, which is inherited.
 * Each service overload ends in either action.service or, when the body is written by the subclass
 * itself, streamContent. When the request parameters contain the thumbnail label and the MIME type
 * maps to a configured image extension, the image is first scaled in memory and served as a byte
 * stream. If scaling fails for any reason, the original content is served instead. Helper methods
 * read the thumbnail size, square mode and alignment from the parameters.
 */
package com.inet.xportal.web.dataservice;

import com.inet.base.util.FileUtils;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.data.FileServerSignal;
import com.inet.xportal.web.data.FileStreamSignal;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.util.ImageScaleUtil;
import com.inet.xportal.web.util.MimeTypeUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 二进制资源服务
 * 本类只能用于直接写入Response内部
 */
public abstract class AbstractBinaryDataservice extends DataServiceMarker {
	protected static final Logger logger = LoggerFactory
			.getLogger(AbstractBinaryDataservice.class);

	/**
	 * 是否在浏览器端执行渲染
	 * 
	 * @return TRUE
	 */
	protected boolean inline() {
		return true;
	}

	/**
	 * Takes the MIME type from the file and uses the file's own name as the download name.
	 */
	protected final Object service(final FileDownloadAction action,
			final File source) throws WebOSBOException {
		return service(action, getMimetype(source), source.getName(), source);
	}

	protected final Object service(final FileDownloadAction action,
			final String name, final File source) throws WebOSBOException {
		return service(action, getMimetype(source), name, source);
	}

	protected final Object service(final FileDownloadAction action,
			final String name, final InputStream source)
			throws WebOSBOException {
		return service(action, "", name, source);
	}

	protected final Object service(final FileDownloadAction action,
			final String mime, final String name, final File source)
			throws WebOSBOException {
		return action.service(inline(), cacheable(), mime, name, source);
	}

	/**
	 * Writes the headers only, with the same inline and cacheable flags that the service overloads
	 * use.
	 */
	protected final void responseHeader(final FileDownloadAction action,
			final String mime, final String name) throws WebOSBOException {
		action.responseHeader(inline(), cacheable(), mime, name);
	}

	/**
	 * When streamOutput returns true, a FileStreamSignal is returned; otherwise a FileServerSignal
	 * with an empty argument. Any Throwable, including a WebOSBOException thrown by streamOutput,
	 * is logged, recorded on the action as a DOWNLOAD_FAIL violation and rethrown as
	 * WebOSBOException "Bad request!".
	 */
	protected final Object streamContent(final FileDownloadAction action,
			final String mime, final String name) throws WebOSBOException {
		try {
			if (streamOutput(action, mime, name)) {
				return new FileStreamSignal();
			} else {
				return new FileServerSignal("");
			}
		} catch (final Throwable e) {
			logger.error("Couldn't download file {}", name, e);
			action.getViolation().add(
					new ViolationDTO("DOWNLOAD_FAIL", "DOWNLOAD_FAIL", 1,
							"DOWNLOAD_FAIL"));
			throw new WebOSBOException("Bad request!");
		}
	}

	/**
	 * By default it writes nothing and returns false, so streamContent returns a FileServerSignal.
	 * Overriding it to return true makes streamContent return a FileStreamSignal.
	 */
	protected boolean streamOutput(final FileDownloadAction action,
			final String mime, final String name) throws WebOSBOException {
		return false;
	}

	protected final OutputStream responseOutput(final FileDownloadAction action)
			throws IOException {
		return action.getHttpServletResponse().getOutputStream();
	}

	protected final Object service(final FileDownloadAction action,
			final String mime, final String name) throws WebOSBOException {
		return streamContent(action, mime, name);
	}

	protected final Object service(final FileDownloadAction action,
			final String mime, final String name, final InputStream source)
			throws WebOSBOException {
		return action.service(inline(), cacheable(), mime, name, source);
	}

	protected final Object service(final FileDownloadAction action,
			final Map<String, Object> params, final File source,
			final String mimetype) throws WebOSBOException {
		// Without the thumbnail parameter the file is served unchanged. With it, a missing or
		// empty file yields a FileStreamSignal right away. Otherwise the given MIME type, or the
		// file's own type when the given one is empty, is mapped to an extension, and only
		// extensions accepted by ConfigureLoader.isMatchedImages are scaled.
		if (!params.containsKey(labelThumbnail())) {
			return service(action, mimetype, source.getName(), source);
		} else {
			// check out mimetype with image map
			if (!source.exists() || source.length() <= 0) {
				return new FileStreamSignal();
			}

			final String realMime = StringUtils.hasLength(mimetype) ? mimetype
					: getMimetype(source);
			final String extension = MimeTypeUtil
					.getExtentionByMimeType(realMime);
			if (StringUtils.hasLength(extension)
					&& ConfigureLoader.INSTANCE.isMatchedImages(extension)) {
				final ByteArrayOutputStream output = new ByteArrayOutputStream();
				try {
					// The scaled image is built in memory, so nothing is sent until scaling has
					// finished. Any Throwable during scaling falls back to serving the original
					// file.
					if (isSquare(params)) {
						ImageScaleUtil.squareImage(source, extension,
								getAlign(params), getThumbnail(params), 0,
								output);
					} else {
						ImageScaleUtil.createImage(source, extension,
								getThumbnail(params), 0, output);
					}
					return service(action, realMime, source.getName(),
							new ByteArrayInputStream(output.toByteArray()));
				} catch (final Throwable e) {
					return service(action, realMime, source.getName(), source);
				} finally {
					IOUtils.closeQuietly(output);
				}
			}

			// download original file
			return service(action, realMime, source.getName(), source);
		}
	}

	protected final Object service(final FileDownloadAction action,
			final Map<String, Object> params, final InputStream source,
			final String mimetype) throws WebOSBOException {
		// Stream counterpart of the file overload, and it always serves under an empty name. A
		// null stream with the thumbnail parameter yields a FileStreamSignal, while a null stream
		// without it is passed on unchanged.
		final String labelThumbnail = labelThumbnail();
		if (params.containsKey(labelThumbnail)) {
			if (source == null) {
				return new FileStreamSignal();
			} else {
				final String extension = MimeTypeUtil
						.getExtentionByMimeType(mimetype);
				if (StringUtils.hasLength(extension)
						&& ConfigureLoader.INSTANCE
								.isMatchedImages(extension)) {
					final ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] content = null;
					try {
						// The whole stream is read into content first, so that if scaling fails
						// the original bytes can still be served from a fresh
						// ByteArrayInputStream. If reading itself fails, content stays null and
						// the source stream is passed on instead.
						content = IOUtils.toByteArray(source);
						if (isSquare(params)) {
							ImageScaleUtil.squareImage(new ByteArrayInputStream(content), extension,
									getAlign(params), getThumbnail(params), 0,
									output);
						} else {
							ImageScaleUtil.createImage(new ByteArrayInputStream(content), extension,
									getThumbnail(params), 0, output);
						}
						return service(
								action,
								mimetype, "",
								new ByteArrayInputStream(output.toByteArray()));
					} catch (final Throwable e) {
						return service(action, mimetype, "", content == null ? source
								: new ByteArrayInputStream(content));
					} finally {
						IOUtils.closeQuietly(output);
					}
				}

				// download original stream
				return service(action, mimetype, "", source);
			}
		} else {
			return service(action, mimetype, "", source);
		}
	}

	protected String getMimetype(final File source) {
		return MimeTypeUtil.getMimeTypeByFile(source);
	}

	/**
	 * Example: a name ending in png is looked up by that extension, while a name with no extension
	 * gives application/octet-stream.
	 */
	protected String getMimetype(final String name) {
		final String extension = FileUtils.getExtension(name);
		if (StringUtils.hasLength(extension)) {
			return MimeTypeUtil.getMimeTypeByExtention(extension);
		} else {
			return "application/octet-stream";
		}
	}

	// thumbnail
	protected boolean isSquare(final Map<String, Object> params) {
		// Defaults to true when the square parameter is absent.
		return XParamUtils.getBoolean("square", params, true);
	}

	protected String getAlign(final Map<String, Object> params) {
		// An absent or empty align parameter becomes "center".
		String align = XParamUtils.getString("align", params);
		if (!StringUtils.hasLength(align)) {
			align = "center";
		}
		return align;
	}

	/**
	 * Its presence in the parameters turns scaling on, and getThumbnail reads the size from this
	 * same key, so a subclass that renames it changes both.
	 */
	protected String labelThumbnail() {
		return "thumbnail";
	}

	protected int getThumbnail(final Map<String, Object> params) {
		// Defaults to 32 and is raised to at least 32: a value of 16 becomes 32, while 64 stays
		// 64.
		int thumbnail = XParamUtils.getInteger(labelThumbnail(), params, 32);
		if (thumbnail < 32) {
			thumbnail = 32;
		}
		return thumbnail;
	}
}
