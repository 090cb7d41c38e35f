/*
 * Stores portal resources and uploaded files in HDFS through FileResourceBO and keeps a record of
 * each through CloudWebContentBO, copying the bytes into the local static directory when
 * staticServer() is on. Widgets and pages are kept only as content records, and pages also go into
 * the CloudResourceManager cache, which cloudResource reads first and fills from the database on a
 * miss. Each storage path goes through resourcePath, which gives a base directory and a relative
 * part, and then through hdfsPath, which gives an absolute HDFS path. Less, theme, static-import
 * and deploy writes first ask resourceDeployed before writing to HDFS.
 */
package com.inet.xportal.thesis.hdfs;

import com.inet.base.util.FileUtils;
import com.inet.xportal.nosql.web.bo.StaticVersionBO;
import com.inet.xportal.thesis.bo.OlapMasterChartBO;
import com.inet.xportal.thesis.model.CloudWebContent;
import com.inet.xportal.thesis.pagewidget.CloudResourceManager;
import com.inet.xportal.thesis.pagewidget.bo.CloudWebContentBO;
import com.inet.xportal.util.FileUtil;
import com.inet.xportal.web.archive.ResourceArchive;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.WidgetManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.ResourceLoaderDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.deployer.FileDeployer;
import com.inet.xportal.web.deployer.ResourceFileServer;
import com.inet.xportal.web.deployer.impl.FileDeployAbstraction;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.ImageScaleUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.config.Ini;
import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.StringUtils;

public class HdfsResourceFileServer extends ResourceFileServer {
	/**
	 * Looked up once from the web context cache when the server is built: the HDFS object reads,
	 * writes and deletes files, and the content object keeps the resource records.
	 */
	private final FileResourceBO hdfsBO = WebContext.INSTANCE.cache().getBean(FileResourceBO.class);
	private final CloudWebContentBO contentBO = WebContext.INSTANCE.cache().getBean(CloudWebContentBO.class);
	/**
	 * Filled on first use by pathPattern and then kept, so a later change to the ini value is not
	 * seen.
	 */
	private String patternPath = null;
	private final AntPathMatcher pattern = new AntPathMatcher();

	private String pathPattern() {
		if (patternPath == null) {
			Ini.Section section = ConfigureLoader.INSTANCE.ini().getBigData();
			if (section != null && section.containsKey("chart.pattern")) {
				patternPath = section.get("chart.pattern").trim();
			}
			if (!StringUtils.hasLength(patternPath)) {
				patternPath = "/js/powerbi/lib/charts/*_chart.min.js";
			} else if (!patternPath.startsWith("/")) {
				patternPath = "/" + patternPath;
			}
		}
		return patternPath;
	}

	/**
	 * As written it returns true, so the blocks guarded by it run.
	 */
	public boolean storageEngineStart() {
		return true;
	}

	@Override
	public void storageRefresh() {
		// Xóa toan bo bộ đem Nội dung trên Cloud
		CloudResourceManager.INSTANCE.resource().removeAll();
		super.storageRefresh();
	}

	/**
	 * Paths already under contentDir() or documents keep their text and only gain a missing
	 * leading slash, so documents/a.png becomes /documents/a.png; anything else is joined under
	 * contentDir() with a leading slash. Every check needs the trailing slash, so a bare documents
	 * is treated as relative.
	 */
	private String hdfsPath(String path) {
		if (path.startsWith(contentDir() + "/")) {
			return "/" + path;
		}
		if (path.startsWith("/" + contentDir() + "/")) {
			return path;
		}
		if (path.startsWith("documents/")) {
			return "/" + path;
		}
		if (path.startsWith("/documents/")) {
			return path;
		}
		return "/" + FileUtil.pathBuilder(contentDir(), path);
	}

	@Override
	public void removeModule(final String module) {
		contentBO.removeResource("", module, "");
		PageManager.INSTANCE.cache(true).removeByModule(module);
		WidgetManager.INSTANCE.cache(true).removeByModule(module);
		CSSManager.INSTANCE.cache(true).removeByModule(module);
		WebContext.INSTANCE.cache().getBean(StaticVersionBO.class).removeByModule(module);
	}

