/*
 * Writes files broadcast as FileServerEnvelope messages into a folder under the jboss.home.dir
 * system property, and makes scaled image copies in per-size subfolders. fileserver first deletes
 * any existing file and its scaled copies. Then, if the message carries a config, a magic and a
 * GridFS id, it loads the content through the file-server facade and scales it. Every target path
 * is checked to stay under the home folder before it is touched. The facade is reconfigured from
 * each message before loading, and the message is also kept in the envelope field.
 */
package com.inet.xportal.nosql.web.bo;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.bf.MagicFileServerBF;
import com.inet.xportal.nosql.web.data.FileServerEnvelope;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.util.ImageScaleUtil;
import com.inet.xportal.xdb.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("MagicFileServerBO")
public class MagicFileServerBO implements BroadcastInvoke {

	private static final Logger logger = LoggerFactory.getLogger(MagicFileServerBO.class);
	private final MagicFileServerBF businessFacade;
	private FileServerEnvelope envelope;

	@Inject
	protected MagicFileServerBO(final MagicFileServerBF businessFacade) {
		this.businessFacade = businessFacade;
	}

	/**
	 * Overwrites the envelope field and the facade configuration on every call, so the facade must
	 * be fetched through here for each message before loadFile is used.
	 */
	protected final MagicFileServerBF getBusinessFacade(FileServerEnvelope envelope) {
		this.envelope = envelope;
		businessFacade.setConfig(this.envelope.getConfig(), this.envelope.getReplication());
		return businessFacade;
	}

	public void fileserver(FileServerEnvelope message) {
		// Nothing happens when the file server is switched off in the configuration, or when the
		// message is null or has no file path.
		if (!ConfigureLoader.INSTANCE.fileserver() || message == null || !StringUtils.hasLength(message.getFilePath())) {
			return;
		}

		String homeDir = System.getProperty("jboss.home.dir");
		// The file path is split on "/" into folder segments under the home dir. For example,
		// "a/b" with name "x.png" gives homeDir/a/b/x.png.
		String folderAbsolutePath = FileUtil.folderBuilder(homeDir, message.getFilePath().split("/"));
		File file = new File(folderAbsolutePath, message.getFileName());
		try {
			// With no jboss.home.dir the base is an empty path, which canonicalizes to the
			// process's working directory.
			File baseFolder = new File(homeDir == null ? "" : homeDir);
			if (!isInside(baseFolder, file)) {
				logger.warn("File {} is outside the file server folder.", message.getFileName());
				return;
			}
			String extension = FileUtils.getExtension(message.getFileName());
			// The old file and each scaled copy in a positive-size subfolder are removed first, so
			// a later load never mixes with stale content.
			if (file.exists()) {
				file.delete();
				if (message.getMatrix() != null && message.getMatrix().length > 0 && ConfigureLoader.INSTANCE.isMatchedImages(extension)) {
					for (int matrix : message.getMatrix()) {
						if (matrix > 0) {
							String folderPath = FileUtil.folderBuilder(folderAbsolutePath, matrix + "");
							File imagefile = new File(folderPath, message.getFileName());
							if (imagefile.exists() && isInside(baseFolder, imagefile)) {
								imagefile.delete();
							}
						}
					}
				}
			}
			// A message without config, magic or GridFS id stops after the deletion, which makes
			// it act as a delete request.
			if (message.getConfig() == null || !StringUtils.hasLength(message.getMagic()) || !StringUtils.hasLength(message.getGridfsID())) {
				return;
			}
			getBusinessFacade(message).loadFile(message.getMagic(), message.getGridfsID(), file);
			logger.debug("file server {} matrix created", extension);
			// Scaling needs a non-empty loaded file, at least one size and an extension listed as
			// an image in the configuration.
			if (!file.exists() || file.length() <= 0 || message.getMatrix() == null || message.getMatrix().length <= 0 || !ConfigureLoader.INSTANCE.isMatchedImages(extension)) {
				return;
			}
			for (int matrix : message.getMatrix()) {
				if (matrix > 0) {
					// Each positive size gets its own subfolder named by the number. For example,
					// 128 writes the copy to folderAbsolutePath/128/x.png.
					String folderPath = FileUtil.folderBuilder(folderAbsolutePath, matrix + "");
					if (!isInside(baseFolder, new File(folderPath, message.getFileName()))) {
						continue;
					}
					imageScale(file, folderPath, message.getFileName(), extension, matrix, message.isSquare(), message.getAlign());
				}
			}
		} catch (Throwable t) {
			logger.warn("File {} download fail.", message.getFileName(), t);
		}
	}

	@Override
	public void broadcast(Object object) {
		if (object == null) {
			return;
		}
		if (object instanceof FileServerEnvelope) {
			fileserver((FileServerEnvelope) object);
		}
	}

	/**
	 * Both paths are canonicalized, so ".." segments and links are resolved before comparing. The
	 * separator is appended so that base /opt/jboss does not accept /opt/jboss2/file.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	private void imageScale(File sourceFile, String folderPath, String filename, String extension, int matrix, boolean isSquare, String align) {
		File imagefile = new File(folderPath, filename);
		FileOutputStream ostream = null;
		try {
			ostream = new FileOutputStream(imagefile);
			// Sizes below 32 are raised to 32, so a size of 16 still produces a 32-pixel image,
			// written into the folder named 16.
			if (matrix < 32) {
				matrix = 32;
			}
			if (isSquare) {
				// Square crops default to "center" alignment when none is given.
				if (!StringUtils.hasLength(align)) {
					align = "center";
				}
				ImageScaleUtil.squareImage(sourceFile, extension, align, matrix, 0, ostream);
			} else {
				ImageScaleUtil.createImage(sourceFile, extension, matrix, 0, ostream);
			}
		} catch (Throwable t) {
			// The output file already exists at this point, so a failed scale removes it rather than
			// leaving it empty or partial.
			logger.warn("Thumbnail wasn't created. {}", t);
			IOUtils.closeQuietly(ostream);
			imagefile.delete();
			return;
		} finally {
			IOUtils.closeQuietly(ostream);
		}

	}

}
