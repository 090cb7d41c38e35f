/*
 * Loads, writes and reads a document's content behind a security check. Each public method first
 * runs securityCheck, then finds the entity with documentProfile. Only after that does it move
 * bytes through a uniquely named file in the system temp directory, which is deleted in every
 * case. Subclasses supply the check, the lookup and the file-based load and store.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.data.ContentProfile;
import com.inet.xportal.nosql.web.data.FileDTO;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.StringUUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ContentBase<T extends FileDTO> {
	protected final static Logger logger=LoggerFactory.getLogger(ContentBase.class);
	protected abstract boolean securityCheck(String metadata, String application);
	protected abstract T documentProfile(String documentID);
	protected abstract void documentUpdate(T entity, File tempFile);
	protected abstract void documentLoad(T entity, File tempFile);
	public final ContentProfile loadProfile(List<String> params, String application) {
		// params.get(0) is the document ID and must be present, or get throws. The security check
		// always runs; with just the ID, it is given null metadata.
		if(!securityCheck(params.size()>1 ? params.get(1) : null, application))return null;
		T entity=documentProfile(params.get(0));
		if(entity!=null) {
			ContentProfile profile=new ContentProfile();
			profile.setFileName(entity.getFile());
			profile.setFileType(entity.getMimetype());
			profile.setLength(entity.getSize());
			// The modified date is built from the entity's creation time, read as milliseconds
			// since the epoch.
			profile.setModified(new Date(entity.getCreated()));
			return profile;
		}
		return null;
	}
	public final void contentUpdate(List<String> params, String application, InputStream stream, Long tick)
			throws WebOSBOException {
		// A failed check returns silently with no exception, so the caller cannot tell it from a
		// missing document.
		if(!securityCheck(params.size()>1 ? params.get(1) : null, application))return;
		T entity=documentProfile(params.get(0));
		if(entity!=null) {
			FileOutputStream fstream = null;
			// A unique token as the file name keeps concurrent updates from writing to the same
			// temp file.
			File tempFile = new File(WebContext.INSTANCE.tmpSystemPath(),StringUUID.uniqueToken());
			try {
				// The whole stream is buffered in memory before it is written, so memory use grows
				// with content size.
				ByteArrayOutputStream bstream=new ByteArrayOutputStream();
				IOUtils.copy(stream, bstream);
				fstream = new FileOutputStream(tempFile);
				IOUtils.write(bstream.toByteArray(), fstream);
				// The file is closed before documentUpdate, so its bytes are all written when the
				// hook reads it; the later close in finally then does nothing.
				IOUtils.closeQuietly(fstream);
				documentUpdate(entity, tempFile);
			} catch (Throwable t) {
				// Failures are logged and rethrown, so the caller learns the update failed.
				logger.warn("Content update fail.", t);
				throw new WebOSBOException(t);
			}finally {
				IOUtils.closeQuietly(fstream);
				// The temp file is removed whether the update succeeded or failed.
				if (tempFile.exists()) tempFile.delete();
			}
		}
	}
	public final void contentRead(List<String> params, String application, OutputStream stream) 
			throws WebOSBOException {
		if(!securityCheck(params.size()>1 ? params.get(1) : null, application))return;
		T entity=documentProfile(params.get(0));
		if(entity!=null) {
			FileInputStream fis = null;
			File tempFile = new File(WebContext.INSTANCE.tmpSystemPath(),StringUUID.uniqueToken());
			try {
				// documentLoad is expected to fill the temp file with the content.
				documentLoad(entity, tempFile);
				// If the hook leaves the file missing or empty, nothing is written to the output
				// and no error is raised.
				if (tempFile.exists() && tempFile.length() > 0) {
					fis = new FileInputStream(tempFile);
					IOUtils.copy(fis, stream);
				}
			} catch (Throwable t) {
				logger.warn("Content read fail.", t);
				throw new WebOSBOException(t);
			} finally {
				IOUtils.closeQuietly(fis);
				if (tempFile.exists()) tempFile.delete();
			}
		}
	}	
}