	@Override
	public ResourceLoaderDTO cloudResource(final String path) {
		String resourcePath = sitePrefixOff(path);
		ResourceLoaderDTO result = CloudResourceManager.INSTANCE.resource().getItem(resourcePath);
		if (result == null) {
			// Nạp tài nguyên từ database nếu không có trong bộ đệm
			CloudWebContent web = contentBO.loadByPath(resourcePath);
			logger.debug("Databse load {} found : {}", resourcePath, web);
			if (web != null) {
				result = new ResourceLoaderDTO();
				result.setContent(web.getContent());
				result.setModified(web.getModified());
				CloudResourceManager.INSTANCE.resource().setItem(resourcePath, result);
			}
		}
		return result;
	}

	@Override
	public boolean resourceDeployed(String type, String module, String path, long modified) {
		return contentBO.resourceUpdate(type, module, path, modified);
	}

	@Override
	public boolean resourceNeedQuery(String type, String module, long modified) {
		return contentBO.resourceUpdated(type, module, modified);
	}

	@Override
	public boolean resourceStorage(String resType) {
		return false;
	}

	@Override
	public String writeLess(final String type, final String module, final String resPath, final String content, long modified)
			throws WebOSBOException {
		String path = FileDeployer.lessName(module, resPath);
		logger.debug("Less path {}", path);
		if (resourceDeployed("less", module, resPath, modified)) {
			hdfsBO.writerBytes(hdfsPath(path), content.getBytes());
			contentBO.saveContent("less", module, path, "", modified);
		}
		if (staticServer()) {
			String[] staticFile = staticLocalPath(path);
			logger.debug("Theme static resource {}/{} is saved", staticFile[0], staticFile[1]);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(staticFile[0], staticFile[1]));
				IOUtils.write(content.getBytes(), out);
			} catch (Throwable e) {
				logger.warn("File is not created", e);
			} finally {
				IOUtils.closeQuietly(out);
			}
		}
		return path;
	}

	@Override
	public String deleteLess(final String type, final String module, final String resPath) throws WebOSBOException {
		String path = FileDeployer.lessName(module, resPath);
		logger.debug("Less path {}", path);
		if (storageEngineStart()) {
			hdfsBO.fileDelete(hdfsPath(path));
			contentBO.removeResource("less", module, path);
		}
		return path;
	}

	@Override
	public String writeTheme(final String type, final String module, final String resPath, final String content, long modified)
			throws WebOSBOException {
		String path = FileDeployer.themeName(module, resPath);
		if (storageEngineStart()) {
			logger.debug("Theme path {} is deploying to HDFS", path);
			if (resourceDeployed("theme", module, resPath, modified)) {
				hdfsBO.writerBytes(hdfsPath(path), content.getBytes());
				contentBO.saveContent("theme", module, path, "", modified);
			}
			if (staticServer()) {
				String[] staticFile = staticLocalPath(path);
				logger.debug("Theme static resource {}/{} is saved", staticFile[0], staticFile[1]);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(new File(staticFile[0], staticFile[1]));
					IOUtils.write(content.getBytes(), out);
				} catch (Throwable e) {
					logger.warn("File is not created", e);
				} finally {
					IOUtils.closeQuietly(out);
				}
			}
		}
		return path;
	}

	@Override
	public String deleteTheme(final String type, final String module, final String resPath) throws WebOSBOException {
		String path = FileDeployer.themeName(module, resPath);
		logger.debug("Theme path {}", path);
		if (storageEngineStart()) {
			hdfsBO.fileDelete(hdfsPath(path));
			contentBO.removeResource("theme", module, path);
		}
		return path;
	}

	@Override
	public String writeWidget(final String type, final String module, final String resPath, final String content, long modified)
			throws WebOSBOException {
		String path = FileDeployer.widgetName(module, resPath);
		logger.debug("Widget path {}", path);
		contentBO.saveContent("widget", module, path, content, modified);
		return path;
	}

	@Override
	public String deleteWidget(final String type, final String module, final String resPath) throws WebOSBOException {
		String path = FileDeployer.widgetName(module, resPath);
		logger.debug("Widget path {}", path);
		contentBO.removeResource("widget", module, path);
		return path;
	}

	@Override
	public String writePage(final String type, final String module, final String resPath, final String content, long modified)
			throws WebOSBOException {
		String path = FileDeployer.pageName(module, resPath);
		logger.debug("Page path {}", path);
		contentBO.saveContent("page", module, path, content, modified);
		ResourceLoaderDTO item = new ResourceLoaderDTO();
		item.setContent(content);
		item.setModified(modified);
		CloudResourceManager.INSTANCE.resource().setItem(path, item);
		return path;
	}

	@Override
	public String deletePage(final String type, final String module, final String resPath) throws WebOSBOException {
		String path = FileDeployer.pageName(module, resPath);
		logger.debug("Page path {}", path);
		contentBO.removeResource("page", module, path);
		CloudResourceManager.INSTANCE.resource().removeItem(path);
		return path;
	}

	@Override
	public void staticImport(String resType, String rootDir, File dir) throws WebOSBOException {
		if (dir.exists()) {
			if (dir.isDirectory()) {
				for (String name : dir.list()) {
					File file = new File(dir, name);
					if (file.isDirectory()) {
						staticImport(resType, FileUtil.pathBuilder(rootDir, name), file);
					} else if (file.isFile() && file.length() > 0) {
						FileInputStream fin = null;
						ByteArrayOutputStream bout = null;
						FileOutputStream out = null;
						// Errors are caught for each file, so a bad file is logged and the loop
						// goes on with the next.
						try {
							fin = new FileInputStream(file);
							bout = new ByteArrayOutputStream();
							IOUtils.copy(fin, bout);
							if (bout != null && bout.size() > 0) {
								byte[] data = bout.toByteArray();
								String path = FileUtil.pathBuilder(rootDir, name);
								if (resourceDeployed(resType, "_##", path, 0)) {
									writeResource(data, resType, "_##", path, 0);
								}
								if (staticServer()) {
									String[] staticFile = staticLocalPath(path);
									logger.debug("Static resource {}/{} is saved", staticFile[0], staticFile[1]);
									out = new FileOutputStream(new File(staticFile[0], staticFile[1]));
									IOUtils.write(data, out);
								}
							}
						} catch (Throwable e) {
							logger.warn("File {} is not created", file.getAbsolutePath(), e);
						} finally {
							IOUtils.closeQuietly(out);
							IOUtils.closeQuietly(fin);
							IOUtils.closeQuietly(bout);
						}
					}
				}
			} else if (dir.isFile() && dir.length() > 0) {
				FileInputStream fin = null;
				ByteArrayOutputStream bout = null;
				FileOutputStream out = null;
				try {
					bout = new ByteArrayOutputStream();
					fin = new FileInputStream(dir);
					IOUtils.copy(fin, bout);
					if (bout != null && bout.size() > 0) {
						byte[] data = bout.toByteArray();
						if (resourceDeployed(resType, "_##", rootDir, 0)) {
							writeResource(data, resType, "_##", rootDir, 0);
						}
						if (staticServer()) {
							String[] staticFile = staticLocalPath(rootDir);
							logger.debug("Static resource {}/{} is saved", staticFile[0], staticFile[1]);
							out = new FileOutputStream(new File(staticFile[0], staticFile[1]));
							IOUtils.write(data, out);
						}
					}
				} catch (Throwable e) {
					logger.warn("File {} is not created", dir.getAbsolutePath(), e);
				} finally {
					IOUtils.closeQuietly(out);
					IOUtils.closeQuietly(fin);
					IOUtils.closeQuietly(bout);
				}
			}
		}
	}

	@Override
	public void staticImport(final String rootDir) {
		staticImport("js", "js", new File(rootDir, "js"));
		staticImport("images", "images", new File(rootDir, "images"));
		staticImport("font", "font", new File(rootDir, "font"));
		staticImport("theme", "theme", new File(rootDir, "theme"));
	}

	/**
	 * Returns a base directory and a relative part. With an abstraction, a module and a type, the
	 * abstraction's path is joined, stripped of the web root and one separator, and placed under
	 * contentDir(); null results if fewer than two parts come back. With only an abstraction, the
	 * path goes under the handle name, so handle images and /a/b.png give images/a/b.png. Without
	 * one the base is documents. fileStorage and getFile pass a null type and module, so they
	 * never take the first branch.
	 */
	private String[] resourcePath(FileDeployAbstraction deployAbstraction, final String resType, final String moduleName, final String resPath) {
		if (deployAbstraction != null && StringUtils.hasLength(moduleName) && StringUtils.hasLength(resType)) {
			String[] basePath = deployAbstraction.resourcePath(false, resType, moduleName, resPath);
			if (basePath != null && basePath.length >= 2) {
				if (basePath[1].startsWith("/")) {
					basePath[1] = basePath[1].substring(1);
				}
				String path = FileUtil.pathBuilder(basePath[0], basePath[1]);
				logger.debug("File resource path : {}", path);
				if (path.startsWith(WebContext.INSTANCE.cache().getWebPath())) {
					path = path.substring(WebContext.INSTANCE.cache().getWebPath().length() + 1);
				}
				return new String[] { contentDir(), sitePrefixOff(resType, path) };
			}
			return null;
		}
		if (deployAbstraction != null) {
			String path = resPath;
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (!path.startsWith(deployAbstraction.getHandleName() + "/")) {
				path = FileUtil.pathBuilder(deployAbstraction.getHandleName(), path);
			}
			return new String[] { contentDir(), sitePrefixOff(resType, path) };
		}
		return new String[] { "documents", sitePrefixOff(resType, resPath) };
	}

	/**
	 * The record is saved only when the HDFS write reports success, so a failed write leaves no
	 * record.
	 */
	private void writeResource(final byte[] data, final String resType, final String moduleName, final String resFile, long modified)
			throws WebOSBOException {
		if (data != null && data.length > 0) {
			if (storageEngineStart()) {
				if (hdfsBO.writerBytes(hdfsPath(resFile), data)) {
					// Đăng ký tài nguyên
					contentBO.saveContent(resType, moduleName, resFile, "", modified);
				}
			}
		}
	}

	/**
	 * Callers use the result of ResourceArchive.makeDir under the static root as a parent
	 * directory and a file name.
	 */
	private String[] staticLocalPath(String path) {
		return ResourceArchive.makeDir(WebContext.INSTANCE.cache().getStaticPath(), path);
	}

	@Override
	public File writeResource(FileDeployAbstraction deployAbstraction, final String resType, final String modelName, final String moduleName,
			final String resPath) throws WebOSBOException {
		if (deployAbstraction != null) {
			String[] basePath = resourcePath(deployAbstraction, resType, moduleName, resPath);
			if (basePath[1].startsWith("/")) {
				basePath[1] = basePath[1].substring(1);
			}
			String path = FileUtil.pathBuilder(basePath[0], basePath[1]);
			logger.info("File resource saved to : {}", path);
			ByteArrayOutputStream bout = null;
			FileOutputStream out = null;
			try {
				bout = new ByteArrayOutputStream();
				deployAbstraction.load(resType, modelName, moduleName, resPath, bout);
				if (bout != null && bout.size() > 0) {
					byte[] data = bout.toByteArray();
					if (resourceDeployed(deployAbstraction.getHandleName(), moduleName, path, deployAbstraction.getModified(moduleName))) {
						writeResource(data, deployAbstraction.getHandleName(), moduleName, path, deployAbstraction.getModified(moduleName));
					}
					if (staticServer()) {
						String[] staticFile;
						// Cutting off contentDir() and its separator keeps the static tree
						// relative to the content directory.
						if (path.startsWith(contentDir())) {
							staticFile = staticLocalPath(path.substring(contentDir().length() + 1));
						} else {
							staticFile = staticLocalPath(path);
						}
						logger.debug("Static resource {}/{} is saved", staticFile[0], staticFile[1]);
						out = new FileOutputStream(new File(staticFile[0], staticFile[1]));
						IOUtils.write(data, out);
					}
					return new File(path);
				}
			} catch (Throwable e) {
				logger.warn("File {} is not created", path, e);
			} finally {
				IOUtils.closeQuietly(bout);
				IOUtils.closeQuietly(out);
			}
		}
		return null;
	}

	@Override
	public void writeResource(FileDeployAbstraction deployAbstraction, InputStream inputStream, final String resType, final String modelName,
			final String moduleName, final String resPath) throws WebOSBOException {
		if (deployAbstraction != null) {
			String[] basePath = resourcePath(deployAbstraction, resType, moduleName, resPath);
			if (basePath[1].startsWith("/")) {
				basePath[1] = basePath[1].substring(1);
			}
			String path = FileUtil.pathBuilder(basePath[0], basePath[1]);
			logger.debug("File resource saved to : {}", path);
			ByteArrayOutputStream bout = null;
			FileOutputStream out = null;
			try {
				bout = new ByteArrayOutputStream();
				IOUtils.copy(inputStream, bout);
				if (bout != null && bout.size() > 0) {
					byte[] data = bout.toByteArray();
					if (resourceDeployed(deployAbstraction.getHandleName(), moduleName, path, deployAbstraction.getModified(moduleName))) {
						writeResource(data, deployAbstraction.getHandleName(), moduleName, path, deployAbstraction.getModified(moduleName));
					}
					if ("js".equals(deployAbstraction.getHandleName())) {
						String lookupPathWithinPattern = path.startsWith("/") ? pattern.extractPathWithinPattern(pathPattern(), path)
								: pattern.extractPathWithinPattern(pathPattern(), "/" + path);
						if (StringUtils.hasLength(lookupPathWithinPattern) && pattern.match(pathPattern(), path.startsWith("/") ? path : "/" + path)) {
							WebContext.INSTANCE.cache().getBean(OlapMasterChartBO.class).add(lookupPathWithinPattern);
						}
					}
					if (staticServer()) {
						String[] staticFile;
						if (path.startsWith(contentDir())) {
							staticFile = staticLocalPath(path.substring(contentDir().length() + 1));
						} else {
							staticFile = staticLocalPath(path);
						}
						logger.debug("Static resource {}/{} is saved", staticFile[0], staticFile[1]);
						out = new FileOutputStream(new File(staticFile[0], staticFile[1]));
						IOUtils.write(data, out);
					}
				}
			} catch (Throwable e) {
				logger.warn("File {} is not created", path, e);
			} finally {
				IOUtils.closeQuietly(bout);
				IOUtils.closeQuietly(out);
			}
		}
	}

	@Override
	public boolean deleteResource(FileDeployAbstraction deployAbstraction, final String resType, final String moduleName, final String resPath,
			final int[] sizes) throws WebOSBOException {
		String[] filePath = resourcePath(deployAbstraction, resType, moduleName, resPath);
		String path = FileUtil.pathBuilder(filePath[0], filePath[1]);
		logger.debug("File resource {} will be deleted from module {}", path, moduleName);
		String type = deployAbstraction == null ? filePath[0] : deployAbstraction.getHandleName();
		if (storageEngineStart()) {
			hdfsBO.fileDelete(hdfsPath(path));
			if (sizes != null && sizes.length > 0 && contentDir().equals(filePath[0])) {
				String[] _fileName = ImageScaleUtil.pathFilePattern(path);
				for (int size : sizes) {
					if (size > 0) {
						String matrixName = ImageScaleUtil.matrixName(_fileName, "" + size);
						hdfsBO.fileDelete(hdfsPath(matrixName));
					}
				}
			}
			logger.debug("Type : {}", type);
			contentBO.removeResource(type, moduleName, path);
		}
		return true;
	}

	@Override
	public String fileStorage(FileDeployAbstraction deployAbstraction, File file, String preferPath, int[] scaleSize, boolean cut,
			String shaped) throws WebOSBOException {
		ByteArrayOutputStream bout = null;
		FileInputStream fin = null;
		try {
			bout = new ByteArrayOutputStream();
			fin = new FileInputStream(file);
			IOUtils.copy(fin, bout);
			return fileStorage(deployAbstraction, bout.toByteArray(), preferPath, scaleSize, cut, shaped);
		} catch (Throwable e) {
			throw new WebOSBOException("File " + file.getAbsolutePath() + " storage fail.", e);
		} finally {
			IOUtils.closeQuietly(fin);
			IOUtils.closeQuietly(bout);
		}
	}

	@Override
	public String fileStorage(FileDeployAbstraction deployAbstraction, byte[] data, String preferPath, int[] scaleSize, boolean cut,
			String shaped) throws WebOSBOException {
		String[] basePath = resourcePath(deployAbstraction, null, null, preferPath);
		String path = FileUtil.pathBuilder(basePath[0], basePath[1]);
		logger.debug("File resource saved to : {}", path);
		if (storageEngineStart()) {
			hdfsBO.writerBytes(hdfsPath(path), data);
			if (scaleSize != null && scaleSize.length > 0) {
				if (contentDir().equals(basePath[0])) {
					String[] _fileName = ImageScaleUtil.pathFilePattern(path);
					String ext = FileUtils.getExtension(path);
					for (int size : scaleSize) {
						if (size > 0) {
							String matrixName = ImageScaleUtil.matrixName(_fileName, "" + size);
							ByteArrayInputStream bin = null;
							ByteArrayOutputStream bout = null;
							try {
								bout = new ByteArrayOutputStream();
								bin = new ByteArrayInputStream(data);
								if (imageScale(bin, ext, size, cut, shaped, bout)) {
									hdfsBO.writerBytes(hdfsPath(matrixName), bout.toByteArray());
								}
							} catch (Throwable e) {
								logger.warn("Thumbnail {} is created fail,", matrixName, e);
							} finally {
								IOUtils.closeQuietly(bin);
								IOUtils.closeQuietly(bout);
							}
						}
					}
				}
			}
		}
		return basePath[1];
	}

	@Override
	public String fileStorage(FileDeployAbstraction deployAbstraction, InputStream inputStream, String preferPath, int[] scaleSize,
			boolean cut, String shaped) throws WebOSBOException {
		ByteArrayOutputStream bout = null;
		try {
			bout = new ByteArrayOutputStream();
			IOUtils.copy(inputStream, bout);
			return fileStorage(deployAbstraction, bout.toByteArray(), preferPath, scaleSize, cut, shaped);
		} catch (Throwable e) {
			throw new WebOSBOException("File storage fail.", e);
		} finally {
			IOUtils.closeQuietly(bout);
		}
	}

	@Override
	public boolean getFile(FileDeployAbstraction deployAbstraction, String preferPath, File file) throws WebOSBOException {
		String[] basePath = resourcePath(deployAbstraction, null, null, preferPath);
		String path = FileUtil.pathBuilder(basePath[0], basePath[1]);
		logger.debug("File resource copy from : {}", path);
		if (storageEngineStart()) {
			byte[] data = hdfsBO.readBytes(hdfsPath(path));
			if (data != null && data.length > 0) {
				FileOutputStream out = null;
				ByteArrayInputStream bin = null;
				try {
					bin = new ByteArrayInputStream(data);
					out = new FileOutputStream(file);
					IOUtils.copy(bin, out);
					return true;
				} catch (Throwable e) {
					logger.warn("Copy data fail", e);
				} finally {
					IOUtils.closeQuietly(out);
					IOUtils.closeQuietly(bin);
				}
			}
		}
		return false;
	}

	@Override
	public boolean getFile(FileDeployAbstraction deployAbstraction, String preferPath, OutputStream out) throws WebOSBOException {
		String[] basePath = resourcePath(deployAbstraction, null, null, preferPath);
		String path = FileUtil.pathBuilder(basePath[0], basePath[1]);
		logger.debug("File resource copy from : {}", path);
		if (storageEngineStart()) {
			byte[] data = hdfsBO.readBytes(hdfsPath(path));
			if (data != null && data.length > 0) {
				ByteArrayInputStream bin = null;
				try {
					bin = new ByteArrayInputStream(data);
					IOUtils.copy(bin, out);
					return true;
				} catch (Throwable e) {
					logger.warn("Copy data fail", e);
				} finally {
					IOUtils.closeQuietly(bin);
				}
			}
		}
		return false;
	}
}
